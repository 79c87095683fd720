package com.baidu.navisdk.adapter;

import android.util.Log;

/**
 * Log helper of the navigation SDK: d() logs only while the switch is on.
 */
public class BNOuterLogUtil {
    private static boolean logSwitcher = false;

    public static void setLogSwitcher(boolean on) {
        logSwitcher = on;
    }

    public static boolean getLogSwitcher() {
        return logSwitcher;
    }

    public static void d(String tag, String msg) {
        if (logSwitcher) {
            Log.d(tag, msg);
        }
    }
}
