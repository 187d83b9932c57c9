// Stand-in for the outside utility library com.library.utils: only the members this app calls.
package com.library.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    /** Starts the intent with the given transition, finishing the caller when asked. */
    public static void startActivity(Activity activity, int enterAnim, int exitAnim, boolean finish, Intent intent) {
        activity.startActivity(intent);
        com.common.utils.ActivityUtils.applyTransition(activity, enterAnim, exitAnim, finish, intent);
    }
}
