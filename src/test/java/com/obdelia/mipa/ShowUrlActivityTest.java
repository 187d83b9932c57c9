/*
 * Tests ShowUrlActivity through the shadow WebView: which URL loads, the title taken from the
 * header extra, and the progress bar hiding when the page finishes. It also tests Back, which
 * should walk the page history before closing, and the Home button, which should close the screen.
 */
package com.obdelia.mipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import obdelia.com.mipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ShowUrlActivityTest {

    /**
     * Builds the intent with the url and header extras and runs the activity to resumed.
     */
    private static ShowUrlActivity open(String header) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowUrlActivity.class)
                .putExtra("url", "http://localhost:8000/").putExtra("header", header);
        return Robolectric.buildActivity(ShowUrlActivity.class, intent).setup().get();
    }

    @Test
    public void itLoadsThePageUnderItsHeaderAndBackGoesThroughThePageHistoryFirst() {
        ShowUrlActivity activity = open("Website");
        assertEquals("Website", activity.getTitle().toString());
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("http://localhost:8000/", shadowOf(web).getLastLoadedUrl());
        ProgressBar progress = activity.findViewById(R.id.progressBar1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The shadow WebView loads nothing, so onPageFinished is called by hand; the bar is then
        // expected to hide.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost:8000/");
        assertEquals(View.GONE, progress.getVisibility());
        // canGoBack decides Back's path: with history Back calls goBack and keeps the screen, and
        // without it Back finishes.
        shadowOf(web).setCanGoBack(true);
        // SplashActivityTest.BACK is reused as the key-down Back event.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, SplashActivityTest.BACK);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, SplashActivityTest.BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyHeaderKeepsTheAppTitleAndHomeCloses() {
        // An empty header is expected to leave the app name as the title.
        ShowUrlActivity activity = open("");
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
