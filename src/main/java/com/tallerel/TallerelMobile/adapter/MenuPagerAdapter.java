/*
 * Supplies five fragment pages and their titles to a view pager. All fragments are built once in
 * the constructor and kept in a list, and getItem hands out those same instances by index.
 */
package com.tallerel.TallerelMobile.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.fragment.LatestNewsFragment;
import com.tallerel.TallerelMobile.fragment.MoodNavigatorFragment;
import com.tallerel.TallerelMobile.fragment.ProfileFragment;
import com.tallerel.TallerelMobile.fragment.SectionFragment;
import com.tallerel.TallerelMobile.fragment.WrapFragment;
import com.tallerel.TallerelMobile.fragment.XStoriesFragment;

import java.util.ArrayList;
import java.util.List;

public class MenuPagerAdapter extends FragmentPagerAdapter {
    private Resources resources = null;
    private SectionFragment homeFeedItem = null;
    private LatestNewsFragment latestNewsItem;
    private WrapFragment moodnavItem;
    private MoodNavigatorFragment profileItem;
    private XStoriesFragment feedItem;
    private ProfileFragment moodmeterItem;
    private Fragment currentItem;

    private List<Fragment> pages = null;

    public MenuPagerAdapter(Context context, FragmentManager fragment) {
        super(fragment);
        resources = context.getResources();
        homeFeedItem  = new SectionFragment();
        latestNewsItem = new LatestNewsFragment();
        moodnavItem = new WrapFragment();
        profileItem = new MoodNavigatorFragment();
        feedItem = new XStoriesFragment();
        moodmeterItem = new ProfileFragment();
        currentItem = new Fragment();
        // List order sets the page index and must match the title switch below. Index 2 is the
        // MoodNavigatorFragment, titled with the moodnav label, and index 3 is the
        // ProfileFragment, titled with the profile label.
        pages = new ArrayList<Fragment>() {{
            add(homeFeedItem);
            add(latestNewsItem);
            add(profileItem);
            add(moodmeterItem);
            add(feedItem);
        }};
    }

    @Override
    public Fragment getItem(int i) {
        // Indexes outside 0 to 4 throw IndexOutOfBoundsException from the list, while getPageTitle
        // returns an empty string for them.
        return pages.get(i);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        switch(i) {
            case 0:
                return resources.getString(R.string.menu_homefeed_label);
            case 1:
                return resources.getString(R.string.menu_latest_news_label);
            case 2:
                return resources.getString(R.string.menu_moodnav_label);
            case 3:
                return resources.getString(R.string.menu_profile_label);
            case 4:
                return resources.getString(R.string.menu_x_stories_label);
            // Any index without a case, including negative ones, gets an empty title.
            default:
                return "";
        }
    }

    /**
     * Returns the ProfileFragment shown at page 3.
     */
    public Fragment getMoodmeterItem() { return moodmeterItem; }
}
