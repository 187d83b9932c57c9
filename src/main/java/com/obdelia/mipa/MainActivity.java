/*
 * Hosts a tab strip and a swipeable pager that stay in step, with a radio stream page and an
 * about-us page. TabsAdapter is the pager's adapter and also the listener on both widgets: a tab
 * change moves the pager, and a page swipe selects the matching tab. Fragments that getItem
 * creates are appended to the activity's fragments list, and findFragmentByTag reads that list by
 * tab position. Quitting through onConfirmQuit runs the base quit handling and then marks the app
 * inactive.
 */
package com.obdelia.mipa;

import obdelia.com.mipa.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.obdelia.mipa.constants.AboutUsConstants;
import com.obdelia.mipa.fragment.AboutUsFragment;
import com.obdelia.mipa.fragment.StreamFragment;
import com.obdelia.mipa.util.AppStateUtils;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends DBFragmentActivity implements AboutUsConstants {

    public static final String TAG = MainActivity.class.getSimpleName();
    private ViewPager viewPager;
    private TabHost tabHost;
    private TabsAdapter tabsAdapter;
    /**
     * Fragments the adapter has created, in creation order. Index i matches tab i only when pages
     * are created in tab order. onDestroy sets the list to null.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is needed before addTab when the TabHost is found by id rather than supplied by
        // a TabActivity.
        tabHost.setup();

        viewPager = (ViewPager) findViewById(R.id.pager);
        // These two calls must stay after both views are looked up, because the adapter built
        // inside setupTabs registers itself on both.
        setupAdLayout();
        setupTabs();

    }

    private void setupAdLayout() {

        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.layout_ad);
    }

    private void setupTabs() {

        tabsAdapter = new TabsAdapter(this, tabHost, viewPager);

        addTabs();
    }

    private void addTabs() {
        // The order of the two addTab calls fixes the page positions: 0 is the radio stream and 1
        // is about us. Each tab gets its own empty Bundle as fragment arguments.
        Bundle bundle = new Bundle();
        tabsAdapter.addTab(
                tabHost.newTabSpec(getString(R.string.title_tab_radio)).setIndicator(
                        getString(R.string.title_tab_radio)), StreamFragment.class,
                bundle);

        Bundle bundle2 = new Bundle();
        tabsAdapter.addTab(tabHost.newTabSpec(getString(R.string.title_tab_about_us)).setIndicator(
                getString(R.string.title_tab_about_us)), AboutUsFragment.class, bundle2);
    }

    @Override
    public void onConfirmQuit() {
        super.onConfirmQuit();
        AppStateUtils.setAppActive(MainActivity.this, false);
        // interstitialAd can be null here, so it is only touched when it is set.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    /**
     * Keeps tabInfos in tab order. getCount is its size, so each addTab adds one page and
     * notifyDataSetChanged tells the pager about it.
     */
    public class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
            TabHost.OnTabChangeListener {
        private final Context context;
        private final TabHost tabHost;
        private final ViewPager viewPager;
        private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();

        public final class TabInfo {
            private final Class<?> fragmentClass;
            private final Bundle args;
            /**
             * Starts empty and is set to the class name only when getItem creates the fragment, so
             * findFragmentByTag skips tabs whose page has not been built yet.
             */
            private String fragmentName = "";

            /**
             * The tag argument is not stored. Lookups use the fragment class name instead.
             */
            TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
                this.fragmentClass = fragmentClass;
                this.args = args;
            }

        }

        /**
         * TabHost requires content for each tab. This factory returns an empty zero-size View, so
         * the visible page comes from the ViewPager and not from the TabHost.
         */
        private class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context context;

            public DummyTabFactory(Context context) {
                this.context = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            this.context = activity;
            this.tabHost = tabHost;
            this.viewPager = pager;
            this.tabHost.setOnTabChangedListener(this);
            this.viewPager.setAdapter(this);
            this.viewPager.setOnPageChangeListener(this);
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
            // Content must be set before tabHost.addTab, which rejects a spec that has no way to
            // create its content.
            tabSpec.setContent(new DummyTabFactory(context));
            String tag = tabSpec.getTag();
            TabInfo info = new TabInfo(tag, fragmentClass, args);
            tabInfos.add(info);
            tabHost.addTab(tabSpec);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabInfos.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = tabInfos.get(position);
            // Reuses a fragment already created for this class before making a new one. A new
            // fragment is appended to fragments, so if tabs are requested as 0 then 1, the list
            // holds radio at 0 and about-us at 1, matching tabInfos.
            Fragment f = findFragmentByTag(info.fragmentClass.getName());
            if (f == null) {
                f = Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
                info.fragmentName = info.fragmentClass.getName();
                fragments.add(f);
            }
            return f;
        }

        /**
         * Helper method to locate a particular Fragment by the specified tag
         *
         * @param tag Tag of the Fragment to locate
         * @return The Fragment found or null if there is no associated Fragment
         */
        public Fragment findFragmentByTag(String tag) {

            // Linear search for the first tab whose fragmentName equals tag. It returns the
            // fragment at that same index in fragments, or null when no tab matches, which
            // includes tabs not built yet.
            int position = -1;
            for (int ii = 0; ii < tabInfos.size(); ii++) {
                if (tabInfos.get(ii).fragmentName.equals(tag)) {
                    position = ii;
                    break;
                }
            }
            if (position >= 0) {
                return fragments.get(position);
            }
            return null;
        }

        @Override
        public void onTabChanged(String tabId) {
            // The position is read from the tab host rather than worked out from tabId.
            int pos = this.tabHost.getCurrentTab();
            this.viewPager.setCurrentItem(pos);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            TabWidget widget = this.tabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            // Descendant focus is blocked while the tab is switched so the tab widget does not
            // take focus during the change. The previous setting is then restored.
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            this.tabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
