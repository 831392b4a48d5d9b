package com.mivetro.profiling.utilities;

import android.util.Log;

/**
 * The profiling utilities' log, written to logcat under the tag "Profiling".
 */
public class LogProfiling {

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d("Profiling", String.valueOf(msg));
    }
}
