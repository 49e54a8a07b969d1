package com.tallerel.TallerelMobile.adapter;

import android.support.v4.b.q;
import android.support.v4.b.v;
import android.support.v4.b.z;

import com.tallerel.TallerelMobile.fragment.WalkthroughFragment;

public class SectionPagerAdapter extends z {
    public SectionPagerAdapter(v fm) {
        super(fm);
    }

    @Override
    public q a(int position) {
        return WalkthroughFragment.newInstance(position);
    }

    @Override
    public int b() {
        // The walkthrough has exactly three pages, positions 0 to 2.
        return 3;
    }
}
