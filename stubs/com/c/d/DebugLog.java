// Stand-in for the outside utility library com.c.d: only the members this app calls.
package com.c.d;

import android.util.Log;

public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
