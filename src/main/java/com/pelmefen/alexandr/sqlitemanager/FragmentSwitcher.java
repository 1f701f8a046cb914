/*
 * Every change to the container goes through this switcher. tablesShown records whether the base
 * screen is the table list, so returnToHome knows when there is nothing left to go back to. Back
 * first pops the back stack, then falls back to a fresh table list, and only then reports false.
 * The owner must pass the flag through saveState and restoreState, since the FragmentManager
 * restores the fragments but not this field.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelmefen.alexandr.sqlitemanager.screens.TablesFragment;

/**
 * Shows the database screen's fragments in one container. A fragment added over the current one
 * goes on the back stack; a shown one replaces the whole stack.
 */
public class FragmentSwitcher {

    private static final String KEY_TABLES_SHOWN = "fragment_switcher_tables_shown";

    private final FragmentManager manager;
    private final int containerId;
    /**
     * Whether the fragment at the bottom of the back stack is the table list.
     */
    private boolean tablesShown = false;

    public FragmentSwitcher(FragmentManager manager, int containerId) {
        this.manager = manager;
        this.containerId = containerId;
    }

    public void showFragment(Fragment fragment) {
        if (manager.getBackStackEntryCount() > 0) {
            // Popping inclusively from the first entry empties the stack, so the new fragment is
            // the only one and Back can't reach older screens.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        manager.beginTransaction().replace(containerId, fragment).commit();
        // The flag follows every shown fragment; added fragments don't change the base, so
        // addFragment leaves it alone.
        tablesShown = fragment instanceof TablesFragment;
    }

    public void addFragment(Fragment fragment) {
        // addToBackStack lets popBackStack bring back the fragment that this replaces.
        manager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
    }

    /**
     * Goes back one fragment, or to the table list; false when the table list already shows.
     */
    public boolean returnToHome() {
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        // With an empty stack and another base fragment, such as the data or error screen, the
        // table list is shown instead.
        if (!tablesShown) {
            showFragment(TablesFragment.newInstance());
            return true;
        }
        return false;
    }

    public void saveState(Bundle outState) {
        outState.putBoolean(KEY_TABLES_SHOWN, tablesShown);
    }

    public void restoreState(Bundle savedState) {
        // A missing key gives false, the same as the field's starting value.
        tablesShown = savedState.getBoolean(KEY_TABLES_SHOWN, false);
    }
}
