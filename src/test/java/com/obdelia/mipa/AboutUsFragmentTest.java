/*
 * Checks the About Us list inside MainActivity: how many rows it has, one row's title, what
 * tapping a row starts, and that the list fills again after its fragment's view is rebuilt.
 */
package com.obdelia.mipa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import obdelia.com.mipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

    @Test
    public void fiveRowsTheEmailRowMailsAndAnotherRowOpensItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_abouts);
        assertEquals(5, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name);
        assertEquals("Website", title.getText().toString());
        // performItemClick with a null view passes a position and an id; row 0 is expected to
        // start an ACTION_SENDTO intent with a mailto address.
        list.performItemClick(null, 0, 0);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:YOUR_EMAIL_CONTACT", mail.getDataString());
        // Row 1 is expected to open ShowUrlActivity, with the row's address as url and its title
        // as header.
        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("URL_YOUR_WEBSITE", page.getStringExtra("url"));
        assertEquals("Website", page.getStringExtra("header"));
    }

    @Test
    public void aRecreatedViewListsTheRowsAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so
        // position 1 is the about-us tab added second in MainActivity.addTabs.
        Fragment aboutUs = manager.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // Detaching and then attaching with commitNow rebuilds the fragment's view synchronously,
        // and the list must then be filled again.
        manager.beginTransaction().detach(aboutUs).commitNow();
        manager.beginTransaction().attach(aboutUs).commitNow();
        ListView list = aboutUs.getView().findViewById(R.id.list_abouts);
        assertEquals(5, list.getAdapter().getCount());
    }
}
