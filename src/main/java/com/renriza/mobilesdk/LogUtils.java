package com.renriza.mobilesdk;

import android.util.Log;

/**
 * Logging for the SDK and the app: android.util.Log behind an on/off switch.
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "Renriza";
    private static boolean loggingEnabled = true;

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setLoggingState(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void println(String message) {
        println(DEFAULT_TAG, message);
    }

    public static void println(String tag, String message) {
        println(Log.DEBUG, tag, message);
    }

    /** priority is an android.util.Log level such as Log.ERROR. */
    public static void println(int priority, String tag, String message) {
        if (loggingEnabled) {
            Log.println(priority, tag, String.valueOf(message));
        }
    }
}
