/*
 * Shows a list of top stories that a background sync fetches and that are then read back from a
 * local cache. A load starts when the fragment becomes visible, either from setUserVisibleHint
 * once the view exists or from onCreateView when visibility came first, and again on each swipe
 * refresh. A network check chooses between running SectionLoadTask and posting a connection-error
 * message, and the task's result either shows the cached stories or posts a network-error message.
 * Both error paths end in showStories, so whatever is cached appears after the error.
 */
package com.tallerel.TallerelMobile.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tallerel.TallerelMobile.adapter.StoryListAdapter;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.DatabaseHandler;

import java.util.List;

public class SectionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StoryListAdapter.OnStoryClickListener
{
	
	private static final int MESSAGE_CONNECTION_ERROR = 1;
	private static final int MESSAGE_NETWORK_ERROR = 2;
	
	private MainActivity activity = null;
	private SwipeRefreshLayout refreshLayout;
	private StoryListAdapter adapter;
	private DatabaseHandler storyRepository = null;
	private List<Article> stories = null;
	private TextView noStoriesView;
	private ProgressBar progressBar;
	private Resources resources;
	private Handler handler;
	private int storyIndex = 0;

	/**
	 * True from a swipe refresh until setLoadingState(false) ends it. While it is true, the swipe
	 * spinner takes the place of the progress bar, and the flag is also passed to the sync call.
	 */
	private boolean refreshRequested = false;

	/**
	 * Indicates whether the view of the fragment is visible to the user.
	 */
	private boolean userVisible = false;

	/**
	 * Indicates whether loading was already started when the fragment became
	 * visible with its view in place.
	 */
	private boolean viewReady = false;

	/////////////////
	// Private Methods

	private void setLoadingState (boolean status)
	{
		// During a swipe refresh only a false status has an effect: it stops the spinner and
		// clears the flag. A true status is ignored because the layout already shows its own
		// spinner.
		if (refreshRequested)
		{
			if (!status && refreshLayout!=null)
			{
				refreshLayout.setRefreshing(false);
				refreshRequested = false;
			}
		}
		else
		{
			// Otherwise the progress bar follows the status, and starting a load also hides the
			// empty-list text so it is not shown over the progress bar.
			if (noStoriesView!=null && status)
			{
				noStoriesView.setVisibility(View.GONE);
			}
			if (progressBar!=null) progressBar.setVisibility(status ? View.VISIBLE : View.GONE);
		}
	}

	private void loadStories ()
	{
		Tallerel.getTracker().sendScreenView("Top Stories");
		Tallerel.getTracker().sendEvent("Reading", "Category Page", "Top Stories", 0L);
		
		// When offline no task runs, and the posted message later shows the error and then
		// whatever is already cached.
		if (AppUtils.isNetworkAvailable(activity)) new SectionLoadTask().execute();
		else handler.sendEmptyMessage(MESSAGE_CONNECTION_ERROR);
	}

	private void showStories ()
	{
		setLoadingState(false);

		// The list is read back from the cache rather than taken from the task's result, so the
		// same path serves a fresh sync and both error fallbacks.
		stories = storyRepository.getCacheStories();
		adapter.setStories(stories);
		adapter.notifyDataSetChanged();
		if (stories.size()==0) noStoriesView.setVisibility(View.VISIBLE);
		else noStoriesView.setVisibility(View.GONE);
	}

	//////////////////////////////////////////////////
	// Implementation of OnStoryClickListener Members

	@Override
	public void onStoryClick(int position)
	{
		Intent intent = new Intent(activity, StoryViewActivity.class);
		// The viewer gets the list position, the category under both key spellings "catId" and
		// "catid", and "section" as the mode.
		intent.putExtra("index", position);
		intent.putExtra("catId", IdConstants.ID_TOP_STORIES);
		intent.putExtra("catid", IdConstants.ID_TOP_STORIES);
		intent.putExtra("title", getActivity().getString(R.string.top_stories));
		intent.putExtra("mode", "section");
		startActivity(intent);
	}
	
