/*
 * Checks that MyApplication holds the station's stream and root URLs as static fields. It also
 * checks that getTracker makes one tracker per TrackerName, returning the same object for a
 * repeated name and a different one for another name.
 */
package com.obdelia.mipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void itKeepsTheStationUrlsAndMakesEachTrackerOnce() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("http://localhost:8000/stream", MyApplication.streamUrl);
        assertEquals("http://localhost:8000", MyApplication.rootUrl);
        Tracker tracker = app.getTracker(MyApplication.TrackerName.APP_TRACKER);
        assertSame(tracker, app.getTracker(MyApplication.TrackerName.APP_TRACKER));
        assertNotSame(tracker, app.getTracker(MyApplication.TrackerName.GLOBAL_TRACKER));
    }
}
