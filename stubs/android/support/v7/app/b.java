/*
 * Stand-in for the Android support library's AlertDialog and its Builder, under the short member
 * names of a shrunk build. The framework's android.app.AlertDialog does the work.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class b extends android.app.AlertDialog {

    protected b(Context context) {
        super(context);
    }

    /** The button for which, once the dialog shows. */
    public Button a(int which) {
        return getButton(which);
    }

    public static class a {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener onDismissListener;
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];

        public a(Context context) {
            this.context = context;
        }

        public a setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public a setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public a a(int titleId) {
            return setTitle(titleId);
        }

        public a setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public a setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public a b(int messageId) {
            return setMessage(messageId);
        }

        private a button(int which, CharSequence text, DialogInterface.OnClickListener listener) {
            // BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and -3.
            buttonTexts[-which - 1] = text;
            buttonListeners[-which - 1] = listener;
            return this;
        }

        public a setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_POSITIVE, text, listener);
        }

        public a setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public a a(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public a setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_NEGATIVE, text, listener);
        }

        public a setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public a b(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textId, listener);
        }

        /** The neutral button. */
        public a c(int textId, DialogInterface.OnClickListener listener) {
            return button(BUTTON_NEUTRAL, context.getText(textId), listener);
        }

        public a setView(View view) {
            this.view = view;
            return this;
        }

        public a b(View view) {
            return setView(view);
        }

        /** Sets whether the dialog can be cancelled. */
        public a a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public a setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public a a(DialogInterface.OnDismissListener listener) {
            return setOnDismissListener(listener);
        }

        public b create() {
            b dialog = new b(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (view != null) {
                dialog.setView(view);
            }
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) {
                    dialog.setButton(-i - 1, buttonTexts[i], buttonListeners[i]);
                }
            }
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }

        /** Creates the dialog. */
        public b b() {
            return create();
        }
    }
}
