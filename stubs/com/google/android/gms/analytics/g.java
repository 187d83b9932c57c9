// Stand-in for the tracker of the outside analytics service (com.google.android.gms.analytics): it logs
// what it is given and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class g {
    private final String trackingId;
    private String screenName;

    g(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sets the screen name of the hits that follow. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit: logged only. */
    public void a(Map<String, String> hit) {
        Log.i(c.TAG, trackingId + " " + screenName + " " + hit);
    }
}
