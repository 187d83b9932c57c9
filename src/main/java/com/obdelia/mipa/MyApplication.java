/*
 * Application class that copies the stream and root URLs from resources into static fields at
 * startup. It hands out analytics trackers, creating each one on first request and caching it per
 * TrackerName.
 */
package com.obdelia.mipa;

import obdelia.com.mipa.R;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyApplication extends Application {
    public static String streamUrl;
    public static String rootUrl;
    private static MyApplication instance;
    public static Boolean enabled = false;
    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The static URLs are set only once this onCreate has run.
        streamUrl = getResources().getString(R.string.url_root_stream);
        rootUrl = getResources().getString(R.string.url_root);

    }

    /**
     * Synchronized so that concurrent first requests create only one tracker per name. APP_TRACKER
     * is built from a tracker id string, and both other names use the global_tracker XML
     * configuration.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker("UA-00000000-0");
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

}
