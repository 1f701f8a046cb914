/*
 * Stand-in for the Android support library's FragmentManager, under the short member names of a
 * shrunk build. The framework's android.app.FragmentManager does the work.
 */
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public o a() {
        return new o(manager.beginTransaction());
    }

    /** Finds a fragment by its tag. */
    public Fragment a(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    /** Pops the back stack down to the named entry; flag 1 pops that entry too. */
    public void a(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    /** Executes the pending transactions. */
    public boolean b() {
        return manager.executePendingTransactions();
    }

    /** Pops the top of the back stack. */
    public void c() {
        manager.popBackStack();
    }

    /** The number of entries on the back stack. */
    public int e() {
        return manager.getBackStackEntryCount();
    }
}
