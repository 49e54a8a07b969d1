/*
 * Shows the mood navigator stories under a banner that names the top mood, and loads them only
 * once the page is visible to the user. A load starts from setUserVisibleHint, from onCreateView
 * when the page became visible before its view existed, or from a swipe. Each path checks the
 * network, syncs through ContentLoader in LoadMoodsTask, and then rebuilds the list from
 * DatabaseHandler in refreshContent. With no network, or when the sync fails, the handler shows an
 * error and still calls refreshContent, so the stored stories are shown. The refreshing flag is
 * set by a swipe and cleared in setLoading; it picks between the swipe spinner and the progress
 * bar and is passed to the sync.
 */
package com.tallerel.TallerelMobile.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.tallerel.TallerelMobile.adapter.PositionCallback;
import com.tallerel.TallerelMobile.ui.mood.MoodAdapter;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.DatabaseHandler;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.types.FeedSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MoodNavigatorFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PositionCallback {
	private final String TAG = MoodNavigatorFragment.class.getSimpleName();

	private MainActivity activity = null;
	private DatabaseHandler moodStore = null;
	private AppPrefs moodSummary = null;
	/**
	 * refreshContent replaces this list rather than filling it, and hands each new list to the
	 * adapter.
	 */
	private List<Article> stories = new ArrayList<Article>();
	private MoodAdapter adapter = null;
	private Handler handler = null;
	/**
	 * True from a swipe until setLoading(false) stops the swipe spinner. setLoading reads it, and
	 * so does the background sync.
	 */
	private boolean refreshing = false;
	/**
	 * Holds the last value given to setUserVisibleHint. onCreateView loads when this is true and
	 * loaded is false.
	 */
	private boolean visible = false;
	private boolean loaded = false;
	private TextView topMoodView = null;
	private TextView emptyView = null;
	private ProgressBar progressBar = null;
	private SwipeRefreshLayout swipeRefresh = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		moodStore = Tallerel.getDatabaseHandler();
		moodSummary = Tallerel.getAppPrefs();
		handler = new Handler(new MessageCallback());
		adapter = new MoodAdapter(stories, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.moodnavigator, container, false);
		topMoodView = (TextView) v.findViewById(R.id.txtTopMoodToday);
		swipeRefresh = (SwipeRefreshLayout)v.findViewById(R.id.sectionlayout);
		emptyView = (TextView)v.findViewById(R.id.nostories);
		progressBar = (ProgressBar)v.findViewById(R.id.progress);
		RecyclerView sectionList = (RecyclerView)v.findViewById(R.id.sectionlist);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeColors(activity.getResources().getIntArray(R.array.swiperefresh_scheme));
		sectionList.setLayoutManager(new LinearLayoutManager(activity));
		sectionList.setAdapter(adapter);
		// The progress bar shows from the start until the first load ends.
		setLoading(true);

		// Covers the page turning visible before its view was built, when setUserVisibleHint could
		// not start the load.
		if (visible && !loaded) {
			loadMoods();
		}

		return v;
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visible = isVisibleToUser;

		if (isVisibleToUser) {
			// Before onCreateView the views are still null, so the load waits. loaded stays false
			// so that onCreateView starts it.
			if (getView() != null) {
				loaded = true;
				loadMoods();
			}
			else {
				loaded = false;
			}
		}
		else {
			// Shows the progress bar again while the page is hidden, so the next visit starts with
			// it, unless a swipe refresh is running.
			setLoading(true);
		}
	}

	/**
	 * During a swipe refresh only the end of loading matters: it stops the swipe spinner and
	 * clears refreshing, leaving the progress bar alone. Otherwise the progress bar follows
	 * isLoading, and the empty message is hidden when loading starts. If swipeRefresh is null,
	 * refreshing stays set.
	 */
	private void setLoading(boolean isLoading) {
		if (refreshing) {
			if (!isLoading) {
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(false);
					refreshing = false;
				}
			}
		}
		else {
			if (isLoading) {
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			}

			if (progressBar != null) {
				progressBar.setVisibility((isLoading ? View.VISIBLE : View.GONE));
			}
		}
	}

	private void loadMoods() {
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any shown notification for the mood section, using the section value as the
		// notification id.
		notificationManager.cancel(FeedSection.MOOD.getValue());
		Tallerel.getTracker().sendScreenView("Mood Navigator");
		Tallerel.getTracker().sendEvent("Reading", "Category Page", "Mood Navigator", 0L);

		if (AppUtils.isNetworkAvailable(activity)) {
			LoadMoodsTask loadTask = new LoadMoodsTask();
			loadTask.execute();
		}
		else {
			// Message 1 shows a connection error and then the stored stories.
			handler.sendEmptyMessage(1);
		}
	}

	private void refreshContent() {
		// Runs first so that both the success path and the error paths end the loading indicator.
		setLoading(false);
		stories = moodStore.getMoodNavigatorStories();
		adapter.setItems(stories);

		// When there are stories, the banner and the date range are filled in. When there are
		// none, only the empty message is shown.
		if (stories.size() > 0) {
			updateTopMood();
			emptyView.setVisibility(View.GONE);
			adapter.setTopMoodDates(moodSummary.getFormattedTopMoodStartDate(), moodSummary.getFormattedTopMoodEndDate());
		}
		else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void updateTopMood() {
		topMoodView.setVisibility(View.VISIBLE);
		// An empty stored mood falls back to "divided".
		String mood = moodSummary.getTopMood();

		if (mood.length() == 0) {
			mood = "divided";
		}

		String moodText;

		// There are three cases, each compared ignoring case against string resources. The divided
		// label gives the divided text, and the don't-care label gives its own text. Any other
		// mood is appended in upper case, so "happy" gives the not-dont-care text, a space and
		// "HAPPY".
		if (mood.equalsIgnoreCase(activity.getString(R.string.mood_divided_label))) {
			moodText = activity.getString(R.string.mood_people_divided);
		}
		else if (!mood.equalsIgnoreCase(activity.getString(R.string.mood_dont_care_label))) {
			moodText = activity.getString(R.string.mood_not_dont_care) + " " + mood.toUpperCase(Locale.getDefault());
		}
		else {
			moodText = activity.getString(R.string.mood_dont_care);
		}

		topMoodView.setText(moodText);
		// The colour comes from the mood after the empty fallback has been applied.
		topMoodView.setBackgroundColor(ContextCompat.getColor(activity, AppUtils.moodColor(mood)));
	}

	@Override
	public void onRefresh() {
		// Set before the task starts, so onPreExecute keeps the progress bar hidden and the sync
		// is told this is a refresh.
		refreshing = true;

		if (AppUtils.isNetworkAvailable(activity)) {
			Tallerel.getTracker().sendScreenView("Mood Navigator");
			LoadMoodsTask loadTask = new LoadMoodsTask();
			loadTask.execute();
		}
		else {
			handler.sendEmptyMessage(1);
		}
	}
	
    @Override
    public void onPositionChanged(int position) {
        // Opens the story viewer at the tapped index within the mood navigator category.
        Intent storyIntent = new Intent(activity, StoryViewActivity.class);
        storyIntent.putExtra("index", position);
        storyIntent.putExtra("catId", IdConstants.ID_MOOD_NAVIGATOR);
        storyIntent.putExtra("catid", IdConstants.ID_MOOD_NAVIGATOR);
        storyIntent.putExtra("ad", activity.getString(R.string.ad_mood_nav));
        storyIntent.putExtra("title", getActivity().getString(R.string.mood_navigator));
        startActivity(storyIntent);
    }

	// Message 1: no connection, message 2: loading failed
	private class MessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					AppUtils.showConnectionError(activity);
					refreshContent();
					return true;
				case 2:
					AppUtils.showNetworkError(activity);
					refreshContent();
					return true;
			}

			// Any other message code is consumed without action.
			return true;
		}
	}

	private class LoadMoodsTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread, so the views can be touched here.
			setLoading(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Reads refreshing on the worker thread. The result says whether the sync succeeded.
			return ContentLoader.syncMoodNavigator(refreshing);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		private void handleResult(Boolean result) {
			// On success the list is rebuilt from the database. On failure, message 2 shows a
			// network error and then the stored stories.
			if (result) {
				refreshContent();
			}
			else {
				handler.sendEmptyMessage(2);
			}
		}
	}
}
