/*
 * Asks for a new database name, with Create, Open and Cancel buttons. Create stays disabled while
 * the trimmed name is empty; this is checked in onResume and after every edit. Create and Open
 * call onActivityResult on the target fragment directly, so a target must be set before the dialog
 * is shown.
 */
package com.pelmefen.alexandr.sqlitemanager.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pelmefen.alexandr.sqlitemanager.R;

public class AddDatabaseDialog
        extends DialogFragment
        implements DialogInterface.OnClickListener, TextWatcher {

    private EditText nameInput;

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_database, null);

        nameInput = (EditText) rootView.findViewById(R.id.databaseName);
        nameInput.addTextChangedListener(this);
        nameInput.requestFocus();

        // Create and Open both go to onClick. Cancel has no listener and only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_add_database)
                .setPositiveButton(R.string.btn_create, this)
                .setNeutralButton(R.string.btn_open, this)
                .setNegativeButton(R.string.btn_cancel, null)
                .setView(rootView)
                .create();

        // The window can be null, so it is checked before asking for the keyboard.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog's buttons exist by onResume, so this sets the starting state, including for
        // text restored into the field.
        String newName = nameInput.getText().toString().trim();
        boolean enabled = newName.length() != 0;
        AlertDialog alertDialog = (AlertDialog) getDialog();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
                enabled
        );
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                confirm();
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                open();
                break;
        }
    }

    // Request codes 1 (create) and 4 (open) are handled by the target fragment.
    private void confirm() {
        // The name is sent untrimmed; only the enable check trims it.
        String newName = nameInput.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("extra", newName);
        getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
    }

    private void open() {
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(4, Activity.RESULT_OK, intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty: "  " keeps Create disabled, while " a " enables
        // it.
        String newName = nameInput.getText().toString().trim();
        boolean enabled = newName.length() != 0;
        AlertDialog alertDialog = (AlertDialog) getDialog();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
                enabled
        );
    }
}
