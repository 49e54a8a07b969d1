/*
 * Shows a splash screen with a progress bar while it prepares app state, then prefetches every
 * menu section before moving on. On creation it resets state after an app upgrade, starts the
 * registration services, restores the session, sets push settings and schedules jobs; the version
 * check runs before the registration checks, so those checks read the store as the upgrade left
 * it. A delayed Runnable on a Handler starts the prefetch, which either runs a background
 * PrefetchTask per section or, without network, counts the section as done at once. Each finished
 * section raises loadedCount, and updateProgress opens the walkthrough, story or main screen once
 * every section is counted.
 */
package com.tallerel.TallerelMobile.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.model.NamedTime;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.AuthManager;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.database.MenuManager;
import com.tallerel.TallerelMobile.database.PushSettings;
import com.tallerel.TallerelMobile.service.TallerelIIDService;
import com.tallerel.TallerelMobile.service.XClientHashGenerator;

public class SplashActivity
    extends Activity
{

	// ===========================================================
    // Fields
    // ===========================================================
	
	private Context context;
	private Activity activity;
	
    private MenuManager categoryRepository;
    private AuthManager session;
    private AppPrefs preferences;
    
    private ProgressBar progressBar;
    /**
     * Number of sections the splash waits for; updateProgress leaves the screen when loadedCount
     * reaches it.
     */
    private int categoryCount;
    /**
     * Raised both in the prefetch loop and in onPostExecute, both on the UI thread, so no locking
     * is needed.
     */
    private int loadedCount = 0;
    /**
     * Lets onRestart tell whether the delayed prefetch already ran, so sections are not fetched
     * and counted twice.
     */
    private boolean prefetchStarted = false;
    
    private String storyId = "";
    private long categoryId = IdConstants.ID_HOT;
    
    private Handler handler;
    private Runnable startTask;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		// Initialize objects
		context = Tallerel.getContext();
		activity = this;
		preferences = Tallerel.getAppPrefs();
		session = Tallerel.getAuthManager();
		categoryRepository = Tallerel.getMenuManager();
		PushSettings settings = Tallerel.getPushSettings();
		
		// Preload templates
		AppUtils.preloadTemplates(context);
		
		// Handle version upgrade
		handleVersionUpgrade();

		// Number of categories to prefetch
		categoryCount = categoryRepository.getSectionCount();
		
		// Retrieve progress bar
		progressBar = (ProgressBar) findViewById(R.id.splashprogress);
		progressBar.setProgress(0);

		// Check registration status
		if (!preferences.isGcmRegistered())
		{
			Intent instanceIdIntent = new Intent(this, TallerelIIDService.class);
			startService(instanceIdIntent);
		}
		if (preferences.getXmmClientHash().length() == 0)
		{
			startService(new Intent(this, XClientHashGenerator.class));
		}
		
		// Retrieve relevant message information from intent
		if (savedInstanceState == null)
		{
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null)
			{
				// getString returns null when the "id" extra is absent; openNextScreen uses
				// TextUtils.isEmpty, which treats null as empty.
				storyId = bundle.getString("id");
			}
		}
		
		// Replenish session
		session.restoreSession();
		
		// Load push settings for a valid session, otherwise enable all
		if (session.isSessionValid())
		{
			settings.loadPreferences();
		}
		else
		{
			settings.setAllEnabled(true);
		}
		
		Tallerel.getScheduler().schedule();
		
		Tallerel.getSyncScheduler().schedule();
		
		// Prefetch content based on category id
		handler = new Handler();
		startTask = new Runnable()
		{
			@Override
			public void run()
			{
				prefetchCategories();
			}
		};
		// Prefetch begins 2000 ms after creation. onStop removes this callback and onRestart posts it
		// again.
		handler.postDelayed(startTask, 2000);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		com.a.a.k.b();
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		com.a.a.k.a();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onStop drops the delayed prefetch; it is posted again unless it has already run.
		if (!prefetchStarted)
		{
			handler.postDelayed(startTask, 2000);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		handler.removeCallbacks(startTask);
	}

	// ===========================================================
    // Methods
    // ===========================================================

	private void prefetchCategories()
	{
		// Set before the loop, so a later onRestart sees the prefetch as started and does not post
		// it again.
		prefetchStarted = true;
		Tallerel.getTracker().startTiming("Landing page startup");
		
		for (NamedTime category : categoryRepository.getSections())
		{
			// Network is checked once per section. Offline with 4 sections, the loop calls
			// updateProgress four times (25, 50, 75, 100) and opens the next screen before
			// returning.
			if (AppUtils.isNetworkAvailable(context))
			{
				new PrefetchTask(category.getId()).execute();
			}
			else
			{
				loadedCount++;
				updateProgress();
			}
		}
	}
	
	private void handleVersionUpgrade()
	{
		int currentVersion = preferences.getTallerelVersion();
		int newVersion = AppUtils.getVersionCode(Tallerel.getContext());
		// Only a higher installed version counts as an upgrade: stored 12 and installed 13 clears
		// state and stores 13, so the next launch sees 13 and skips this block.
		if (newVersion > currentVersion)
		{
			// Tallerel was updated, clear all stored preferences
			Tallerel.getScheduler().cancelAll();

			NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
			
			preferences.clearAll();
			// Written after clearAll, so the new version survives the clearing.
			preferences.setTallerelVersion(newVersion);

			// Try to clear any preferred activities in the manager
			try
			{
				// Any failure here is only logged, so startup carries on.
				PackageManager pkg = getPackageManager();
				pkg.clearPackagePreferredActivities(Tallerel.getContext().getPackageName());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	private void updateProgress()
	{
		// Integer division truncates: 1 of 3 sections gives 33, and only the last section reaches
		// 100.
		int progress = (loadedCount * 100) / categoryCount;
		if (progressBar != null)
		{
			progressBar.setProgress(progress);
		}
		
		// Equality means the next screen opens once, on the call that counts the last section.
		if (loadedCount == categoryCount)
		{
			openNextScreen();
		}
		
	}
	
	private void openNextScreen()
	{
		Tallerel.getTracker().endTiming("Landing page startup");
		
		Intent intent;
		// A first install goes to the walkthrough even when a story id came with the launch.
		if (preferences.isFirstInstall())
		{
			intent = new Intent(SplashActivity.this, WalkthroughActivity.class);
		}
		else
		{
			if (!TextUtils.isEmpty(storyId))
			{
				// The story screen gets the story id and the category id, which stays ID_HOT
				// because nothing here assigns it.
				intent = new Intent(SplashActivity.this, StoryViewActivity.class);
				intent.putExtra("id", storyId);
				intent.putExtra("catId", categoryId);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			else
			{
				intent = new Intent(SplashActivity.this, MainActivity.class);
			}
		}

		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
	
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    
    private class PrefetchTask
    	extends AsyncTask<Void, Void, Void>
    {

    	/**
    	 * Shadows the outer categoryId; each task fetches its own section.
    	 */
    	private long categoryId;
    	
    	public PrefetchTask(long categoryId)
    	{
    		this.categoryId = categoryId;
    	}
    	
		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs off the UI thread; the counting happens in onPostExecute back on the UI thread.
			ContentLoader.syncUserItems(false, categoryId);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// A splash destroyed meanwhile (turned, for one) leaves the counting to its new instance.
			if (isDestroyed())
			{
				return;
			}
			
			loadedCount++;
			updateProgress();
		}
		
    }
    
}
