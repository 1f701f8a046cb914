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
    private final boolean debuggable;

    private c(h[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /** Sets up the SDK with its kits; a debuggable set-up says so in the log. */
    public static c a(c fabric) {
        instance = fabric;
        if (fabric.debuggable) {
            Log.d("Fabric", "set up with " + fabric.kits.length + " kit(s), reporting locally");
        }
        return instance;
    }

    public static class a {
        private h[] kits = new h[0];
        private boolean debuggable;

        public a(Context context) {
        }

        /** The kits. */
        public a a(h[] kits) {
            this.kits = kits;
            return this;
        }

        /** Debug output. */
        public a a(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        /** Builds the set-up. */
        public c a() {
            return new c(kits, debuggable);
        }
    }
}
