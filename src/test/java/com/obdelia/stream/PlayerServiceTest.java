/*
 * Starts PlayerService under Robolectric against Station, a local HTTP server, and checks the
 * broadcasts the screens rely on. These are buffering percentages, then play, then stop at the
 * stream's end; an exception for a missing stream; and titles from Icecast or SHOUTcast status
 * pages, or the default info when none can be read. It also checks the notification, its tap
 * intent and muting during calls. Station.await pumps the main looper while server and player
 * threads work, and @After destroys the service unless the test already did so and nulled the
 * field.
 */
package com.obdelia.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obdelia.mipa.SplashActivity;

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
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest implements IStreamConstants {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private Station station;
    private ServiceController<PlayerService> service;

    @Before
    public void serveTheStation() throws Exception {
        station = new Station(app);
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        station.close();
    }

    /** Starts the service as the screens do, with the station of strings.xml. */
    static Intent play(Context context, Class<?> service, String url, String root, int source) {
        return new Intent(context, service).putExtra(KEY_URL_PLAY, url).putExtra(KEY_URL_ROOT_STREAM, root)
                .putExtra(KEY_TYPE_STREAM, TYPE_STREAM_MP3).putExtra(KEY_SOURCE_STREAM, source)
                .putExtra(KEY_DEFAULT_INFO, "Welcome");
    }

    private void start(String url, String root, int source) {
        service = Robolectric.buildService(PlayerService.class, play(app, PlayerService.class, url, root, source));
        service.create().startCommand(0, 1);
    }

    @Test
    public void buffersThenPlaysTheStreamAndStopsAtItsEnd() throws Exception {
        start(app.getString(R.string.url_root_stream), app.getString(R.string.url_root), TYPE_NONE_CAST);
        station.await(INTENT_PLAY, STATUS_PLAY);
        station.await(INTENT_STOP, STATUS_STOP);
        List<String> actions = station.actions();
        assertTrue(actions.toString(), actions.indexOf(INTENT_BUFFERING) < actions.indexOf(INTENT_PLAY));
        // With null info, await returns the first BUFFERING broadcast, whose info must be a whole
        // percentage such as 40%.
        assertTrue(station.await(INTENT_BUFFERING, null).getStringExtra(KEY_INFO).matches("\\d+%"));
        assertTrue(actions.indexOf(INTENT_PLAY) < actions.indexOf(INTENT_STOP));
        assertFalse(actions.contains(INTENT_EXCEPTION));
    }

    @Test
    public void aStreamThatCannotBeOpenedIsAnException() throws Exception {
        // Station serves nothing under /missing, so the server answers 404 and the service must
        // broadcast an exception with stop info and never play.
        start(app.getString(R.string.url_root) + "/missing", app.getString(R.string.url_root), TYPE_ICE_CAST);
        station.await(INTENT_EXCEPTION, STATUS_STOP);
        assertFalse(station.actions().contains(INTENT_PLAY));
        // A second start on the same instance, with start id 2, must recover and play.
        service.get().onStartCommand(play(app, PlayerService.class, app.getString(R.string.url_root_stream),
                app.getString(R.string.url_root), TYPE_ICE_CAST), 0, 2);
        station.await(INTENT_PLAY, STATUS_PLAY);
    }

    @Test
    public void stoppedWhileBufferingItBroadcastsNothingMore() throws Exception {
        start(app.getString(R.string.url_root_stream), app.getString(R.string.url_root), TYPE_NONE_CAST);
        service.destroy();
        service = null;
        // Destroyed right after starting, the service gets a second of looper time for late
        // callbacks; STOP must stay the last broadcast and PLAY must never appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(INTENT_STOP, station.broadcasts.get(station.broadcasts.size() - 1).getAction());
        assertFalse(station.actions().contains(INTENT_PLAY));
    }

    @Test
    public void theIcecastTitleIsBroadcastNotifiedAndReloadedAndStoppingCancelsIt() throws Exception {
        start(app.getString(R.string.url_root_stream), app.getString(R.string.url_root), TYPE_ICE_CAST);
        station.await(INTENT_UPDATE_SONG, "Artist - First Song");
        assertNotNull(shadowOf(notifications).getNotification(NOTIFICATION_ID));
        // Station builds each status page from this field, so the next status read reports the
        // second song.
        station.title = "Artist - Second Song";
        // Ten seconds of looper time are expected to trigger a reload of the status page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        station.await(INTENT_UPDATE_SONG, "Artist - Second Song");
        service.destroy();
        service = null;
        // Destroying the service must cancel its notification and send STOP as the last broadcast.
        assertNull(shadowOf(notifications).getNotification(NOTIFICATION_ID));
        assertEquals(INTENT_STOP, station.broadcasts.get(station.broadcasts.size() - 1).getAction());
    }

    @Test
    public void theShoutcastTitleIsBroadcastAndItsNotificationOpensTheSplashFromBehind() throws Exception {
        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), null);
        // With this process listed as background, tapping the notification is expected to open
        // SplashActivity with the song.
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));
        start(app.getString(R.string.url_root_stream), app.getString(R.string.url_root), TYPE_SHOUT_CAST);
        station.await(INTENT_UPDATE_SONG, "Artist - First Song");
        Notification notification = shadowOf(notifications).getNotification(NOTIFICATION_ID);
        // getSavedIntent exposes the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Artist - First Song", tap.getStringExtra(KEY_DATA_SONG));
    }

    @Test
    public void aStatusThatCannotBeReadGivesTheDefaultInfo() throws Exception {
        // No status page is served under root/none, so reading the title fails and the default
        // info Welcome must be broadcast instead.
        start(app.getString(R.string.url_root_stream), app.getString(R.string.url_root) + "/none", TYPE_ICE_CAST);
        station.await(INTENT_UPDATE_SONG, "Welcome");
    }

    @Test
    public void callsMuteThePlayingStreamAndIdleUnmutesIt() throws Exception {
        start(app.getString(R.string.url_root_stream), app.getString(R.string.url_root), TYPE_NONE_CAST);
        station.await(INTENT_PLAY, STATUS_PLAY);
        PlayerService player = service.get();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow hands the call state change to the service at once: ringing must pause the
        // stream and idle must resume it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(player.isPauseStreaming);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(player.isPauseStreaming);
        // An outgoing call arrives as a broadcast, so the looper is idled before checking that the
        // stream paused again.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPauseStreaming);
    }
}
