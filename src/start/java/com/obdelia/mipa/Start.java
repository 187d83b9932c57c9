package com.obdelia.mipa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here: the launcher activity that the manifest names, then,
 * once the 2 s splash has passed, the screen it hands over to.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Launched: " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity screen = open(shadowOf(splash).getNextStartedActivity());
        System.out.println("In front after 2 s: " + screen.getClass().getSimpleName() + " (splash finished: "
                + splash.isFinishing() + ")");
        Intent play = shadowOf(app).getNextStartedService();
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        System.out.println("Player: asked " + play.getComponent().getShortClassName() + " to play "
                + play.getStringExtra("KEY_URL_PLAY") + " (type " + play.getIntExtra("KEY_TYPE_STREAM", -1)
                + ", source " + play.getIntExtra("KEY_SOURCE_STREAM", -1) + "), music volume "
                + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + " of "
                + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
