/*
 * Supplies a fixed three-page ViewPager, building each page as a WalkthroughFragment given its
 * index 0, 1 or 2. FragmentPagerAdapter keeps created pages in the FragmentManager, so getItem
 * normally runs once per index.
 */
package com.tallerel.TallerelMobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tallerel.TallerelMobile.fragment.WalkthroughFragment;

public class SectionPagerAdapter extends FragmentPagerAdapter {
    public SectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return WalkthroughFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
