/*
 * Pages through a list of stories with a ViewPager whose pages come from StoryPagerAdapter. The
 * list comes from a database query for the top-stories, favorites and mood-navigator category ids,
 * or otherwise from the "stories" argument array. The starting page comes from "index". On
 * creation, when the list is non-empty, and again on each page selection, the activity is told
 * which story is showing, together with the category id.
 */
package com.tallerel.TallerelMobile.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.activity.StoryViewActivity;
import com.tallerel.TallerelMobile.adapter.StoryPagerAdapter;
import com.tallerel.TallerelMobile.database.DatabaseHandler;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.model.Article;

import java.util.ArrayList;
import java.util.List;

public class StoryPagerFragment extends Fragment {
    
    private static final String logTag = "n";
    
    private StoryViewActivity activity;
    private long categoryId;
    /**
     * Replaced in onCreateView and read by the page listener, which indexes into it.
     */
    private List<Article>stories = new ArrayList<Article>();
    private int index = 0;
    private DatabaseHandler storyManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.e(logTag, "onCreate");
        
        activity = (StoryViewActivity) getActivity();
        
        storyManager = Tallerel.getDatabaseHandler();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(logTag, "onCreateView");
        
        View v = inflater.inflate(R.layout.storyviewlistfragment, container, false);
        
        ViewPager viewpager = (ViewPager) v.findViewById(R.id.storyviewpager);
        
        Bundle args = getArguments();
        // A missing "catId" gives 0; the list is then built from the "stories" argument unless 0
        // equals one of the special ids.
        categoryId = args.getLong("catId", 0L);
        index = args.getInt("index", 0);
        
        if (categoryId == IdConstants.ID_TOP_STORIES) {
            stories = storyManager.getCacheStories();
        } else if (categoryId == IdConstants.ID_FAVORITES) {
            stories = storyManager.getFavorites();
        } else if (categoryId == IdConstants.ID_MOOD_NAVIGATOR) {
            stories = storyManager.getMoodNavigatorStories();
        } else {
            stories = new ArrayList<Article>();
            if (args.containsKey("stories")) {
                // Every element must be an Article, or the cast throws. A missing or null array
                // leaves the pager empty.
                Parcelable[] ids = args.getParcelableArray("stories");
                if (ids != null) {
                    for (Parcelable parcelable : ids) {
                        Article story = (Article) parcelable;
                        stories.add(story);
                    }
                }
            }
        }
        
        FragmentManager fragmentManager = getChildFragmentManager();
        StoryPagerAdapter adapter = new StoryPagerAdapter(fragmentManager, stories);
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new StoryPageChangeListener());
        
        viewpager.setCurrentItem(index);
        
        // A non-empty list needs index below its size, or get throws. An empty list skips
        // showStory, but showLoading(false) still runs.
        if (stories.size() > 0) {
            Article story = stories.get(index);
            activity.showStory(story, categoryId);
        }
        
        activity.showLoading(false);
        
        return v;
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    private class StoryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        
        @Override
        public void onPageSelected(int position) {
            index = position;
            Article story = stories.get(index);
            // A null entry in the list is skipped; index still moves to the new position.
            if (story != null) {
                activity.showStory(story, categoryId);
            }
        }
    }
}
