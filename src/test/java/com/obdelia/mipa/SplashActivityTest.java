/*
 * Tests SplashActivity online and offline. The main looper's clock is moved by hand, so the timed
 * hand-over can be checked just before and at 2 s. Online, creating the splash is expected to mark
 * the app active and later open MainRadioActivity with a slide-in animation. Offline, the
 * no-network alert is expected instead, no hand-over follows, and Back closes the screen.
 */
package com.obdelia.mipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.obdelia.mipa.util.AppStateUtils;

import obdelia.com.mipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * One key-down Back event, shared with ShowUrlActivityTest.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlineItMarksTheAppActiveAndOpensThePlayerScreenAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the test environment's default network, creating the splash is expected to store
        // true under KEY_APP_ACTIVE.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AppStateUtils.KEY_APP_ACTIVE, false));
        // Back during the wait is expected neither to finish the splash nor to cut the two seconds
        // short.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        // 1500 ms and then 500 ms more: nothing has started at 1.5 s, and the player screen has
        // started by 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainRadioActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.slide_in_from_right, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineItShowsTheNoNetworkAlertAndBackClosesIt() {
        // A null active network is how this test makes the device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialogFragment alert = (AlertDialogFragment) splash.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        // Alert id 1 is the no-network alert that showAlertDialog builds.
        assertEquals(1, alert.getArguments().getInt("id"));
        assertTrue(alert.getDialog().isShowing());
        assertEquals(app.getString(R.string.title_no_network), shadowOf((AlertDialog) alert.getDialog()).getTitle());
        // Three seconds pass without a hand-over, so offline the timed start never happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(splash.isFinishing());
    }
}
