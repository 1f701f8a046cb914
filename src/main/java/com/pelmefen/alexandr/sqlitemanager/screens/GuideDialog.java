/*
 * Moves the dialog's window so its top-left corner sits at the target view's left edge, just below
 * the view's bottom, using the view's place on screen. The target lives in a field, not in the
 * arguments. A dialog rebuilt through the empty constructor has no target and shows at the
 * window's default place.
 */
package com.pelmefen.alexandr.sqlitemanager.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelmefen.alexandr.sqlitemanager.R;

/**
 * Tells the user that the button at the target view commits the pending changes, and shows
 * itself below that button.
 */
public class GuideDialog extends DialogFragment {

    private View target;

    public static GuideDialog newInstance(View target) {
        GuideDialog dialog = new GuideDialog();
        // A View can't go in the arguments Bundle, so it is set on the field directly.
        dialog.target = target;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_guide_commit)
                .setMessage(R.string.msg_guide_commit)
                .setPositiveButton(R.string.btn_ok, null)
                .create();
        if (target != null && dialog.getWindow() != null) {
            int[] location = new int[2];
            // location[0] is the view's left edge and location[1] its top, both in screen pixels.
            target.getLocationOnScreen(location);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // TOP | START makes x and y offsets from the top-left of the screen instead of the
            // centre.
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0];
            // A button with top 100 and height 48 gives y = 148, just under it.
            params.y = location[1] + target.getHeight();
            dialog.getWindow().setAttributes(params);
        }
        return dialog;
    }
}
