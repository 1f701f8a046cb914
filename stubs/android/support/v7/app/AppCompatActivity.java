/*
 * Stand-in for the Android support library's AppCompatActivity. The framework's
 * android.app.Activity does the work.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    private static final String KEY_REQUESTS = "support:fragment_requests";

    /**
     * The fragments that started the pending requests, by request code: the tag of each, or '#'
     * and its id, so that a recreated activity finds them again.
     */
    private Bundle requests = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBundle(KEY_REQUESTS) != null) {
            requests = savedInstanceState.getBundle(KEY_REQUESTS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_REQUESTS, requests);
    }

    /**
     * Gives a new wrapper on every call, unlike the library's single manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /** The action bar, or null when the window has none. */
    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Unlike the library, which packs the fragment's index into the request code's upper 16 bits,
     * the code goes out unchanged and requests records the fragment.
     */
    @Override
    public void startActivityFromFragment(android.app.Fragment fragment, Intent intent, int requestCode,
                                          Bundle options) {
        // The result comes to this activity first, as with the support library.
        requests.putString(Integer.toString(requestCode),
                fragment.getTag() != null ? fragment.getTag() : "#" + fragment.getId());
        startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String requester = requests.getString(Integer.toString(requestCode));
        requests.remove(Integer.toString(requestCode));
        if (requester == null) {
            return;
        }
        android.app.Fragment fragment = requester.startsWith("#")
                ? getFragmentManager().findFragmentById(Integer.parseInt(requester.substring(1)))
                : getFragmentManager().findFragmentByTag(requester);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
