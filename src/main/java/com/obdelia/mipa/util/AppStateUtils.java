package com.obdelia.mipa.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps whether the app is active in its default SharedPreferences.
 */
public class AppStateUtils {
    public static final String KEY_APP_ACTIVE = "KEY_APP_ACTIVE";

    public static void setAppActive(Context context, boolean active) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_APP_ACTIVE, active).apply();
    }
}
