package com.syrira.syriraSDK.utils.log;

import android.util.Log;

/**
 * The SDK's log, written to logcat under the tag "Syrira" or the one given.
 */
public final class Logger2 {

    private static final String TAG = "Syrira";

    /**
     * Debug lines are written only when the host app's manifest sets syrira_debug.
     */
    public static boolean debugEnabled;

    private Logger2() {
    }

    public static void log(String msg) {
        // String.valueOf writes "null" for a null message instead of failing.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // Only debug lines are gated; the other levels always write.
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
