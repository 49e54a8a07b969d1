/*
 * Shows a swipe-refreshable, paged list of stories for one category and opens a tapped story.
 * loadStories runs when the tab turns visible with its view in place, or from onCreateView if the
 * hint came first. It starts RefreshTask when online and posts message 1 otherwise. RefreshTask
 * syncs the category off the main thread; if the tab is still visible, displayCachedStories
 * reloads the list from the database, and on failure it posts message 2. Both messages fall back
 * to the database copy. LoadMoreTask appends stories fetched from the current list size, and the
 * refreshing and loadingMore flags keep paging from starting while either load runs.
 */
package com.tallerel.TallerelMobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.BrowserActivity;
import com.tallerel.TallerelMobile.activity.MainActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.activity.StoryViewActivity;
import com.tallerel.TallerelMobile.adapter.PositionCallback;
import com.tallerel.TallerelMobile.ui.section.SectionAdapter;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.DatabaseHandler;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stories of IdConstants.ID_LATEST_NEWS. Swipe-to-refresh re-syncs the category, and
 * scrolling pulls in more pages until the total stored in AppPrefs is reached. Stories load only
 * once the tab is visible to the user.
 */
public class LatestNewsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, PositionCallback {

    private MainActivity activity = null;
    private DatabaseHandler dataStore = null;
    private AppPrefs config = null;

    private SwipeRefreshLayout refreshLayout;
    private TextView noStoriesView;
    private ProgressBar progressBar;
    private ProgressBar loadMoreProgress;

    private SectionAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * True from a swipe until showLoading(false) clears it. While set, showLoading drives the
     * swipe indicator and paging is blocked.
     */
    private boolean refreshing = false;
    /**
     * Set in LoadMoreTask.onPreExecute on the main thread, before the background work begins, so
     * later scroll events cannot start a second page load.
     */
    private boolean loadingMore = false;

    private boolean visible = false;
    /**
     * True only if the tab became visible while the view already existed. When visible is set but
     * this is not, onCreateView starts the load itself.
     */
    private boolean viewReady = false;

    /**
     * Built in onCreate on the main thread, so messages 1 and 2 are handled there and may touch
     * views.
     */
    private Handler handler;
    /**
     * Handed to the adapter in onCreate. displayCachedStories replaces it with a new database list
     * and passes that to the adapter, while LoadMoreTask appends to it in place.
     */
    private List<Article> stories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        activity = (MainActivity) getActivity();
        dataStore = Tallerel.getDatabaseHandler();
        config = Tallerel.getAppPrefs();
        handler = new Handler(new MessageHandler());

