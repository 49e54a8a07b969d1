package com.tallerel.TallerelMobile.adapter;

import android.os.Bundle;
import android.support.v4.b.ab;
import android.support.v4.b.q;
import android.support.v4.b.v;

import com.tallerel.TallerelMobile.fragment.StoryPageFragment;
import com.tallerel.TallerelMobile.model.Article;

import java.util.List;

public class StoryPagerAdapter extends ab {
    private List<Article> stories = null;

    public StoryPagerAdapter(v fm, List<Article> s) {
        super(fm);
        stories = s;
    }

    /**
     * Each call builds a new StoryPageFragment with its Article stored under the "story" key. i
     * must be a valid index into stories.
     */
    @Override
    public q a(int i) {
        StoryPageFragment fragment = new StoryPageFragment();
        Article story = stories.get(i);
        Bundle args = new Bundle();
        args.putParcelable("story", story);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int b() {
        // The list is not copied, so its current size is returned.
        return stories.size();
    }
}
