/*
 * Stand-in for the Android support library's FragmentManager. The framework's
 * android.app.FragmentManager does the work.
 */
package android.support.v4.app;

public class FragmentManager {

    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager manager;

    /**
     * A public wrapper over a framework manager; the library's FragmentManager is abstract, with
     * no such constructor.
     */
    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    public void popBackStack(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }
}
