/*
 * Stand-in for the Android support library's FragmentTransaction, under the short member names of
 * a shrunk build. The framework's android.app.FragmentTransaction does the work.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class o {

    private final FragmentTransaction transaction;

    o(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Replaces the fragment shown in the container. */
    public o a(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** Adds a fragment that has no view. */
    public o a(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** Adds the transaction to the back stack. */
    public o a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public int c() {
        return transaction.commit();
    }
}
