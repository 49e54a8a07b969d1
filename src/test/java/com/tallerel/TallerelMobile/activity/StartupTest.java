/*
 * Drives the launch flow under Robolectric: the splash screen is built from different saved
 * states, and the activities and services it starts are read back from its shadow. The walkthrough
 * pager is stepped by calls, button clicks and synthetic touches until it hands off to sign-in.
 * The splash moves on only after background work, so splash tests wait with runUntil. The helper
 * that marks the app as installed and walked through must run before a splash is built, because
 * the splash reads those preferences when it starts.
 */
package com.tallerel.TallerelMobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.service.Scheduler;
import com.tallerel.TallerelMobile.service.TallerelIIDService;
import com.tallerel.TallerelMobile.service.XClientHashGenerator;
import com.tallerel.TallerelMobile.widget.WalkthroughViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class StartupTest extends AppTestCase {

    /**
     * Polls the splash's shadow until it has recorded a started activity, and returns that intent.
     * The one-slot array lets the lambda store the result, since a lambda can only capture
     * effectively final locals. Each poll takes the intent off the shadow's queue, so a later call
     * sees only screens started after it.
     */
    private static Intent nextScreen(ShadowActivity splash) {
        Intent[] next = new Intent[1];
        runUntil("the next screen", () -> (next[0] = splash.getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Drains every service intent the activity started and names each one by its component class,
     * or by its action when the intent has no component. The queue is empty afterwards, so call it
     * once per activity and check all expected services on the returned list.
     */
    private static List<String> startedServices(ShadowActivity activity) {
        List<String> started = new ArrayList<>();
        for (Intent service; (service = activity.getNextStartedService()) != null; ) {
            started.add(service.getComponent() == null ? service.getAction() : service.getComponent().getClassName());
        }
        return started;
    }

    /**
     * Records the current version code as installed and clears the first-install flag. With both
     * set, the splash skips the walkthrough; call this before building the splash.
     */
    private static void installedAndWalkedThrough() {
        Tallerel.getAppPrefs().setTallerelVersion(AppUtils.getVersionCode(Tallerel.getContext()));
        Tallerel.getAppPrefs().clearFirstInstall();
    }

    @Test
    public void freshInstallGoesToTheWalkthroughAfterPrefetchingTheMenu() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextScreen(shadowOf(splash));
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Menu 5436 is fetched while the splash runs, and its two items are already stored by the
        // time the next screen has opened.
        assertEquals(2, Tallerel.getDatabaseHandler().getMenuItems(5436).size());

        List<String> started = startedServices(shadowOf(splash));
        assertTrue(started.contains(TallerelIIDService.class.getName()));
        assertTrue(started.contains(XClientHashGenerator.class.getName()));
        // The two jobs are read back from the job scheduler service, not from the started
        // services.
        JobScheduler jobs = (JobScheduler) splash.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(Scheduler.JOB_STARTUP_CHECKS));
        assertNotNull(jobs.getPendingJob(Scheduler.JOB_SYNC));
    }

    @Test
    public void returningUserGoesToTheMainScreenOrToThePushedStory() {
        installedAndWalkedThrough();
        // Registration and the client hash are already known, so the splash has nothing to
        // register and must not start the registration service.
        Tallerel.getAppPrefs().setGcmRegistered();
        Tallerel.getAppPrefs().setXmmClientHash("known");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse("nothing to register", startedServices(shadowOf(splash)).contains(TallerelIIDService.class.getName()));
        assertEquals(MainActivity.class.getName(), nextScreen(shadowOf(splash)).getComponent().getClassName());

        // A launch intent that carries a story id, as a push would, sends the splash to that
        // story, filed under the hot category.
        Intent push = new Intent(Tallerel.getContext(), SplashActivity.class).putExtra("id", "202");
        Intent story = nextScreen(shadowOf(Robolectric.buildActivity(SplashActivity.class, push).setup().get()));
        assertEquals(StoryViewActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("202", story.getStringExtra("id"));
        assertEquals(IdConstants.ID_HOT, story.getLongExtra("catId", 0));
    }

    @Test
    public void splashLeftEarlyStillMovesOnWhenReturnedTo() {
        installedAndWalkedThrough();
        org.robolectric.android.controller.ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class).setup();
        // Leaving the splash before its work ends and then returning to it must still open the
        // main screen once it is resumed.
        controller.pause().stop();
        controller.restart().start().resume();
        assertEquals(MainActivity.class.getName(), nextScreen(shadowOf(controller.get())).getComponent().getClassName());
    }

    @Test
    public void splashTurnedDuringThePrefetchOpensTheNextScreenOnce() {
        installedAndWalkedThrough();
        org.robolectric.android.controller.ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class).setup();
        // Advancing the main looper clock by two seconds runs part of the splash's work before the
        // activity is recreated, as a rotation would.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        controller.recreate();
        SplashActivity turned = controller.get();
        runUntil("the turned splash to move on", turned::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
        // A second poll that finds nothing shows the recreated splash started only one screen.
        assertNull("opened once", shadowOf(turned).getNextStartedActivity());
    }

    @Test
    public void walkthroughPagesLeadToSignIn() {
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        WalkthroughViewPager pager = walkthrough.findViewById(R.id.mWalkthroughViewPager);
        // There are three pages, indices 0 to 2, and the let's-go button moves from page 0 to page
        // 1.
        assertEquals(3, pager.getAdapter().getCount());
        walkthrough.findViewById(R.id.letsgo).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Index 3 is one past the last page, so selectPage leaves the pager on page 1.
        walkthrough.selectPage(3);
        assertEquals("past the last page is ignored", 1, pager.getCurrentItem());

        walkthrough.selectPage(2);
        // The got-it button exists only once the page at index 2 is laid out, so the test waits
        // for it before clicking. The click opens sign-in with fromSplash set and finishes the
        // walkthrough.
        runUntil("page 3", () -> walkthrough.findViewById(R.id.gotit) != null);
        walkthrough.findViewById(R.id.gotit).performClick();
        Intent login = shadowOf(walkthrough).getNextStartedActivity();
        assertEquals(LoginFirebaseActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("fromSplash", false));
        assertTrue(walkthrough.isFinishing());
    }

    @Test
    public void swipingPastTheLastPageLeavesTheWalkthrough() {
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        WalkthroughViewPager pager = walkthrough.findViewById(R.id.mWalkthroughViewPager);
        pager.setCurrentItem(0);
        // The same drag from x 300 to x 100 starts nothing on page 0, but on page 2, the last
        // page, it leaves for sign-in.
        swipe(pager, 300, 100);
        assertNull("a swipe back on the first page stays", shadowOf(walkthrough).getNextStartedActivity());
        pager.setCurrentItem(2);
        swipe(pager, 300, 100);
        assertEquals(LoginFirebaseActivity.class.getName(), shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends a down, a move and an up along y 100, 50 ms apart. For a drag from 300 to 100, the
     * move lands halfway at x 200. All three events share the down time t, so they form one
     * gesture.
     */
    private static void swipe(WalkthroughViewPager pager, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
