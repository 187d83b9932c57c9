// Stand-in for the outside utility library com.common.utils: only the members this app calls.
package com.common.utils;

import android.util.Log;

public class LogUtils {
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
