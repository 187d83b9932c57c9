// Stand-in for the outside analytics service (com.google.android.gms.analytics): it logs what it is
// given and sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class c {
    static final String TAG = "Analytics";
    private static c instance;
    private final Context context;

    private c(Context context) {
        this.context = context;
    }

    /** The shared instance. */
    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c(context.getApplicationContext());
        }
        return instance;
    }

    /** A tracker for a tracking id. */
    public g a(String trackingId) {
        return new g(trackingId);
    }

    /** A tracker configured by an xml resource. */
    public g a(int xmlRes) {
        return new g(context.getResources().getResourceEntryName(xmlRes));
    }

    /** An activity started. */
    public void a(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    /** An activity stopped. */
    public void c(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }
}
