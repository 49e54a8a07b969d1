/*
 * Shows a swipe-refreshable list of X stories and opens a tapped one. loadStories runs when the
 * tab is visible with its view ready and starts RefreshTask. When the tab is visible, a successful
 * syncXStories result makes displayCachedStories reload from the database and resets page to 2;
 * messages 1 and 2 fall back to the stored list. LoadMoreTask requests the current page and
 * advances it only after a non-empty result. page, stories and the loadingMore and refreshing
 * flags are shared by the scroll listener and both tasks, and no stored total limits paging.
 */
package com.tallerel.TallerelMobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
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
import com.tallerel.TallerelMobile.activity.MainActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.activity.StoryViewActivity;
import com.tallerel.TallerelMobile.activity.SubmitActivity;
import com.tallerel.TallerelMobile.adapter.BaseSectionAdapter;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.DatabaseHandler;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stories of category IdConstants.ID_X_STORIES, with paging by page number rather than
 * offset. The floating button in the activity opens SubmitActivity.
 */
public class XStoriesFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
        BaseSectionAdapter.BaseViewHolder.OnItemClickListener {

    private static final String TAG = LatestNewsFragment.class.getSimpleName();

    private MainActivity activity = null;
    private DatabaseHandler dataStore = null;
    private AppPrefs config = null;

    private SwipeRefreshLayout refreshLayout;
    private TextView noStoriesView;
    private ProgressBar progressBar;
    private ProgressBar loadMoreProgress;

    /**
     * Item taps arrive through onItemClick, since onCreate registers this fragment as the
     * listener.
     */
    private BaseSectionAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set only by onRefresh. showLoading reads it to drive the swipe indicator, and fetchStories
     * passes it to syncXStories.
     */
    private boolean refreshing = false;
    /**
     * Raised on the main thread before LoadMoreTask's background step, so scroll events during a
     * fetch cannot start another.
     */
    private boolean loadingMore = false;

    private boolean visible = false;
    /**
     * Marks that the tab turned visible after the view existed. When visible is set but this is
     * not, onCreateView starts the load itself.
     */
    private boolean viewReady = false;

    private Handler handler;
    /**
     * Given to the adapter in onCreate. A refresh swaps in a new database list, while paging
     * appends to it in place.
     */
    private List<Article> stories = new ArrayList<>();
    /**
     * Page for the next load-more. A successful refresh sets it to 2, and each non-empty page
     * moves it on by one.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        activity = (MainActivity) getActivity();
        dataStore = Tallerel.getDatabaseHandler();
        config = Tallerel.getAppPrefs();
        handler = new Handler(new MessageHandler());

        adapter = new BaseSectionAdapter(activity, stories);
        adapter.setItemListener(this);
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

                int firstViewPos = layoutManager.getChildCount();
                int lastViewPos = layoutManager.getItemCount();
                int visibleCount = layoutManager.findFirstVisibleItemPosition();

                // True once the last item is on screen: child count plus first visible position
                // reaches the item count, for example 5 + 15 >= 20. There is no total check, so
                // each such scroll while online and idle asks for the current page.
                if (firstViewPos + visibleCount >= lastViewPos) {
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
        });

        // The button is in the activity's layout, not this fragment's view, so the activity's
        // content must already contain write_x_fab. Otherwise findViewById returns null and the
        // next call throws. Each new view binds the listener again.
        FloatingActionButton writeXFab = (FloatingActionButton) activity.findViewById(R.id.write_x_fab);
        writeXFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent writeXIntent = new Intent(activity, SubmitActivity.class);
                startActivity(writeXIntent);
            }
        });

        // The spinner stays until the first load or the cache fallback ends it.
        showLoading(true);

        if (visible && !viewReady) {
            loadStories();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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

        // Set before the task starts, so fetchStories passes it and showLoading works the swipe
        // indicator. The offline path clears it too, through displayCachedStories.
        refreshing = true;

        if (AppUtils.isNetworkAvailable(activity)) {
            Tallerel.getTracker().sendScreenView("Latest X Stories");
            new RefreshTask().execute();
        }
        else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        if (stories == null) {
            return;
        }

        boolean valid = position < stories.size();

        if (valid) {
            Article article = stories.get(position);
            String storyId = article.getStoryId();

            // Pass a window of up to 10 stories around the tapped one,
            // skipping items with a redirect URL
            int totalCount = stories.size();
            int start = 0;
            int end = 0;

            // With 30 stories, tapping 12 gives start 7 (items 7..16). Tapping 27 gives 27 + 5 =
            // 32 > 30, so start is 20 (items 20..29). Tapping 5 or lower keeps start at 0.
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

            // Redirect items are dropped, so the window can hold fewer than 10. If item 9 of
            // window 7..16 has a redirect URL, tapping 12 yields index 4 instead of 5.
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

            // StoryViewActivity receives the window as a Parcelable array, along with the tapped
            // story's index within it.
            Parcelable[] parcs = new Parcelable[storyList.size()];

            for (int i = 0; i < storyList.size(); i++) {
                parcs[i] = storyList.get(i);
            }

            Intent intent = new Intent(activity, StoryViewActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("catId", IdConstants.ID_X_STORIES);
            intent.putExtra("stories", parcs);
            intent.putExtra("ad", activity.getString(R.string.ad_default));
            startActivity(intent);
        }
    }

    private void showLoading (boolean show) {
        // During a swipe only a hide call acts, stopping the indicator and clearing refreshing so
        // paging can resume. Otherwise the center bar follows show. The null checks cover calls
        // made before the view exists.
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
        Tallerel.getTracker().sendScreenView("Latest X Stories");
        Tallerel.getTracker().sendEvent("Reading", "Category Page", "Latest X Stories", 0);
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

        // Reads the ID_X_STORIES category from the database after syncXStories has run.
        stories = dataStore.getCategoryStories(IdConstants.ID_X_STORIES);
        adapter.setItems(stories);
        // Forces a full rebind after the list reference is swapped.
        adapter.notifyDataSetChanged();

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
            // 1 is no connection and 2 a failed sync; either way the stored list is shown.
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
            // Runs off the main thread. Unlike a category sync it takes no id, only whether a
            // swipe started it.
            Boolean status = ContentLoader.syncXStories(refreshing);
            return status;
        }

        protected void onStoriesFetched (Boolean status) {
            // When the tab is hidden the result is dropped and page is not reset.
            if (visible) {
                if (status) {
                    displayCachedStories();
                    // The list now holds page 1, so loading more asks for page 2.
                    page = 2;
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
            // page is read here on the background thread and advanced only in onResult. After a
            // refresh this asks for page 2, then page 3 after a non-empty reply.
            List<Article> list =
                    ContentLoader.fetchStoryList(page);
            return list;
        }

        protected void onResult (List<Article> list) {

            // Cleared even while hidden, or paging would stay blocked for good.
            loadingMore = false;
            loadMoreProgress.setVisibility(View.GONE);

            if(visible) {

                // A null or empty reply leaves page as it was, so the next scroll requests the
                // same page. A reply that arrives while the tab is hidden is also dropped without
                // advancing page.
                if (list != null && list.size() > 0) {
                    Tallerel.getTracker().sendScreenView("Latest X Stories");
                    stories.addAll(list);
                    adapter.setItems(stories);
                    adapter.notifyDataSetChanged();
                    page++;
                }

            }

        }
    }

}
