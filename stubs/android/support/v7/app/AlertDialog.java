/*
 * Stand-in for the Android support library's AlertDialog under its real name: the same class as b.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends b {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends b.a {
        public Builder(Context context) {
            super(context);
        }
    }
}
