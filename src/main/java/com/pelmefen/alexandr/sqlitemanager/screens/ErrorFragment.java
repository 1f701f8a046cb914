/*
 * On each view creation, asks DatabaseActivity for its last result and shows that statement's
 * error text. It keeps no state of its own, so it always shows whatever the activity holds at that
 * moment.
 */
package com.pelmefen.alexandr.sqlitemanager.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmefen.alexandr.sqlitemanager.DatabaseActivity;
import com.pelmefen.alexandr.sqlitemanager.R;
import com.pelmefen.alexandr.sqlitemanager.models.SqlStatement;

/**
 * Shows the message of the failed query.
 */
public class ErrorFragment extends Fragment {

    public static ErrorFragment newInstance() {
        ErrorFragment fragment = new ErrorFragment();
        // Empty arguments; the fragment needs no input of its own.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container, false);
        TextView message = (TextView) view.findViewById(R.id.fragment_error_message);
        // The result is gone when the app was restarted; DatabaseActivity then shows the table list.
        SqlStatement result = ((DatabaseActivity) getActivity()).getResult();
        // A missing result shows an empty message instead of failing.
        message.setText(result == null ? "" : result.getError());
        return view;
    }
}
