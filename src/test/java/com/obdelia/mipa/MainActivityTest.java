/*
 * Tests MainActivity's tab and pager wiring and its quit flow. The first test drives both
 * directions of TabsAdapter's listeners and checks that getItem returns the same fragment each
 * time. The second answers the Back dialog twice, first with no and then with yes. Only the yes
 * answer should finish the activity and store false under AppStateUtils.KEY_APP_ACTIVE.
 */
package com.obdelia.mipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.obdelia.mipa.fragment.StreamFragment;
import com.obdelia.mipa.util.AppStateUtils;

import obdelia.com.mipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tappingATabAndSwipingThePagerStayInStep() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Selecting tab 1 fires onTabChanged, which moves the pager to page 1.
        tabs.setCurrentTab(1);
        assertEquals(1, pager.getCurrentItem());
        // Moving the pager fires onPageSelected, which sets tab 0.
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getCurrentTab());
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof StreamFragment);
        // Two calls for position 0 give one instance because getItem finds the fragment it
        // recorded by class name the first time.
        assertSame(adapter.getItem(0), adapter.getItem(0));
    }

    @Test
    public void backAsksToQuitAndOnlyConfirmingFinishesAndClearsTheAppFlag() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit writes synchronously, so the flag is true before quitting; with true as the
        // default in the last check, only a stored false passes.
        preferences.edit().putBoolean(AppStateUtils.KEY_APP_ACTIVE, true).commit();
        // The negative answer reaches onDialogCancel, which does nothing, so the activity must
        // keep running.
        answerQuit(activity, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        answerQuit(activity, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertFalse(preferences.getBoolean(AppStateUtils.KEY_APP_ACTIVE, true));
    }

    /**
     * Back shows the dialog through a fragment transaction, so the looper is idled before the
     * lookup, and again after the click so the answer's callbacks run.
     */
    private static void answerQuit(MainActivity activity, int button) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment quit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        // The dialog fragment keeps its id under the "id" argument, which must be DIALOG_QUIT for
        // the confirm path to quit.
        assertEquals(DBFragmentActivity.DIALOG_QUIT, quit.getArguments().getInt("id"));
        ((AlertDialog) quit.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
