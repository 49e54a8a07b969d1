/*
 * Stores the application context at start-up and gives static access to the app-wide managers,
 * each fetched through its own getInstance with that context. Every getter relies on onCreate
 * having stored the context, which the platform runs before any activity or service of the app is
 * created. The two job periods feed new Scheduler objects for the start-up checks and for the
 * front-page sync.
 */
package com.tallerel.TallerelMobile.activity;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.tallerel.TallerelMobile.database.AnalyticsTracker;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AuthManager;
import com.tallerel.TallerelMobile.database.BadgeManager;
import com.tallerel.TallerelMobile.database.DatabaseHandler;
import com.tallerel.TallerelMobile.database.HiddenFeedStore;
import com.tallerel.TallerelMobile.database.MenuManager;
import com.tallerel.TallerelMobile.database.PushSettings;
import com.tallerel.TallerelMobile.service.Scheduler;

/**
 * The application: holds the app context and hands out the app-wide singletons.
 */
public class Tallerel extends Application {
    private static Context context;
    private static HiddenFeedStore hiddenFeedStore;
    /**
     * Three hours, 10,800,000 ms, between front-page syncs; the check period below is one day,
     * 86,400,000 ms.
     */
    private static final long SYNC_PERIOD_MS = 3 * 60 * 60 * 1000L;
    private static final long CHECK_PERIOD_MS = 24 * 60 * 60 * 1000L;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The Facebook SDK is initialised with the application context once per process.
        FacebookSdk.sdkInitialize(context);
    }

    public static Context getContext() {
        return context;
    }

    public static AppPrefs getAppPrefs() {
        return AppPrefs.getInstance(context);
    }

    public static AuthManager getAuthManager() {
        return AuthManager.getInstance(context);
    }

    public static DatabaseHandler getDatabaseHandler() {
        return DatabaseHandler.getInstance(context);
    }

    public static MenuManager getMenuManager() {
        return MenuManager.getInstance(context);
    }

    public static PushSettings getPushSettings() {
        return PushSettings.getInstance(context);
    }

    /**
     * The hidden home-feed sections, with the stored ids loaded on first use.
     */
    public static HiddenFeedStore getMediaCache() {
        // Only the first call loads the stored ids; later calls return the same store without
        // reloading.
        if (hiddenFeedStore == null) {
            hiddenFeedStore = HiddenFeedStore.getInstance(context);
            hiddenFeedStore.reloadIds();
        }
        return hiddenFeedStore;
    }

    public static AnalyticsTracker getTracker() {
        return AnalyticsTracker.getInstance(context);
    }

    public static BadgeManager getNotificationStore() {
        return BadgeManager.getInstance(context);
    }

    public static Scheduler getScheduler() {
        // A new Scheduler on each call is only a handle over the system job scheduler; its
        // schedule does nothing while this job id is already pending.
        return new Scheduler(context, Scheduler.JOB_STARTUP_CHECKS, CHECK_PERIOD_MS);
    }

    public static Scheduler getSyncScheduler() {
        return new Scheduler(context, Scheduler.JOB_SYNC, SYNC_PERIOD_MS);
    }
}
