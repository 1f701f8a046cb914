package com.pelmefen.alexandr.sqlitemanager.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.e;
import android.support.v7.app.b;
import android.widget.CheckBox;

import com.pelmefen.alexandr.sqlitemanager.R;

/**
 * Asks whether to remove the chosen databases, and whether to delete their files too, and sends
 * that choice to the target fragment for request 3.
 */
public class DeleteDatabaseDialog extends e implements DialogInterface.OnClickListener {

    private CheckBox deleteFiles;

    public static DeleteDatabaseDialog newInstance(int count) {
        Bundle args = new Bundle();
        args.putInt("count", count);
        DeleteDatabaseDialog dialog = new DeleteDatabaseDialog();
        dialog.g(args);
        return dialog;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        int count = getArguments().getInt("count");
        deleteFiles = new CheckBox(p());
        deleteFiles.setText(R.string.label_delete_database_files);

        return new b.a(p())
                .setTitle(q().getQuantityString(R.plurals.title_delete_databases, count, count))
                .a(R.string.btn_ok, this)
                .b(R.string.btn_cancel, null)
                .b(deleteFiles)
                .b();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.putExtra("extra", deleteFiles.isChecked());
        m().a(3, Activity.RESULT_OK, intent);
    }
}
