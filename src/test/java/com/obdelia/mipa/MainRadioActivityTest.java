/*
 * Tests the player screen, MainRadioActivity, using the shadow application to record started and
 * stopped services and the audio manager's music volume. PlayerService.isStartedPlay is the static
 * flag the screen is expected to consult for whether a stream plays. Because it is static, the
 * @After step resets it so that no test's setting leaks into the next. Broadcasts sent on the
 * application reach the screen only after the main looper idles.
 */
package com.obdelia.mipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.Slider;
import com.obdelia.stream.IStreamConstants;
import com.obdelia.stream.PlayerService;

import obdelia.com.mipa.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainRadioActivityTest implements IStreamConstants {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @After
    public void stopPlaying() {
        PlayerService.isStartedPlay = false;
    }

    @Test
    public void itOpensAtHalfVolumeStartsTheStationAndTheSliderSetsTheVolume() {
        MainRadioActivity activity = Robolectric.buildActivity(MainRadioActivity.class).setup().get();
        // 7 is the expected music volume on opening; 7 * 100 / 15 is 46 in integer arithmetic, the
        // slider progress checked next, and progress 100 is later expected to give 15.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Slider slider = activity.findViewById(R.id.seek_volumne);
        assertEquals(46, slider.getProgress());
        // Opening is expected to start PlayerService with both station URLs, TYPE_STREAM_MP3 and
        // TYPE_ICE_CAST as extras.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("http://localhost:8000/stream", play.getStringExtra(KEY_URL_PLAY));
        assertEquals("http://localhost:8000", play.getStringExtra(KEY_URL_ROOT_STREAM));
        assertEquals(TYPE_STREAM_MP3, play.getIntExtra(KEY_TYPE_STREAM, 0));
        assertEquals(TYPE_ICE_CAST, play.getIntExtra(KEY_SOURCE_STREAM, 0));
        // &cd is the analytics screen-name field; the app tracker is expected to hold MainActivity
        // as that name.
        assertEquals("MainActivity", ((MyApplication) app).getTracker(MyApplication.TrackerName.APP_TRACKER).get("&cd"));
        // Calls the listener directly with fromUser true, as a drag by the user would.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 100, true);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void thePlayButtonWaitsForTheServiceThenStopsItAndTheIconFollowsTheBroadcasts() {
        MainRadioActivity activity = Robolectric.buildActivity(MainRadioActivity.class).setup().get();
        // Consumes the start made on opening, so the next check sees only what the click starts.
        shadowOf(app).getNextStartedService();
        Button button = activity.findViewById(R.id.btn_play);
        // With isStartedPlay false the click is expected to start nothing and wait for the
        // service.
        button.performClick();
        assertNull(shadowOf(app).getNextStartedService());
        // A play broadcast with STATUS_PLAY, delivered once the looper idles, is expected to
        // switch the button to the pause icon.
        app.sendBroadcast(new Intent(INTENT_PLAY).putExtra(KEY_INFO, STATUS_PLAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.pause_icon, shadowOf(button.getBackground()).getCreatedFromResId());
        // With isStartedPlay set, the click is expected to stop PlayerService and show the play
        // icon at once, before any broadcast arrives.
        PlayerService.isStartedPlay = true;
        button.performClick();
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.play_icon, shadowOf(button.getBackground()).getCreatedFromResId());
        // A song-title update is expected to bring the pause icon back, and the exception
        // broadcast after it the play icon.
        app.sendBroadcast(new Intent(INTENT_UPDATE_SONG).putExtra(KEY_INFO, "Artist - Song"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.pause_icon, shadowOf(button.getBackground()).getCreatedFromResId());
        app.sendBroadcast(new Intent(INTENT_EXCEPTION).putExtra(KEY_INFO, STATUS_STOP));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.play_icon, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void recreatingTheScreenLeavesAPlayingStreamPlaying() {
        ActivityController<MainRadioActivity> controller = Robolectric.buildActivity(MainRadioActivity.class).setup();
        // Consumes the start made on opening, so any stop seen after the recreate comes from it.
        shadowOf(app).getNextStartedService();
        PlayerService.isStartedPlay = true;
        // recreate destroys and rebuilds the activity; with a stream marked as playing, no stop is
        // expected.
        controller.recreate();
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void theQuitMenuAsksToConfirm() {
        MainRadioActivity activity = Robolectric.buildActivity(MainRadioActivity.class).setup().get();
        // A RoboMenuItem with the quit id fakes a tap on that menu item.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_quit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_content), ((MaterialDialog) dialog).getContentView().getText().toString());
        ((MaterialDialog) dialog).getActionButton(DialogAction.NEGATIVE).performClick();
        // Idling lets the dismissal run; the negative button must close the dialog and leave the
        // screen open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
