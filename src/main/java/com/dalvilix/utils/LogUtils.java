package com.dalvilix.utils;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    /**
     * Logs every time, whatever SHOW_LOG says.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Logs only when show is on (the SHOW_LOG meta-data). */
    public static void e(String tag, String msg, boolean show) {
        if (show) {
            Log.e(tag, msg);
        }
    }
}
