/*
 * Stand-in for the Android support library's DialogFragment, under the short member names of a
 * shrunk build. The dialog is made by c(Bundle), shows while the fragment is started, and its
 * dismissal removes the fragment.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class e extends Fragment implements DialogInterface.OnDismissListener {

    private static final String KEY_DIALOG_STATE = "android:savedDialogState";

    private Dialog dialog;
    private Bundle savedState;
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    /** Creates the dialog. */
    public Dialog c(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    /** The dialog, once the fragment has started. */
    public Dialog d() {
        return dialog;
    }

    /** Shows the dialog fragment. */
    public void a(FragmentManager manager, String tag) {
        manager.a().a(this, tag).c();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog == null) {
            dialog = c(savedState);
            dialog.setOnDismissListener(this);
            if (savedState != null && savedState.getBundle(KEY_DIALOG_STATE) != null) {
                dialog.onRestoreInstanceState(savedState.getBundle(KEY_DIALOG_STATE));
            }
        }
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialog != null) {
            outState.putBundle(KEY_DIALOG_STATE, dialog.onSaveInstanceState());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!destroyed && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
