/*
 * Runs the onboarding walkthrough: a pager of pages with one circular dot tab per page, and a
 * swipe past the last page opens the login screen. onCreate wires the SectionPagerAdapter, the
 * TabLayout and the swipe-out listener. The tab listener restyles the dots through styleTabs,
 * which shares the whiteIcons and tabsInitialized flags with it. Pause and resume are reported to
 * SessionTracker.
 */
package com.tallerel.TallerelMobile.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.tracking.session.SessionTracker;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.adapter.SectionPagerAdapter;
import com.tallerel.TallerelMobile.widget.WalkthroughViewPager;

public class WalkthroughActivity extends AppCompatActivity {

    static {
        // Enables AppCompat loading of vector drawables from resources on API levels below 22; the
        // static block sets it before this activity inflates any view.
        if (Build.VERSION.SDK_INT < 22) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    private WalkthroughActivity activity;
    private WalkthroughViewPager viewPager;
    private SectionPagerAdapter adapter;
    private TabLayout tabLayout;

    private boolean whiteIcons = false;
    private boolean tabsInitialized = false;

    /**
     * Mode 1 sets white icons and any other mode sets orange, and whiteIcons records the colour
     * last applied. The custom view is attached only on the first call, because tabsInitialized is
     * set after the loop; later calls only swap icons.
     */
    private void styleTabs(int mode) {
        int tabCount = tabLayout.getTabCount();
        TabLayout.Tab tab;

        for (int i = 0; i < tabCount; i++) {
            tab = tabLayout.getTabAt(i);
            if (mode == 1) {
                tab.setIcon(R.drawable.ic_tab_circular_button_white);
                whiteIcons = true;
            } else {
                tab.setIcon(R.drawable.ic_tab_circular_button_orange);
                whiteIcons = false;
            }

            if (!tabsInitialized) {
                tab.setCustomView(R.layout.tab_circular_button);
            }
        }
        tabsInitialized = true;
    }

    /**
     * Does nothing before onCreate has set the pager and adapter, or for an index outside 0 to
     * getCount() - 1.
     */
    public void selectPage(int index) {
        if (viewPager != null && adapter != null) {
            if (index >= 0 && index < adapter.getCount()) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        activity = this;
        viewPager = (WalkthroughViewPager) findViewById(R.id.mWalkthroughViewPager);

        adapter = new SectionPagerAdapter(activity.getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.mWalkthroughTabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Mode 0 is TabLayout.MODE_SCROLLABLE, so the dots scroll rather than stretch to fill the
        // width.
        tabLayout.setTabMode(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // Restyles to orange only when leaving page 0 while the icons are still white, so
                // moves between later pages skip the restyle. For example, 0 to 2 restyles, 2 to 3
                // does not, and a return to 0 restores white.
                if (position > 0 && whiteIcons) {
                    styleTabs(2);

                } else if (position == 0) {
                    styleTabs(1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // The first page shows first, so the dots start white; this call also attaches the custom
        // views, because tabsInitialized is still false.
        if (tabLayout != null) {
            styleTabs(1);
        }

        viewPager.setOnSwipeOutListener(new WalkthroughViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {}

            @Override
            public void onSwipeOutAtEnd() {
                openLogin();
            }
        });
    }

    /**
     * Sets fromSplash to true, and finish() drops the walkthrough so pressing back from login does
     * not return here.
     */
    public void openLogin() {
        Intent loginIntent = new Intent(activity, LoginFirebaseActivity.class);
        loginIntent.putExtra("fromSplash", true);
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume below; each pause is reported to the session tracker.
        SessionTracker.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume();
    }
}
