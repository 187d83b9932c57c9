// Stand-in for the outside utility library com.library.utils: only the members this app calls.
package com.library.utils;

import android.content.Context;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        return com.common.utils.NetworkUtils.isNetworkAvailable(context);
    }
}
