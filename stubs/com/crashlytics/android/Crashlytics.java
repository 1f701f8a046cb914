/*
 * Stand-in for the Crashlytics crash reporter: it keeps the values and logs the exceptions that it
 * is given on this device, and sends nothing.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> values = new HashMap<>();

    public static void setString(String key, String value) {
        values.put(key, value);
    }

    /**
     * Only logs locally, whereas Crashlytics sends reports to its servers.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, values.toString(), throwable);
    }
}
