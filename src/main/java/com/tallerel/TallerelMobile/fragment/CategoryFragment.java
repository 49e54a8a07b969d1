/*
 * Shows one news category as a swipe-to-refresh story list, opens a tapped story and loads further
 * pages as the user scrolls to the end. onCreate takes the shared database, preferences, message
 * handler and adapter, which onCreateView relies on when it wires the views and reads the fragment
 * arguments. A background sync (LoadStoriesTask) or a handler message then ends in updateStories,
 * which rereads the category from the database. The stories list and the refreshing and
 * loadingMore flags are shared across the UI callbacks and the tasks, and the flags stop loads
 * from overlapping.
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
import com.tallerel.TallerelMobile.adapter.BaseSectionAdapter;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.DatabaseHandler;
import com.tallerel.TallerelMobile.model.Article;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseSectionAdapter.BaseViewHolder.OnItemClickListener {

    private MainActivity activity = null;
    private DatabaseHandler storyStore = null;
    private AppPrefs categoryStore;
    private SwipeRefreshLayout refreshLayout;
    private TextView noStoriesView;
    private ProgressBar progressBar;
    private ProgressBar loadMoreBar;
    private BaseSectionAdapter adapter;
    /**
     * Replaced wholesale by updateStories and appended to by LoadMoreTask; the adapter is handed
     * the list again after each change.
     */
    private List<Article> stories = new ArrayList<Article>();
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Stays 0 unless the arguments carry "catId"; onCreateView only starts a load when this is
     * above 0 and the title is non-empty.
     */
    private long categoryId = 0;
    private String title = "";
    private String adUnitId;
    /**
     * True while a swipe refresh is in progress; passed to the sync call, and blocks load-more
     * while set.
     */
    private boolean refreshing = false;
    /**
     * Set before a LoadMoreTask starts and cleared when it finishes, so repeated scroll events
     * start at most one page load at a time.
     */
    private boolean loadingMore = false;
    private Handler handler;

    /**
     * Reached after a successful sync and also after either error message, so the list always
     * falls back to what the local store holds. It hides the swipe indicator during a refresh,
     * otherwise the initial progress bar.
     */
    private void updateStories() {
        recyclerView.setVisibility(View.VISIBLE);
        if (refreshing) {
            refreshLayout.setRefreshing(false);
            refreshing = false;
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // Rebuilds the list from the store, so the result replaces any pages appended in memory by
        // LoadMoreTask.
        stories = storyStore.getCategoryStories(categoryId);
        adapter.setItems(stories);
        adapter.notifyDataSetChanged();
        if (stories.size() == 0) {
            noStoriesView.setVisibility(View.VISIBLE);
        } else {
            noStoriesView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps at positions past the end of the story list are ignored.
        if (position < stories.size()) {
            int start = 0;
            int index = 0;
            Intent intent;
            Article a = stories.get(position);
            String id = a.getStoryId();
            // Stories with a redirect URL open in BrowserActivity with that URL as the intent
            // data, not in the story pager.
            if (a.hasRedirectUrl()) {
                intent = new Intent(activity, BrowserActivity.class);
                intent.setData(Uri.parse(a.getRedirectUrl()));
            } else {
                // Pass a window of up to 10 stories around the tapped one
                int listSize = stories.size();
                // With 30 stories, a tap at 12 gives start 7 (stories 7 to 16), and a tap at 27
                // exceeds the end, so start is 20 (stories 20 to 29). Taps at 5 or less keep start
                // 0.
                if (listSize > 10 && position > 5) {
                    if (position + 5 > listSize) {
                        start = listSize - 10;
                    } else {
                        start = position - 5;
                    }
                }
                List<Article> list = new ArrayList<Article>();
                if (listSize > 10) {
                    // Redirect stories inside the window are skipped, so fewer than 10 may be
                    // sent. j counts only added stories, so index is the tapped story's position
                    // in the sent list; if story 8 is a redirect and 10 is tapped with start 7,
                    // index is 2.
                    for (int i = start, j = 0; i < start + 10; i++) {
                        if (i < listSize) {
                            Article article = stories.get(i);
                            if (!article.hasRedirectUrl()) {
                                list.add(article);
                                if (id.equals(article.getStoryId())) {
                                    index = j;
                                }
                                j++;
                            }
                        }
                    }
                } else {
                    for (int i = 0, j = 0; i < listSize; i++) {
                        Article article = stories.get(i);
                        if (!article.hasRedirectUrl()) {
                            list.add(article);
                            if (id.equals(article.getStoryId())) {
                                index = j;
                            }
                            j++;
                        }
                    }
                }
                // The list is copied into a Parcelable array for the "stories" extra, which the
                // pager reads with the index, category, title, ad unit and "section" mode.
                Parcelable[] items = new Parcelable[list.size()];
                for (int k = 0; k < list.size(); k++) {
                    items[k] = list.get(k);
                }
                intent = new Intent(activity, StoryViewActivity.class);
                intent.putExtra("index", index);
                intent.putExtra("catId", categoryId);
                intent.putExtra("stories", items);
                intent.putExtra("title", title);
                intent.putExtra("ad", adUnitId);
                intent.putExtra("mode", "section");
            }
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Set before the task starts: syncCategory reads this flag, and updateStories uses it to
        // stop the swipe indicator. The offline path also goes through updateStories, which clears
        // it.
        refreshing = true;
        // Offline, message 1 shows a connection error and then runs updateStories, which also
        // clears refreshing and stops the swipe indicator.
        if (AppUtils.isNetworkAvailable(activity)) {
            Tallerel.getTracker().sendScreenView("Category page + " + title);
            new LoadStoriesTask().execute();
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Default ad unit, which an "ad" argument replaces in onCreateView.
        adUnitId = activity.getString(R.string.ad_default_2);
        storyStore = Tallerel.getDatabaseHandler();
        categoryStore = Tallerel.getAppPrefs();
        // The callback runs on this thread's looper, so messages sent from here update views
        // safely.
        handler = new Handler(new MessageCallback());
        adapter = new BaseSectionAdapter(activity, stories);
        adapter.setItemListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.swiperefresh_section, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.sectionlayout);
        noStoriesView = (TextView) root.findViewById(R.id.nostories);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        loadMoreBar = (ProgressBar) root.findViewById(R.id.loadmore);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView = (RecyclerView) root.findViewById(R.id.sectionlist);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(activity.getResources().getIntArray(R.array.swiperefresh_scheme));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // lastVisible holds the first visible position, so the sum reaches the item count at the
        // bottom: 5 children from position 15 of 20 gives 20. The page total kept in preferences
        // stops loading once all stories are held.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                int visibleItems = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findFirstVisibleItemPosition();
                long total = categoryStore.getStoryTotal(categoryId);
                if ((visibleItems + lastVisible >= itemCount) && stories.size() < total && !loadingMore && !refreshing) {
                    loadingMore = true;
                    if (AppUtils.isNetworkAvailable(activity)) {
                        new LoadMoreTask().execute();
                    } else {
                        // The flag is reset at once when offline, so a later scroll can try again.
                        loadingMore = false;
                        AppUtils.showConnectionError((Context) activity);
                    }
                }
            }
        });
        // Missing arguments, or a missing id or title, send message 2, showing a network error and
        // whatever the store holds for category 0.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("catId")) {
                categoryId = args.getLong("catId");
            }
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("ad")) {
                adUnitId = args.getString("ad");
            }
            if (adUnitId != null && adUnitId.length() > 0) {
                adapter.setAdId(adUnitId);
            }

            if (categoryId > 0 && title.length() > 0) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    // Only the first load shows the centre progress bar; refreshes use the swipe
                    // indicator instead.
                    progressBar.setVisibility(View.VISIBLE);
                    new LoadStoriesTask().execute();
                } else {
                    handler.sendEmptyMessage(1);
                }
            } else {
                handler.sendEmptyMessage(2);
            }
        } else {
            handler.sendEmptyMessage(2);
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
    public void onStart(){
        super.onStart();
        Tallerel.getTracker().sendScreenView("Category page + " + title);
        Tallerel.getTracker().sendEvent("Reading","Category Page",title,0L);
    }

    /**
     * Syncs the category on a background thread; on failure it sends message 2, so the stored
     * stories are still shown after the error.
     */
    private class LoadStoriesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return ContentLoader.syncCategory(Long.valueOf(categoryId), refreshing);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                updateStories();
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Fetches the next page from the server, using the count of stories already held as the
     * offset.
     */
    private class LoadMoreTask extends AsyncTask<Void, Void, List<Article>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingMore = true;
            loadMoreBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Article> doInBackground(Void... voids) {
            // With 20 stories held, the request starts at offset 20.
            int offset = stories.size();
            return ContentLoader.fetchCategoryStories(Long.valueOf(categoryId), offset);
        }

        @Override
        protected void onPostExecute(List<Article> result) {
            // Cleared whatever the result, so a failed or empty page does not block later scroll
            // loads.
            loadingMore = false;
            loadMoreBar.setVisibility(View.GONE);
            // A null or empty page leaves the list unchanged apart from hiding the footer bar.
            if (result != null && result.size() > 0) {

                Tallerel.getTracker().sendScreenView("Category page + " + title);

                stories.addAll(result);
                adapter.setItems(stories);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Message 1 means no connection and 2 means a failed or impossible load; both show their error
     * and then updateStories. Any other code is consumed without effect.
     */
    private class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AppUtils.showConnectionError((Context) activity);
                    break;
                case 2:
                    AppUtils.showNetworkError(activity);
                    break;
                default:
                    return true;
            }
            updateStories();
            return true;
        }
    }
}