	////////////////////////////////////
    // Implementations: Refresh Layout

    @Override
	public void onRefresh() {

    	Tallerel.getTracker().sendScreenView("Top Stories");

		// Set before the task starts, so onPreExecute leaves the progress bar alone and the sync
		// call sees that a refresh was asked for.
		refreshRequested = true;

    	if (AppUtils.isNetworkAvailable(activity)) new SectionLoadTask().execute();
    	else handler.sendEmptyMessage(MESSAGE_CONNECTION_ERROR);

	}
    
    ///////////////////////////
    // Implementations: Fragment
    
	@Override
	public void onCreate(Bundle savedInstance) {
		
		super.onCreate(savedInstance);
		
		activity = (MainActivity)getActivity();
		resources = activity.getResources();
		storyRepository = Tallerel.getDatabaseHandler();
		// The Handler uses the looper of the thread running onCreate, which is the main thread, so
		// posted errors and showStories run only after the current call returns.
		handler = new Handler (new SectionMessageCallback());
		adapter = new StoryListAdapter(stories, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
	{
		View view = inflater.inflate(R.layout.swiperefresh_section, container, false);
		
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sectionlayout);
		noStoriesView = (TextView) view.findViewById(R.id.nostories);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		RecyclerView list = (RecyclerView) view.findViewById(R.id.sectionlist);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(resources.getIntArray(R.array.swiperefresh_scheme));
		list.setLayoutManager(layoutManager);
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				// Parallax effect on the thumbnail of the first item
				View topView = recyclerView.getChildAt(0);
				if (topView!=null && recyclerView.getChildAdapterPosition(topView)==0)
				{
					View headerView = topView.findViewById(R.id.thumbnail);
					if (headerView!=null)
					{
						// Moves the thumbnail down by half the distance scrolled off, so it
						// scrolls at half speed; with a top of -101, the integer division gives
						// 101 / 2 = 50 pixels.
						headerView.setTranslationY(-topView.getTop() / 2);
					}
				}
			}

		});

		/*
		 * The fragment may have become visible before its view was created;
		 * in that case the stories are loaded here.
		 */
		if (userVisible && !viewReady)
		{
			// viewReady stays true once setUserVisibleHint has started a load with a view in
			// place, and in that case this call skips loading.
			setLoadingState(true);
			loadStories ();
		}

		return view;
	}

	@Override
	public void setUserVisibleHint (boolean visible)
	{
		super.setUserVisibleHint(visible);
		userVisible = visible;

		if (userVisible)
		{
			if (getView()!=null)
			{
				// Visible and view is ready
				viewReady = true;
				setLoadingState(true);
				loadStories();
			}
			else
				// Visible but no view available
				viewReady = false;
		}
		else
		{
			// Leaving view turns the progress bar back on, unless a swipe refresh is pending, so
			// the page shows loading until the next visible load reaches showStories.
			setLoadingState(true);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	///////////////////
	// Custom Classes

	private class SectionLoadTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return fetchStories();
		}

		@Override
		protected void onPostExecute(Boolean status)
		{
			onStoriesLoaded(status);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			setLoadingState(true);
		}

		protected Boolean fetchStories(Void... params)
		{
			return ContentLoader.syncFrontPage(refreshRequested);
		}

		protected void onStoriesLoaded(Boolean status)
		{
			// If the user has moved away by the time the sync finishes, nothing is updated and the
			// loading state stays as it was.
			if (userVisible)
			{
				if (status) showStories();
				else handler.sendEmptyMessage(MESSAGE_NETWORK_ERROR);
			}
		}

	}

	private class SectionMessageCallback implements Handler.Callback
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_CONNECTION_ERROR:
				AppUtils.showConnectionError(activity);
				break;
			case MESSAGE_NETWORK_ERROR:
				AppUtils.showNetworkError(activity);
				break;
			default:
				return true;
			}

			// After either error the cached stories are shown, and this also ends the loading
			// state.
			showStories();

			return true;
		}
		
	}

}
