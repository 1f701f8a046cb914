/*
 * Stand-in for the Android support library's DialogFragment. The dialog is made by onCreateDialog,
 * shows while the fragment is started, and its dismissal removes the fragment.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {

    private static final String KEY_DIALOG_STATE = "android:savedDialogState";

    private Dialog dialog;
    private Bundle savedState;
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    /** The dialog, once the fragment has started. */
    public Dialog getDialog() {
        return dialog;
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    /** Shows it from a fragment, whose getFragmentManager() is the framework's here. */
    public void show(android.app.FragmentManager manager, String tag) {
        show(new FragmentManager(manager), tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the library, which makes the dialog before onStart and puts onCreateView's view
        // into it, the dialog is made here at first start and onCreateView is never used.
        if (dialog == null) {
            dialog = onCreateDialog(savedState);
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
