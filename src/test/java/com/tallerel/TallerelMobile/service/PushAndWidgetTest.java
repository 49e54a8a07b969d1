/*
 * Checks the app's background services under Robolectric: token registration, push messages turned
 * into notifications with a badge count, the breaking-news opt-out, the home-screen widget and the
 * scheduled sync job. Services are built and started by hand. Results are read through Tallerel's
 * static preferences, database and auth manager, or through Robolectric shadows of the
 * notification and widget managers and of pending intents. Each push goes through deliver, which
 * starts a new NotificationListenerService with the message's id and body as extras.
 */
package com.tallerel.TallerelMobile.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViewsService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.activity.StoryViewActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.widget.TallerelWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushAndWidgetTest extends AppTestCase {

    /**
     * Shadow of the system NotificationManager, used to count and inspect what the app has posted.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Tallerel.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void deliver(String id, String body) {
        Intent message = new Intent(Tallerel.getContext(), NotificationListenerService.class).putExtra("id", id).putExtra("body", body);
        // Each call builds a new service instance, runs create and then one start command with
        // flags 0 and start id 1.
        Robolectric.buildService(NotificationListenerService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void tokenRefreshRegistersTheDevice() {
        // The device id is set before the service starts, and each registration test uses its own
        // value.
        Settings.Secure.putString(Tallerel.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-9");
        Robolectric.buildService(TallerelFirebaseIIDService.class).create().startCommand(0, 1);
        runUntil("the registration", () -> Tallerel.getAppPrefs().isGcmRegistered());
        // The registered flag is awaited first. After that, the stored registration id must equal
        // the token FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Tallerel.getAppPrefs().getGcmRegistrationId());
    }

    @Test
    public void startUpRegistrationUsesTheStoredOrTheInstanceToken() {
        Settings.Secure.putString(Tallerel.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-10");
        Intent start = new Intent(Tallerel.getContext(), TallerelIIDService.class);
        // onStartCommand is called directly on the created service, with the same intent the
        // controller was built with.
        Robolectric.buildIntentService(TallerelIIDService.class, start).create().get().onStartCommand(start, 0, 1);
        runUntil("the registration", () -> Tallerel.getAppPrefs().isGcmRegistered());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Tallerel.getAppPrefs().getGcmRegistrationId());
    }

    @Test
    public void pushMessagesShowNotificationsThatOpenTheStoryAndCountOnTheBadgeUntilReadOrDismissed() throws Exception {
        // Cleared so that the count checked below reflects only the two messages sent in this
        // test.
        Tallerel.getDatabaseHandler().clearNotifications();
        deliver("202", "Typhoon update");
        runUntil("the notification", () -> notifications().size() == 1);
        deliver("203", "Cup final");
        runUntil("the second notification", () -> notifications().size() == 2);
        assertEquals(2, Tallerel.getDatabaseHandler().getNotificationCount());
        // Notifications are told apart by their text. Anything that is not the typhoon one is
        // taken as the cup final, which works because exactly two are posted.
        Notification typhoon = null, cup = null;
        for (Notification shown : notifications().getAllNotifications()) {
            if ("Typhoon update".equals(shown.extras.getString(Notification.EXTRA_TEXT))) typhoon = shown; else cup = shown;
        }

        // The last intent saved on the content PendingIntent is the one a tap would start.
        Intent open = shadowOf(typhoon.contentIntent).getSavedIntents()[shadowOf(typhoon.contentIntent).getSavedIntents().length - 1];
        assertEquals(StoryViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("202", open.getStringExtra("id"));
        assertEquals(IdConstants.ID_HOT, open.getLongExtra("catId", 0));
        // Opening the story from that intent must lower the stored count from 2 to 1, so reading a
        // story marks its notification as read.
        Robolectric.buildActivity(StoryViewActivity.class, open).setup();
        assertEquals(1, Tallerel.getDatabaseHandler().getNotificationCount());

        // Dismissing the other notification fires its delete intent, which must target
        // NotificationDeleteService. Running that service is expected to bring the count to 0.
        Intent dismissed = shadowOf(cup.deleteIntent).getSavedIntent();
        assertEquals(NotificationDeleteService.class.getName(), dismissed.getComponent().getClassName());
        Robolectric.buildIntentService(NotificationDeleteService.class, dismissed).create().get().onStartCommand(dismissed, 0, 1);
        runUntil("the badge count", () -> Tallerel.getDatabaseHandler().getNotificationCount() == 0);
    }

    @Test
    public void breakingNewsSwitchedOffKeepsASignedInUserFromBeingNotified() throws Exception {
        signInWithGigya("twitter");
        // commit writes the preference synchronously, so it is already set when the message
        // arrives.
        PreferenceManager.getDefaultSharedPreferences(Tallerel.getContext()).edit().putBoolean("BREAKING_NEWS", false).commit();
        deliver("203", "Cup final");
        // No notification is expected, so there is no condition to poll. The test waits a fixed
        // 500 ms, then runs the tasks queued on the main looper before counting.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, notifications().size());
        Tallerel.getAuthManager().clearSession();
        // With the session cleared the same message is shown, so the opt-out applies only to a
        // signed-in user.
        deliver("203", "Cup final");
        runUntil("the notification", () -> notifications().size() == 1);
    }

    @Test
    public void theWidgetListsTheFrontPageAndItsRowsOpenTheStory() {
        // The widget id 7 travels as an extra, binding the factory to one widget.
        Intent bind = new Intent(Tallerel.getContext(), AppWidgetDataService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        AppWidgetDataService service = Robolectric.buildService(AppWidgetDataService.class, bind).create().get();
        RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(bind);
        // onDataSetChanged loads the rows and getCount is read only after it. Three front-page
        // stories are expected.
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());
        android.widget.FrameLayout host = new android.widget.FrameLayout(Tallerel.getContext());
        // RemoteViews need a parent to inflate into, so the first row is applied inside a
        // throwaway FrameLayout before its title is read.
        android.view.View row = rows.getViewAt(0).apply(Tallerel.getContext(), host);
        assertEquals("Senate passes the new budget after a long night",
                ((android.widget.TextView) row.findViewById(com.tallerel.TallerelMobile.R.id.aw_title)).getText().toString());

        AppWidgetManager manager = AppWidgetManager.getInstance(Tallerel.getContext());
        // Robolectric creates a widget from the provider and its layout. The resulting view must
        // contain the list that the rows fill.
        int widgetId = shadowOf(manager).createWidget(TallerelWidgetProvider.class, com.tallerel.TallerelMobile.R.layout.tallerel_appwidget);
        assertNotNull(shadowOf(manager).getViewFor(widgetId).findViewById(com.tallerel.TallerelMobile.R.id.widget_list));
    }

    @Test
    public void theSyncJobRefreshesTheFrontPage() throws Exception {
        // The last-update mark for top stories is cleared and every cached story deleted, so the
        // job has to fetch the front page again.
        Tallerel.getAppPrefs().clearNewsUpdate(IdConstants.ID_TOP_STORIES);
        for (com.tallerel.TallerelMobile.model.Article a : Tallerel.getDatabaseHandler().getCacheStories()) {
            Tallerel.getDatabaseHandler().deleteCacheEntry(a.getId());
        }
        ScheduledJobService jobs = Robolectric.buildService(ScheduledJobService.class).create().get();
        // JobParameters has no public constructor, so it is built by reflection and its jobId
        // field is set the same way to the sync job's id.
        JobParameters params = org.robolectric.util.ReflectionHelpers.callConstructor(JobParameters.class);
        org.robolectric.util.ReflectionHelpers.setField(params, "jobId", Scheduler.JOB_SYNC);
        // onStartJob returning true means the work goes on in the background, so the cache is
        // polled afterwards until it holds 3 stories.
        assertTrue(jobs.onStartJob(params));
        runUntil("the synced front page", () -> Tallerel.getDatabaseHandler().getCacheStories().size() == 3);
    }
}
