/*
 * A single Robolectric test method loops over the app's launcher activities. For each one it
 * builds the activity and advances the main looper's clock. It then opens whatever activity was
 * started, runs the first requested service by hand and polls broadcasts. The helpers open and run
 * load the class named by an intent's component, so every intent they get must name a component.
 * Started services and broadcasts are recorded on the shadow application across passes, so each
 * pass clears them at its end.
 */
package com.obdelia.mipa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import obdelia.com.mipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app in Robolectric, its host here, doing Android's part: opens each launcher entry that
 * the manifest names, follows the screen it hands over to after 2 s, runs the player service that the
 * screen asks for and prints the broadcasts that come back, until play and a song title, or an
 * exception (at most about 15 s).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the launcher query to this app's own entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // A resolved entry only names its activity, so a copy of the launcher intent is
            // pointed at that class, which open needs to load it.
            Activity launched = open(new Intent(launcher).setClassName(app, entry.activityInfo.name));
            System.out.println("Launched: " + launched.getClass().getSimpleName());
            // Moves the paused main looper's clock 2 s ahead so that delayed posts due by then
            // run, such as a timed hand-over to the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // getNextStartedActivity consumes the recorded intent; when nothing was started, the
            // launched activity itself counts as the screen in front.
            Intent next = shadowOf(launched).getNextStartedActivity();
            Activity screen = next == null ? launched : open(next);
            System.out.println("In front after 2 s: " + screen.getClass().getSimpleName() + " ("
                    + launched.getClass().getSimpleName() + " finished: " + launched.isFinishing() + ")");
            // The first service start recorded by the application since the last clear; null means
            // no screen asked for one, and the entry is done.
            Intent play = shadowOf(app).getNextStartedService();
            if (play == null) {
                System.out.println("Player: no service asked for");
                continue;
            }
            // The volume is read only to print it next to the play request.
            AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
            // The extras are read by their key strings; -1 appears in the output when an int extra
            // is absent.
            System.out.println("Player: asked " + play.getComponent().getShortClassName() + " to play "
                    + play.getStringExtra("KEY_URL_PLAY") + " (type " + play.getIntExtra("KEY_TYPE_STREAM", -1)
                    + ", source " + play.getIntExtra("KEY_SOURCE_STREAM", -1) + "), music volume "
                    + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + " of "
                    + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // run creates the service and delivers the intent, which the app itself would leave to
            // Android.
            ServiceController<? extends Service> service = run(play);
            printBroadcasts(app);
            // The radio tab's two text views are read after the broadcasts, so they show what the
            // screen made of them.
            if (screen instanceof MainActivity) {
                System.out.println("Radio tab: tv_state \"" + ((TextView) screen.findViewById(R.id.tv_state)).getText()
                        + "\", tv_song \"" + ((TextView) screen.findViewById(R.id.tv_song)).getText() + "\"");
            }
            // Destroying the service and idling lets its shutdown posts run before the records are
            // cleared, so the next entry starts with no started services and no broadcasts.
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(app).clearStartedServices();
            shadowOf(app).clearBroadcastIntents();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The unchecked cast relies on the component naming an Activity subclass; setup then
        // drives it through create, start and resume.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** What Android does with a started service: creates it and hands it the intent. */
    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> run(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper in step with the clock, printing the service's broadcasts as they come. */
    private static void printBroadcasts(Application app) throws InterruptedException {
        // Waiting stops early only once both a play and a song-title broadcast have been seen.
        boolean played = false;
        boolean titled = false;
        int printed = 0;
        // 150 rounds of 100 ms give the bound of about 15 s.
        for (int i = 0; i < 150 && !(played && titled); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only moves the looper's clock, so the real sleep gives work on other threads
            // wall-clock time to progress.
            Thread.sleep(100);
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            // printed carries over between rounds; getBroadcastIntents returns the whole list each
            // time, so every broadcast is printed once.
            for (; printed < broadcasts.size(); printed++) {
                Intent broadcast = broadcasts.get(printed);
                // Only actions with the service's prefix are printed; any other broadcast is
                // skipped.
                if (broadcast.getAction().startsWith("com.dobao.intent.")) {
                    System.out.println("Broadcast: " + broadcast.getAction() + " " + broadcast.getStringExtra("KEY_INFO"));
                    played |= broadcast.getAction().equals("com.dobao.intent.play");
                    titled |= broadcast.getAction().equals("com.dobao.intent.update.song");
                    // An exception broadcast ends the wait at once, whatever else has been seen.
                    if (broadcast.getAction().equals("com.dobao.intent.exception")) {
                        return;
                    }
                }
            }
        }
    }
}
