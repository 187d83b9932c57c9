// Stand-in for the outside utility library com.common.utils: only the members this app calls.
package com.common.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    /** Applies the transition of an activity the caller has just started, finishing the caller when asked. */
    public static void applyTransition(Activity activity, int enterAnim, int exitAnim, boolean finish, Intent intent) {
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (finish) {
            activity.finish();
        }
    }
}
