/*
 * Stand-in for the Fabric SDK's entry point, under the short names of a shrunk build: it keeps the
 * kits that the application sets up, and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class c {

    private static c instance;
    private final h[] kits;

    private c(h[] kits) {
        this.kits = kits;
    }

    /** Sets up the SDK with its kits. */
    public static c a(c fabric) {
        instance = fabric;
        Log.i("Fabric", "set up with " + fabric.kits.length + " kit(s), reporting locally");
        return instance;
    }

    public static class a {
        private h[] kits = new h[0];

        public a(Context context) {
        }

        /** The kits. */
        public a a(h[] kits) {
            this.kits = kits;
            return this;
        }

        /** Debug output. */
        public a a(boolean debuggable) {
            return this;
        }

        /** Builds the set-up. */
        public c a() {
            return new c(kits);
        }
    }
}
