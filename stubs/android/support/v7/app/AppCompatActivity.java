/*
 * Stand-in for the Android support library's AppCompatActivity, under the short member names of a
 * shrunk build. The framework's android.app.Activity does the work.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

public class AppCompatActivity extends Activity {

    /** The fragments that started the pending requests, by request code. */
    private final SparseArray<android.app.Fragment> requesters = new SparseArray<>();

    /** The support FragmentManager. */
    public FragmentManager f() {
        return new FragmentManager(getFragmentManager());
    }

    /** The action bar, or null when the window has none. */
    public ActionBar g() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public ActionBar getSupportActionBar() {
        return g();
    }

    /** Invalidates the options menu. */
    public void e() {
        invalidateOptionsMenu();
    }

    @Override
    public void startActivityFromFragment(android.app.Fragment fragment, Intent intent, int requestCode,
                                          Bundle options) {
        // The result comes to this activity first, as with the support library.
        requesters.put(requestCode, fragment);
        startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.app.Fragment fragment = requesters.get(requestCode);
        requesters.remove(requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
