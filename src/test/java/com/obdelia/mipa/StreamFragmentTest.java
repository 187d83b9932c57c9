/*
 * Drives MainActivity under Robolectric and checks the radio screen against faked player
 * broadcasts. It covers the intent that starts PlayerService, the state and song texts each
 * broadcast sets, the volume bar, the play button's stop, the error toast and the offline alert.
 * Broadcasts go through the application, and the main looper is idled so the screen's receivers
 * run before each assertion. PlayerService.isStartedPlay is static, so tests set it to pose as a
 * playing service and the @After puts it back.
 */
package com.obdelia.mipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdelia.stream.IStreamConstants;
import com.obdelia.stream.PlayerService;

import obdelia.com.mipa.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StreamFragmentTest implements IStreamConstants {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopPlaying() {
        // The flag is static and outlives the test; left true, the next test's screen would behave
        // as if a stream were already playing.
        PlayerService.isStartedPlay = false;
    }

    private void broadcast(String action, String info) {
        app.sendBroadcast(new Intent(action).putExtra(KEY_INFO, info));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers now, so
        // the TextViews are updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRadioTabPlaysTheStationShowsTheServiceStateAndStops() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up the activity while a network is present is expected to start the player at
        // once, with the stream URL and its root, both on port 8000 as Station serves them.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("http://localhost:8000/stream", play.getStringExtra(KEY_URL_PLAY));
        assertEquals("http://localhost:8000", play.getStringExtra(KEY_URL_ROOT_STREAM));
        TextView state = activity.findViewById(R.id.tv_state);
        TextView song = activity.findViewById(R.id.tv_song);
        broadcast(INTENT_BUFFERING, "40%");
        assertEquals("Buffering: 40%", state.getText().toString());
        broadcast(INTENT_PLAY, STATUS_PLAY);
        broadcast(INTENT_UPDATE_SONG, "Artist - Song");
        assertEquals("State: Play", state.getText().toString());
        assertEquals("Artist - Song", song.getText().toString());
        SeekBar bar = activity.findViewById(R.id.seek_volumne);
        // The listener is called directly, as a user's drag would call it; progress 100 is
        // expected to set the music stream volume to 15.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        assertEquals(15, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // With the flag set, the click is expected to stop the service and clear the song instead
        // of starting a new play.
        PlayerService.isStartedPlay = true;
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("State: Stop", state.getText().toString());
        assertEquals("", song.getText().toString());
    }

    @Test
    public void openingTheTabLeavesAPlayingStreamAndTheVolumeAsTheyAre() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        PlayerService.isStartedPlay = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Null means no stopService was recorded: the already playing stream and the preset volume
        // of 7 are left untouched.
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void anExceptionShowsTheChannelErrorToast() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // An exception broadcast must both toast the channel error and stop the service.
        broadcast(INTENT_EXCEPTION, STATUS_STOP);
        assertEquals(app.getString(R.string.title_channel_error), ShadowToast.getTextOfLatestToast());
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void offlineItShowsTheNoNetworkAlertAndPlaysNothing() {
        // A null active network is how the shadow reports being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialogFragment alert = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        // The alert is found by its tag and must carry 1 as its id argument; a null next started
        // service shows that nothing was played.
        assertEquals(1, alert.getArguments().getInt("id"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
