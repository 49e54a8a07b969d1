package com.tallerel.TallerelMobile;

import com.tallerel.TallerelMobile.activity.Tallerel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Robolectric gives every test a new application with its own data folder, while the app keeps
 * its singletons in static fields. Each test therefore starts with fresh singletons (the database
 * stays open in the first test's folder, so tests use their own ids) and a freshly seeded
 * stand-in server. This runs in the constructor, before the test's own fields are set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;

    protected AppTestCase() {
        try {
            resetAppState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void resetAppState() throws Exception {
        for (String name : new String[] {"database.AppPrefs", "database.AuthManager", "database.MenuManager",
                "database.PushSettings", "database.HiddenFeedStore", "database.BadgeManager", "database.AnalyticsTracker"}) {
            clear(Class.forName("com.tallerel.TallerelMobile." + name), "instance");
        }
        clear(Tallerel.class, "hiddenFeedStore");
        clear(com.gigya.socialize.android.GSAPI.class, "instance");
        clear(com.google.firebase.auth.FirebaseAuth.class, "instance");
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper (its clock included) while background work finishes, until the
     * condition holds; fails after ten seconds.
     */
    protected static void runUntil(String what, BooleanSupplier condition) {
        for (int waited = 0; waited < 10000; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Signs in through the Gigya stand-in with the provider and keeps the user in the session,
     * as LoginActivity does; returns the user's id.
     */
    protected static String signInWithGigya(String provider) {
        com.gigya.socialize.GSObject params = new com.gigya.socialize.GSObject();
        params.put("provider", provider);
        com.gigya.socialize.android.GSAPI.getInstance().login(null, params, (method, response, context) -> { }, null);
        shadowOf(Looper.getMainLooper()).idle();
        String uid = "_gid_" + provider + "_user";
        Tallerel.getAuthManager().login(new com.tallerel.TallerelMobile.model.UserProfile(uid, provider, "Reader", "sig", "1", "", "", "", "", provider));
        return uid;
    }

    /**
     * Waits until the latest alert shows the message.
     */
    protected static void awaitAlert(String message) {
        runUntil(message, () -> {
            android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            android.widget.TextView text = alert == null ? null : alert.findViewById(android.R.id.message);
            return text != null && alert.isShowing() && message.contentEquals(text.getText());
        });
    }

    protected static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