        adapter = new SectionAdapter(stories, this);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedState) {
        View root = inflater.inflate(R.layout.swiperefresh_section,
                container, false);

        refreshLayout =
                (SwipeRefreshLayout) root.findViewById(R.id.sectionlayout);
        noStoriesView = (TextView) root.findViewById(R.id.nostories);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        loadMoreProgress = (ProgressBar) root.findViewById(R.id.loadmore);

        layoutManager = new LinearLayoutManager(activity);
        RecyclerView recyclerView =
                (RecyclerView) root.findViewById(R.id.sectionlist);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(activity.getResources()
                .getIntArray(R.array.swiperefresh_scheme));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Runs on every scroll-state change. The test below holds when the laid-out child
                // count plus the first visible position reaches the item count, which means the
                // last item is on screen. Example: 6 children from position 14 of 20 items gives 6
                // + 14 = 20, so another page is requested.
                int firstViewPos = layoutManager.getChildCount();
                int lastViewPos = layoutManager.getItemCount();
                int visibleCount = layoutManager.findFirstVisibleItemPosition();
                long totalStories =
                        config.getStoryTotal(IdConstants.ID_LATEST_NEWS);

                if (firstViewPos + visibleCount >= lastViewPos) {
                    // Paging stops once the list holds the total stored for this category, for
                    // example 40 of 40.
                    if (stories.size() < totalStories) {
                        if (!loadingMore && !refreshing) {
                            boolean connected =
                                    AppUtils.isNetworkAvailable(activity);
                            if (connected) {
                                new LoadMoreTask().execute();
                            }
                            else {
                                AppUtils.showConnectionError((Context) activity);
                            }
                        }
                    }
                }
            }
        });

        // Starts in the loading state, so the spinner shows until the first result or the cache
        // fallback arrives.
        showLoading(true);

        if (visible && !viewReady) {
            loadStories();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's ads follow the fragment's destroy, pause and resume calls.
        adapter.destroyAds();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.pauseAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.resumeAds();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        this.visible = visible;

        if (visible) {

            if(getView() != null) {
                viewReady = true;
                loadStories();
            }
            else {
                viewReady = false;
            }

        }
        else {
            showLoading(true);
        }
    }

    @Override
    public void onRefresh() {

        // Must be set before RefreshTask starts, because fetchStories reads it and showLoading
        // then works the swipe indicator instead of the progress bar.
        refreshing = true;

        if (AppUtils.isNetworkAvailable(activity)) {
            Tallerel.getTracker().sendScreenView("Latest News");
            new RefreshTask().execute();
        }
        else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onPositionChanged(int position) {

        if (stories == null) {
            return;
        }

        boolean valid = position < stories.size();

        if (valid) {
            Article article = stories.get(position);
            String storyId = article.getStoryId();

            if(article.hasRedirectUrl()) {
                // Items with a redirect URL open their link in the in-app browser
                Intent intent = new Intent(activity, BrowserActivity.class);
                intent.setData(Uri.parse(article.getRedirectUrl()));
                startActivity(intent);
            }
            else {
                // Pass a window of up to 10 stories around the tapped one,
                // skipping items with a redirect URL
                int totalCount = stories.size();
                int start = 0;
                int end = 0;

                // The window is centred on the tap where possible. With 20 stories, tapping 8
                // gives start 3 (items 3..12). Tapping 17 gives 17 + 5 = 22 > 20, so start is 10
                // (items 10..19). Tapping 4 keeps start at 0.
                if (totalCount > 10 && position > 5) {
                    if (position + 5 > totalCount) {
                        start = totalCount - 10;
                    }
                    else {
                        start = position - 5;
                    }
                }

                List<Article> storyList = new ArrayList<>();
                int index = 0;

                // index counts only kept stories, so each redirect item before the tapped one
                // shifts it down by one. The tapped story has no redirect URL on this branch, so
                // it is always found.
                if (totalCount > 10) {
                    for (int i = start; i < start + 10 && i < totalCount; i++) {
                        Article temp = stories.get(i);
                        if (temp.hasRedirectUrl()) {
                            continue;
                        }
                        storyList.add(temp);

                        if (storyId.equals(temp.getStoryId())) {
                            index = end;
                        }
                        end += 1;
                    }
                }
                else {
                    for (int i = 0; i < totalCount; i++) {
                        Article temp = stories.get(i);
                        if (temp.hasRedirectUrl()) {
                            continue;
                        }
                        storyList.add(temp);

                        if (storyId.equals(temp.getStoryId())) {
                            index = end;
                        }
                        end += 1;
                    }
                }

                // The extra takes a Parcelable array, so the kept Articles are copied into one
                // element by element.
                Parcelable[] parcs = new Parcelable[storyList.size()];

                for (int i = 0; i < storyList.size(); i++) {
                    parcs[i] = storyList.get(i);
                }

                Intent intent = new Intent(activity, StoryViewActivity.class);
                intent.putExtra("index", index);
                intent.putExtra("catId", IdConstants.ID_LATEST_NEWS);
                intent.putExtra("catid", IdConstants.ID_LATEST_NEWS);
                intent.putExtra("stories", parcs);
                intent.putExtra("ad", activity.getString(R.string.ad_latest_news));
                startActivity(intent);
            }
        }
    }

    private void showLoading (boolean show) {
        // During a swipe only a hide call acts: it stops the swipe indicator and clears
        // refreshing, which unblocks paging. Otherwise the center progress bar follows show. The
        // null checks allow calls before onCreateView, such as from setUserVisibleHint.
        if (refreshing) {
            if (!show && refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                refreshing = false;
            }
        }
        else {
            if (noStoriesView != null && show) {
                noStoriesView.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void loadStories () {
        Tallerel.getTracker().sendScreenView("Latest News");
        Tallerel.getTracker().sendEvent("Reading", "Category Page", "Latest News", 0);
        boolean connected = AppUtils.isNetworkAvailable(activity);
        if (connected) {
            showLoading(true);
            new RefreshTask().execute();
        }
        else {
            handler.sendEmptyMessage(1);
        }
    }

    private void displayCachedStories () {
        showLoading(false);

        // Reads the stored stories whether or not the sync succeeded, so offline or after a
        // failure the last saved copy is shown. The next load-more continues from this list's
        // size.
        stories = dataStore.getCategoryStories(IdConstants.ID_LATEST_NEWS);
        adapter.setItems(stories);

        if (stories.size() == 0) {
            noStoriesView.setVisibility(View.VISIBLE);
        }
        else {
            noStoriesView.setVisibility(View.GONE);
        }

    }

    private class MessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message inputMessage) {
            // 1 means no connection and 2 a failed sync. Both show an error and fall back to the
            // stored stories.
            switch (inputMessage.what) {
                case 1:
                    AppUtils.showConnectionError((Context) activity);
                    displayCachedStories();
                    break;
                case 2:
                    AppUtils.showNetworkError(activity);
                    displayCachedStories();
                    break;
            }
            return true;
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            return fetchStories();
        }

        @Override
        protected void onPostExecute (Boolean status) {
            onStoriesFetched(status);
        }

        protected Boolean fetchStories () {
            // Runs on the background thread; the second argument tells the loader whether a swipe
            // started this sync.
            Boolean status = ContentLoader.syncCategory(
                    Long.valueOf(IdConstants.ID_LATEST_NEWS), refreshing);
            return status;
        }

        protected void onStoriesFetched (Boolean status) {
            // A result that arrives while the tab is hidden is dropped, and the next visible hint
            // starts a new load.
            if (visible) {
                if (status) {
                    displayCachedStories();
                }
                else {
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    private class LoadMoreTask extends AsyncTask<Void, Void, List<Article>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingMore = true;
            loadMoreProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Article> doInBackground(Void... unused) {
            return fetchMore();
        }

        @Override
        protected void onPostExecute (List<Article> list) {
            onResult(list);
        }

        protected List<Article> fetchMore () {
            // The offset is the current list size; for example, 20 loaded stories ask the loader
            // for items starting at 20.
            int start = stories.size();
            List<Article> list =
                    ContentLoader.fetchCategoryStories(
                            Long.valueOf(IdConstants.ID_LATEST_NEWS), start);
            return list;
        }

        protected void onResult (List<Article> list) {

            // Cleared even while hidden, or paging would stay blocked for good.
            loadingMore = false;
            loadMoreProgress.setVisibility(View.GONE);

            if(visible) {

                // A null or empty page adds nothing, so the next scroll to the end asks for the
                // same offset again.
                if (list != null && list.size() > 0) {
                    Tallerel.getTracker().sendScreenView("Latest News");
                    stories.addAll(list);
                    adapter.setItems(stories);
                }

            }

        }
    }

}
