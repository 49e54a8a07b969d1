/*
 * Pages through a list of articles, creating a new StoryPageFragment for each page and passing it
 * the article as the Parcelable argument "story". FragmentStatePagerAdapter drops pages that move
 * out of range and keeps only their saved state, so getItem can run again for the same index.
 */
package com.tallerel.TallerelMobile.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tallerel.TallerelMobile.fragment.StoryPageFragment;
import com.tallerel.TallerelMobile.model.Article;

import java.util.List;

public class StoryPagerAdapter extends FragmentStatePagerAdapter {
    private List<Article> stories = null;

    public StoryPagerAdapter(FragmentManager fm, List<Article> s) {
        super(fm);
        stories = s;
    }

    @Override
    public Fragment getItem(int i) {
        StoryPageFragment fragment = new StoryPageFragment();
        Article story = stories.get(i);
        Bundle args = new Bundle();
        args.putParcelable("story", story);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read on every count.
        return stories.size();
    }
}
