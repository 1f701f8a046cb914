/*
 * Stand-in for the Android support library's Fragment, under the short member names of a shrunk
 * build. The framework's android.app.Fragment does the work.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

public class Fragment extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    /** Called from onCreate. */
    public void a(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        x();
    }

    /** Called from onResume. */
    public void x() {
    }

    public void c(boolean retain) {
        setRetainInstance(retain);
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public void a(Fragment target, int requestCode) {
        setTargetFragment(target, requestCode);
    }

    /** Hands a result to this fragment, as its target's caller does. */
    public void a(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public final Activity p() {
        return getActivity();
    }

    public final Context n() {
        return getContext();
    }

    public final Resources q() {
        return getResources();
    }

    public final FragmentManager r() {
        return new FragmentManager(getFragmentManager());
    }

    public final Fragment m() {
        return (Fragment) getTargetFragment();
    }
}
