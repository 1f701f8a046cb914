/*
 * newInstance stores how many databases are chosen, and that count picks the plural title. The
 * dialog holds one checkbox. On OK it calls the target fragment's onActivityResult directly with
 * request 3, RESULT_OK and the checkbox state under "extra". Cancel sends nothing, so the target
 * hears only of a confirmed removal.
 */
package com.pelmefen.alexandr.sqlitemanager.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.pelmefen.alexandr.sqlitemanager.R;

/**
 * Asks whether to remove the chosen databases, and whether to delete their files too, and sends
 * that choice to the target fragment for request 3.
 */
public class DeleteDatabaseDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Made anew with each dialog; onClick reads its state.
     */
    private CheckBox deleteFiles;

    public static DeleteDatabaseDialog newInstance(int count) {
        Bundle args = new Bundle();
        // Kept in the arguments, so the count survives the dialog being recreated.
        args.putInt("count", count);
        DeleteDatabaseDialog dialog = new DeleteDatabaseDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int count = getArguments().getInt("count");
        // Starts unchecked each time the dialog is built, so removal without deleting files is the
        // default.
        deleteFiles = new CheckBox(getActivity());
        deleteFiles.setText(R.string.label_delete_database_files);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getQuantityString(R.plurals.title_delete_databases, count, count))
                .setPositiveButton(R.string.btn_ok, this)
                .setNegativeButton(R.string.btn_cancel, null)
                .setView(deleteFiles)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.putExtra("extra", deleteFiles.isChecked());
        // Called directly, so the caller must have set a target fragment before showing the
        // dialog.
        getTargetFragment().onActivityResult(3, Activity.RESULT_OK, intent);
    }
}
