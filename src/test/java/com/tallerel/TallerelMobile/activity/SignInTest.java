/*
 * Covers sign-in through Firebase, with the Facebook and Twitter results built by hand and fed
 * back through receiveResult. Also covers the Gigya flow in LoginActivity with its registration
 * dialogs, the profile menu and logout, and the push and home-feed settings sent to services on
 * leaving. The services started on leaving are taken from the shadow activity. Singletons are
 * cleared by reflection to simulate a restart.
 */
package com.tallerel.TallerelMobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginResults;
import com.google.firebase.auth.FirebaseAuth;
import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.api.UserService;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.database.HiddenFeedStore;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.tallerel.TallerelMobile.service.SaveHFService;
import com.tallerel.TallerelMobile.service.SaveInactivePNService;
import com.tallerel.TallerelMobile.types.FeedSection;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppTestCase {

    private static void assertNoMainScreen(Activity activity) {
        // Drains every started activity, so a MainActivity start anywhere among them fails the
        // test, not only the latest one.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    private static void clickOk() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Each alert in the Gigya flow is dismissed with its neutral button; idling lets the next
        // step run.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Leaves the screen with Back and returns the service it started.
     */
    private static Intent leave(Activity screen) {
        // Clearing first makes the returned intent the one Back started, not one started when the
        // screen was created.
        shadowOf(screen).clearStartedServices();
        screen.onBackPressed();
        return shadowOf(screen).getNextStartedService();
    }

    private static Fragment profilePage(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // Page 3 of the home pager is the profile page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
    }

    @Test
    public void facebookSignInFromTheProfilePageReturnsToIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Showing the profile page while signed out is expected to start LoginFirebaseActivity for
        // a result, with fromSplash false.
        main.showPage(3);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginFirebaseActivity.class.getName(), request.intent.getComponent().getClassName());
        assertFalse(request.intent.getBooleanExtra("fromSplash", true));

        LoginFirebaseActivity login = Robolectric.buildActivity(LoginFirebaseActivity.class, request.intent).setup().get();
        login.actionFacebookLogin(null);
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        // LoginResults.approved builds the result from the request inside the started intent, in
        // the shape the Facebook activity returns.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, LoginResults.approved(facebook.intent, "fb-token", "1001"));
        runUntil("the sign-in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNoMainScreen(login);
        assertEquals("Facebook Reader", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertNull("the Gigya user's slot", Tallerel.getAppPrefs().getSavedUser());

        // Delivering OK to the main activity must make the profile header show the signed-in name.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        ListView menu = profilePage(main).getView().findViewById(R.id.profilemenu_list);
        View header = menu.getAdapter().getView(0, null, menu);
        assertEquals("Facebook Reader", ((TextView) header.findViewById(R.id.profile_user_name)).getText().toString());
    }

    @Test
    public void twitterSignInFromTheWalkthroughGoesOnToTheMainScreen() {
        Intent fromWalkthrough = new Intent(Tallerel.getContext(), LoginFirebaseActivity.class).putExtra("fromSplash", true);
        LoginFirebaseActivity login = Robolectric.buildActivity(LoginFirebaseActivity.class, fromWalkthrough).setup().get();
        login.actionTwitterLogin(null);
        ShadowActivity.IntentForResult twitter = shadowOf(login).getNextStartedActivityForResult();
        // The Twitter SDK's request code is expected, since the granted token and secret are
        // delivered under it.
        assertEquals(TwitterAuthConfig.REQUEST_CODE, twitter.requestCode);
        Intent granted = new Intent().putExtra(TwitterLoginButton.EXTRA_TOKEN, "tw-token").putExtra(TwitterLoginButton.EXTRA_SECRET, "tw-secret");
        shadowOf(login).receiveResult(twitter.intent, Activity.RESULT_OK, granted);
        runUntil("the sign-in", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("twitter.com", FirebaseAuth.getInstance().getCurrentUser().getProviderId());
        // Coming from the walkthrough, the sign-in must also end the first-install state.
        assertFalse(Tallerel.getAppPrefs().isFirstInstall());
    }

    @Test
    public void cancellingTheSignInGivesNoUserAndNoMainScreen() {
        Intent fromProfile = new Intent(Tallerel.getContext(), LoginFirebaseActivity.class).putExtra("fromSplash", false);
        LoginFirebaseActivity login = Robolectric.buildActivity(LoginFirebaseActivity.class, fromProfile).setup().get();
        login.actionTwitterLogin(null);
        // A cancelled result leaves no Firebase user; Back then finishes with RESULT_CANCELED.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        login.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertNoMainScreen(login);
    }

    @Test
    public void gigyaSignInRegistersTheAccountAndTheXProfile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Signs in through Gigya; a success alert comes first, and the X registration form follows
        // it.
        login.actionFacebookLogin(null);
        awaitAlert(login.getString(R.string.uaccmsg_login_success));
        clickOk();

        // The registration dialogs are found by their fragment tags.
        DialogFragment form = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("REGISTER TO X");
        View v = form.getView();
        ((EditText) v.findViewById(R.id.xmeform_slug)).setText("facebook-reader");
        ((EditText) v.findViewById(R.id.xmeform_byline)).setText("F. Reader");
        v.findViewById(R.id.meform_submit).performClick();
        awaitAlert(login.getString(R.string.uaccmsg_login_success));
        clickOk();
        runUntil("the end of the sign-in", login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserProfile saved = Tallerel.getAppPrefs().getSavedUser();
        assertEquals("_gid_facebook_user", saved.getUid());
        // The account username is expected to come from the Gigya user's email, and the slug from
        // the form.
        assertEquals("facebook.reader@example.org", saved.getMeUsername());
        assertEquals("facebook-reader", saved.getXSlug());
        assertTrue(Tallerel.getAppPrefs().isXTokenValid());
        assertTrue(Tallerel.getAuthManager().isSessionValid());
    }

    @Test
    public void gigyaSignInWithoutAnEmailAsksForIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.actionTwitterLogin(null);
        // The Twitter Gigya user has no email, so the email-and-birthday form must appear instead
        // of the success alert.
        runUntil("the email form", () -> login.getSupportFragmentManager().findFragmentByTag("REGISTER TO ME") != null);
        DialogFragment form = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("REGISTER TO ME");
        ((EditText) form.getView().findViewById(R.id.meform_email)).setText("tw.reader@example.org");
        ((DatePicker) form.getView().findViewById(R.id.meform_bday)).updateDate(1991, 4, 20);
        form.getView().findViewById(R.id.meform_submit).performClick();
        awaitAlert(login.getString(R.string.uaccmsg_login_success));
        assertEquals("tw.reader@example.org", Tallerel.getAuthManager().getUser().getMeUsername());
        // loadProfile returning true shows the account now exists on the server for the Twitter
        // user.
        assertTrue(UserService.loadProfile("_gid_twitter_user", "sig", "1"));
    }

    @Test
    public void theBirthdayFormShowsTheGivenMonth() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        com.tallerel.TallerelMobile.fragment.EmailBirthdayDialog form = new com.tallerel.TallerelMobile.fragment.EmailBirthdayDialog();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("email", "");
        args.putInt("year", 1990);
        args.putInt("month", 3);
        args.putInt("day", 14);
        form.setArguments(args);
        form.show(login.getSupportFragmentManager(), "REGISTER TO ME");
        login.getSupportFragmentManager().executePendingTransactions();
        // The month argument is one-based while DatePicker.getMonth is zero-based, so 3 reads back
        // as 2.
        assertEquals("March", 2, ((DatePicker) form.getView().findViewById(R.id.meform_bday)).getMonth());
    }

    @Test
    public void profileRowsAndLogout() {
        // Signed in to Firebase with a saved profile but no Gigya session, so opening the profile
        // page must not prompt.
        FirebaseAuth.getInstance().signInWithCredential(com.google.firebase.auth.FacebookAuthProvider.getCredential("fb"));
        Tallerel.getAppPrefs().saveUser(new UserProfile("u1", "Ana", "Reyes", "s", "1", "", "", "", "", "facebook"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showPage(3);
        assertNull("signed in: no prompt", shadowOf(main).getNextStartedActivityForResult());
        ListView menu = profilePage(main).getView().findViewById(R.id.profilemenu_list);
        assertEquals(7, menu.getAdapter().getCount());
        // Row 4 opens LoginActivity while there is no Gigya user; after signInWithGigya it opens
        // GMActivity with BADGES.
        menu.getAdapter().getView(4, null, menu).performClick();
        assertEquals("no Gigya user yet", LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signInWithGigya("facebook");
        menu.getAdapter().getView(4, null, menu).performClick();
        Intent badges = shadowOf(main).getNextStartedActivity();
        assertEquals(GMActivity.class.getName(), badges.getComponent().getClassName());
        assertEquals("BADGES", badges.getStringExtra("category"));
        menu.getAdapter().getView(5, null, menu).performClick();
        assertEquals("CHALLENGES", shadowOf(main).getNextStartedActivity().getStringExtra("category"));
        menu.getAdapter().getView(2, null, menu).performClick();
        assertEquals(PNSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Row 6 logs out after its confirm dialog. The Firebase user and saved profile are cleared
        // and the pager returns to page 0, so page 3 prompts again.
        menu.getAdapter().getView(6, null, menu).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the logout", () -> FirebaseAuth.getInstance().getCurrentUser() == null);
        assertNull(Tallerel.getAppPrefs().getSavedUser());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.home_viewpager)).getCurrentItem());
        main.showPage(3);
        assertEquals(LoginFirebaseActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void pushSwitchesAreSentToTheAccountServerOnLeavingAndKeptAcrossARestart() throws Exception {
        signInWithGigya("facebook");
        Tallerel.getAuthManager().login(new UserProfile("site-user-1", "Ana", "Reyes", "sig", "1", "", "", "", "", "site"));
        PNSettingsActivity settings = Robolectric.buildActivity(PNSettingsActivity.class).setup().get();
        // A Facebook SDK key is written alongside the switch, yet PN_DATA must still list only
        // THE_WRAP.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("THE_WRAP", false).commit();
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putLong("com.facebook.appevents.SessionInfo.sessionStartTime", 1L).commit();
        assertFalse(Tallerel.getPushSettings().isEnabled(FeedSection.THE_WRAP));
        Intent sent = leave(settings);
        assertEquals(SaveInactivePNService.class.getName(), sent.getComponent().getClassName());
        assertEquals("[THE_WRAP]", sent.getStringExtra("PN_DATA"));
        // Runs the service by hand with start id 1, then polls the server until it reports the
        // same list.
        Robolectric.buildIntentService(SaveInactivePNService.class, sent).create().get().onStartCommand(sent, 0, 1);
        runUntil("the saved setting", () -> "[THE_WRAP]".equals(UserService.fetchInactivePn("site-user-1", "sig", "1")));

        // The current version code is stored, two singletons are cleared and SplashActivity is
        // created, simulating a cold start after which the switch must still be off.
        Tallerel.getAppPrefs().setTallerelVersion(com.tallerel.TallerelMobile.database.AppUtils.getVersionCode(Tallerel.getContext()));
        clear(com.tallerel.TallerelMobile.database.AuthManager.class, "instance");
        clear(com.tallerel.TallerelMobile.database.PushSettings.class, "instance");
        Robolectric.buildActivity(SplashActivity.class).create();
        PNSettingsActivity again = Robolectric.buildActivity(PNSettingsActivity.class).setup().get();
        assertEquals("after a cold start", "[THE_WRAP]", leave(again).getStringExtra("PN_DATA"));
        HFSettingsActivity sections = Robolectric.buildActivity(HFSettingsActivity.class).setup().get();
        assertEquals(SaveHFService.class.getName(), leave(sections).getComponent().getClassName());
    }

    @Test
    public void homeFeedSectionsAreSavedAndKept() throws Exception {
        // Syncs the categories first, so row 1 of the settings list is Nation.
        ContentLoader.syncUserItems(true, 5436);
        Tallerel.getAuthManager().login(new UserProfile("site-user-1", "Ana", "Reyes", "sig", "1", "", "", "", "", "site"));
        ActivityController<HFSettingsActivity> controller = Robolectric.buildActivity(HFSettingsActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.settinglist);
        View nation = list.getAdapter().getView(1, null, list);
        assertEquals("Nation", ((TextView) nation.findViewById(R.id.setting_title)).getText().toString());
        ((SwitchCompat) nation.findViewById(R.id.setting_switch)).setChecked(true);
        // Leaving sends the ids of the sections switched on; Nation's id is 5, hence "[5]".
        Intent sent = leave(controller.get());
        assertEquals(SaveHFService.class.getName(), sent.getComponent().getClassName());
        assertEquals("[5]", sent.getStringExtra("HF_DATA"));

        // Both references are cleared so the store is rebuilt, and the check below reads what was
        // saved rather than what was held in memory.
        clear(HiddenFeedStore.class, "instance");
        clear(Tallerel.class, "hiddenFeedStore");
        assertTrue("kept across a restart", Tallerel.getMediaCache().containsId(5));
    }
}
