/*
 * The caller puts the current name under "database_name" in the arguments, and it fills the text
 * field. On OK, the text as typed is sent to the target fragment's onActivityResult with request 5
 * and RESULT_OK under "extra". There is no newInstance, so the caller sets the arguments and
 * target itself.
 */
package com.pelmefen.alexandr.sqlitemanager.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pelmefen.alexandr.sqlitemanager.R;

/**
 * Asks for a database's new title and sends it to the target fragment for request 5.
 */
public class RenameDatabaseDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private EditText nameInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_edittext, null);
        // onClick reads this field, so it always points at the current dialog's view.
        nameInput = (EditText) rootView.findViewById(R.id.view_dialog_edit_text);
        nameInput.setText(getArguments().getString("database_name"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_rename_database)
                .setPositiveButton(R.string.btn_ok, this)
                .setNegativeButton(R.string.btn_cancel, null)
                .setView(rootView)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // The text is sent as typed, even when it is empty or unchanged.
        intent.putExtra("extra", nameInput.getText().toString());
        // Cancel sends nothing, so request 5 means a confirmed rename.
        getTargetFragment().onActivityResult(5, Activity.RESULT_OK, intent);
    }
}
