/*
 * Runs PlayerServiceMiserSav against the local Station, the way PlayerServiceTest runs
 * PlayerService. It covers a played Icecast stream with its title and notification, a failed open
 * followed by a working restart, and a stop while buffering. Each test gets a new Station on port
 * 8000 and tears the service down before closing that Station.
 */
package com.obdelia.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import obdelia.com.mipa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceMiserSavTest implements IStreamConstants {
    private final Application app = RuntimeEnvironment.getApplication();
    private Station station;
    private ServiceController<PlayerServiceMiserSav> service;

    @Before
    public void serveTheStation() throws Exception {
        station = new Station(app);
    }

    @After
    public void stop() {
        if (service != null) {
            // Destroying first stops the player before its server goes away; the station must then
            // close so the next test can bind port 8000 again.
            service.destroy();
        }
        station.close();
    }

    private void start(String url) {
        service = Robolectric.buildService(PlayerServiceMiserSav.class,
                PlayerServiceTest.play(app, PlayerServiceMiserSav.class, url, app.getString(R.string.url_root), TYPE_ICE_CAST));
        // create() and then startCommand with flags 0 and start id 1 form a first start, as the
        // system would do it.
        service.create().startCommand(0, 1);
    }

    @Test
    public void playsTheStreamAndShowsItsIcecastTitle() throws Exception {
        start(app.getString(R.string.url_root_stream));
        station.await(INTENT_UPDATE_SONG, "Artist - First Song");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(NOTIFICATION_ID));
        station.await(INTENT_STOP, STATUS_STOP);
        List<String> actions = station.actions();
        // The list is printed on failure; BUFFERING must come before PLAY, and PLAY before the
        // STOP sent when the 40 KiB stream ends.
        assertTrue(actions.toString(), actions.indexOf(INTENT_BUFFERING) < actions.indexOf(INTENT_PLAY));
        assertTrue(actions.indexOf(INTENT_PLAY) < actions.indexOf(INTENT_STOP));
    }

    @Test
    public void aStreamThatCannotBeOpenedLetsTheNextStartPlay() throws Exception {
        start(app.getString(R.string.url_root) + "/missing");
        station.await(INTENT_EXCEPTION, STATUS_STOP);
        // The same instance gets a second start, with id 2 and the good URL, and must play despite
        // the earlier failure.
        service.get().onStartCommand(PlayerServiceTest.play(app, PlayerServiceMiserSav.class,
                app.getString(R.string.url_root_stream), app.getString(R.string.url_root), TYPE_ICE_CAST), 0, 2);
        station.await(INTENT_PLAY, STATUS_PLAY);
    }

    @Test
    public void stoppedWhileBufferingItBroadcastsNothingMore() throws Exception {
        start(app.getString(R.string.url_root_stream));
        service.destroy();
        service = null;
        // A second of looper time lets any late callback of the aborted buffering run; STOP must
        // still be the last broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(INTENT_STOP, station.broadcasts.get(station.broadcasts.size() - 1).getAction());
        assertFalse(station.actions().contains(INTENT_PLAY));
    }
}
