/*
 * Stand-in for the Fabric SDK's entry point: it keeps the kits that the application sets up, and
 * sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric instance;
    private final Kit[] kits;
    private final boolean debuggable;

    private Fabric(Kit[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /** Sets up the SDK with its kits; a debuggable set-up says so in the log. */
    public static Fabric with(Fabric fabric) {
        // Each call replaces the instance and starts no kit, unlike Fabric, which sets up once and
        // initializes its kits.
        instance = fabric;
        if (fabric.debuggable) {
            Log.d("Fabric", "set up with " + fabric.kits.length + " kit(s), reporting locally");
        }
        return instance;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
