/*
 * Retained fragment holding one TableLoader; setRetainInstance keeps this instance, and so the
 * loader's state, across activity recreation such as rotation.
 */
package com.pelmefen.alexandr.sqlitemanager.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelmefen.alexandr.sqlitemanager.TableLoader;

public class SessionFragment extends Fragment {

    private final TableLoader state = new TableLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public TableLoader getState() {
        return state;
    }
}
