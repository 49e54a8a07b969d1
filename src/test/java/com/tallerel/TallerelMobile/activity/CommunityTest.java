/*
 * Drives the comment, gamification and story-submission screens against StandInServer through real
 * activities. Content is seeded by calling GSAPI.sendRequest directly, then the activity is built
 * with Robolectric. runUntil polls the UI until the expected state appears. Sign-in goes through
 * signInWithGigya, and the submit tests also log a site user into the AuthManager. Private fields
 * such as streamId and imagePath are changed to force failure paths, and alerts are checked by
 * their message text.
 */
package com.tallerel.TallerelMobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.tallerel.TallerelMobile.service.GMRecordService;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


public class CommunityTest extends AppTestCase {

    /**
     * Every direct post goes to this stream; the tests expect the article opened by openComments
     * to read the same one.
     */
    private static final String STREAM = "5005ab2147_id202";

    /**
     * All readers here sign in as the facebook Gigya user, whose uid postDirectly hard-codes.
     */
    private static void signIn() {
        signInWithGigya("facebook");
    }

    /**
     * Posts through GSAPI with no screen and no callback, so the comments exist before the
     * activity loads them.
     */
    private static void postDirectly(String text) {
        GSObject params = new GSObject();
        params.put("streamID", STREAM);
        params.put("UID", "_gid_facebook_user");
        params.put("commentText", text);
        GSAPI.getInstance().sendRequest("comments.postComment", params, null, null);
    }

    /**
     * The extras carry the article id, its URL and its category list; "5,254" is checked later on
     * the engagement service intent.
     */
    private static StoryCommentActivity openComments() {
        Intent intent = new Intent(Tallerel.getContext(), StoryCommentActivity.class).putExtra("id", "202")
                .putExtra("articleUrl", "http://content.example/nation/202-typhoon").putExtra("articleCats", "5,254");
        return Robolectric.buildActivity(StoryCommentActivity.class, intent).setup().get();
    }

    private static RecyclerView list(StoryCommentActivity activity) {
        return activity.findViewById(R.id.commentList);
    }

    private static int count(StoryCommentActivity activity) {
        // Zero until an adapter is attached, so runUntil conditions can be polled before the first
        // load finishes.
        return list(activity).getAdapter() == null ? 0 : list(activity).getAdapter().getItemCount();
    }

    /**
     * Scrolls first because a RecyclerView only binds holders for positions on screen; the holder
     * stays null until the row is laid out.
     */
    private static View row(StoryCommentActivity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        runUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Six comments against a first page of five leave exactly one for the second page, which both
     * paging tests rely on.
     */
    private static StoryCommentActivity firstPageOfSixComments() {
        signIn();
        for (int i = 1; i <= 6; i++) {
            postDirectly("comment " + i);
        }
        StoryCommentActivity comments = openComments();
        runUntil("the first page", () -> count(comments) == 5);
        return comments;
    }

    @Test
    public void commentsPageWithoutDoublingAndAPostedCommentIsReadBack() {
        StoryCommentActivity comments = firstPageOfSixComments();
        // Scrolling to the fifth row, the last of the first page, is expected to start the next
        // page load.
        list(comments).smoothScrollToPosition(4);
        runUntil("the second page", () -> count(comments) == 6);
        // An extra second of looper time lets any repeated page request land; the count must still
        // be six afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(6, count(comments));

        ((EditText) comments.findViewById(R.id.commentbox)).setText("My own view");
        // postComment gets a null View, as a click handler would ignore it. The wait below expects
        // the list reloaded to a first page of five with the new comment on top.
        comments.postComment(null);
        runUntil("the posted comment", () -> count(comments) == 5 && "My own view".equals(text(row(comments, 0), R.id.comment_item_comment)));
        assertEquals("Facebook Reader", text(row(comments, 0), R.id.comment_item_name));
        // Started services are drained in order until the GMRecordService one appears, skipping
        // any other service the activity started.
        Intent engagement = shadowOf(comments).getNextStartedService();
        while (engagement != null && (engagement.getComponent() == null || !engagement.getComponent().getClassName().equals(GMRecordService.class.getName()))) {
            engagement = shadowOf(comments).getNextStartedService();
        }
        assertEquals("COMMENT", engagement.getStringExtra("action"));
        assertEquals("5,254", engagement.getStringExtra("categories"));
    }

    @Test
    public void aFailedNextPageLetsPagingGoOn() throws Exception {
        StoryCommentActivity comments = firstPageOfSixComments();
        // Blanking streamId by reflection makes the next-page request fail while the server keeps
        // running.
        java.lang.reflect.Field stream = StoryCommentActivity.class.getDeclaredField("streamId");
        stream.setAccessible(true);
        stream.set(comments, "");
        list(comments).smoothScrollToPosition(4);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("the failed page ends the paging", View.GONE, comments.findViewById(R.id.loadmore).getVisibility());
        // With the stream restored, scrolling to the top and back down must load the page again,
        // so one failure does not stop paging for good.
        stream.set(comments, STREAM);
        list(comments).smoothScrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list(comments).smoothScrollToPosition(4);
        runUntil("the second page", () -> count(comments) == 6);
    }

    @Test
    public void facebookCommentsKeepOnlyFacebookPagesInTheirView() {
        FbCommentActivity fb = Robolectric.buildActivity(FbCommentActivity.class, new Intent(Tallerel.getContext(), FbCommentActivity.class)
                .putExtra("articleUrl", "http://content.example/nation/202-typhoon")).setup().get();
        android.webkit.WebView web = fb.findViewById(R.id.commentsView);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // Facebook hosts stay in the WebView (false means not overridden); other hosts, and URLs
        // with no host at all, are handed off.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.facebook.com/login.php"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://partner.example/a"));
        assertTrue("a page without a host", client.shouldOverrideUrlLoading(web, "about:blank"));
    }

    @Test
    public void repliesAreListedUnderTheirCommentAndVotesCanBeUndone() {
        signIn();
        postDirectly("first");
        StoryCommentActivity comments = openComments();
        runUntil("the comment", () -> count(comments) == 1);
        View first = row(comments, 0);
        // The reply box and its send button sit inside the comment's own row, so they are looked
        // up from that row.
        first.findViewById(R.id.comment_item_reply).performClick();
        ((EditText) first.findViewById(R.id.replybox)).setText("a reply");
        first.findViewById(R.id.replysend).performClick();
        runUntil("the reply", () -> count(comments) == 2);
        View reply = row(comments, 1);
        assertEquals("a reply", text(reply, R.id.comment_item_comment));
        // Replies are flattened into the same list right after their parent, marked by the indent
        // view.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.replyIndent).getVisibility());

        // Rows are fetched again after each click in case the click rebinds them. Up gives +1,
        // down from +1 gives -1 (a switch), and a second down undoes it to 0.
        row(comments, 0).findViewById(R.id.comment_item_vote_up).performClick();
        assertEquals("+1", text(row(comments, 0), R.id.comment_item_votes));
        row(comments, 0).findViewById(R.id.comment_item_vote_down).performClick();
        assertEquals("-1", text(row(comments, 0), R.id.comment_item_votes));
        row(comments, 0).findViewById(R.id.comment_item_vote_down).performClick();
        assertEquals("0", text(row(comments, 0), R.id.comment_item_votes));
        // The refresh reloads from the server, so reading 0 afterwards shows the undo was stored,
        // not only drawn.
        comments.onRefresh();
        runUntil("the refreshed votes", () -> count(comments) == 2 && "0".equals(text(row(comments, 0), R.id.comment_item_votes)));
    }

    @Test
    public void signedOutOrOfflineReadersArePrompted() {
        // Nobody is signed in yet, so the first post attempt must bring the sign-in prompt.
        StoryCommentActivity comments = openComments();
        runUntil("the empty thread", () -> comments.findViewById(R.id.nocomments).getVisibility() == View.VISIBLE);
        ((EditText) comments.findViewById(R.id.commentbox)).setText("hello");
        comments.postComment(null);
        awaitAlert(comments.getString(R.string.comment_alert_login));

        signIn();
        // The network is cleared only after sign-in, so the offline message is reached once the
        // sign-in check passes.
        shadowOf((ConnectivityManager) comments.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        comments.postComment(null);
        awaitAlert(comments.getString(R.string.no_connection));
    }

    @Test
    public void badgesAndChallengesReportTheRecordedActions() {
        signIn();
        for (int i = 0; i < 3; i++) {
            GSObject action = new GSObject();
            action.put("UID", "_gid_facebook_user");
            action.put("action", "campus_read");
            GSAPI.getInstance().sendRequest("gm.notifyAction", action, null, null);
        }
        GMActivity badges = Robolectric.buildActivity(GMActivity.class,
                new Intent(Tallerel.getContext(), GMActivity.class).putExtra("category", "BADGES")).setup().get();
        GridView grid = badges.findViewById(R.id.badgegrid);
        runUntil("the badges", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, badges.findViewById(R.id.gm_container).getVisibility());
        assertEquals("Badges", badges.getSupportActionBar().getTitle());

        GMActivity challenges = Robolectric.buildActivity(GMActivity.class,
                new Intent(Tallerel.getContext(), GMActivity.class).putExtra("category", "CHALLENGES")).setup().get();
        RecyclerView cards = challenges.findViewById(R.id.challengeview);
        runUntil("the challenges", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 5);
        // Position 2 is the card the test expects for campus reading; it is scrolled in before its
        // holder is read.
        cards.scrollToPosition(2);
        runUntil("the campus card", () -> cards.findViewHolderForAdapterPosition(2) != null);
        View campus = cards.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Points: 30", text(campus, R.id.current_points));
        assertTrue(text(campus, R.id.challenge_stat).contains("Read Campus: 3/3"));
    }

    @Test
    public void badgesErrorGoesBack() {
        // This site user is expected to have no Gigya account, so loading the badges fails and an
        // error alert appears.
        Tallerel.getAuthManager().login(new UserProfile("no-gigya-account", "Ana", "Reyes", "sig", "1", "", "", "", "", "site"));
        GMActivity badges = Robolectric.buildActivity(GMActivity.class,
                new Intent(Tallerel.getContext(), GMActivity.class).putExtra("category", "BADGES")).setup().get();
        runUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(badges.getString(R.string.gm_badge_error_loading), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The neutral button is expected to finish the activity, which the wait then checks.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runUntil("going back", badges::isFinishing);
    }

    /**
     * Signs in through Gigya first, then replaces the session user with a site user carrying an X
     * slug. Title and body are filled, but nothing is sent yet.
     */
    private static SubmitActivity signedInSubmitForm(String title, String body) {
        signIn();
        Tallerel.getAuthManager().login(new UserProfile("site-user-1", "Ana", "Reyes", "sig", "1", "", "", "", "", "site"));
        Tallerel.getAuthManager().getUser().setXSlug("ana-reyes");
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        ((EditText) submit.findViewById(R.id.submit_title)).setText(title);
        ((EditText) submit.findViewById(R.id.submit_body)).setText(body);
        return submit;
    }

    @Test
    public void submittingAStoryRunsTheWholePipelineAndItCanBeReadBack() throws Exception {
        SubmitActivity submit = signedInSubmitForm("Street lights are back", "<p>The lights work again.</p>");
        EditText tagField = submit.findViewById(R.id.xtag_field);
        android.widget.Filterable suggestions = (android.widget.Filterable) ((android.widget.AutoCompleteTextView) tagField).getAdapter();
        // Filtering runs on a background thread, so the count of two suggestions has to be waited
        // for.
        suggestions.getFilter().filter("tra");
        runUntil("the tag suggestions", () -> ((android.widget.Adapter) suggestions).getCount() == 2);
        // Enter is pressed while the field is still empty; filtering does not fill the field, so
        // no chip may appear.
        tagField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TagFlowLayout chips = submit.findViewById(R.id.xtag_grid);
        assertEquals("Enter on an empty field adds nothing", 0, chips.getChildCount());
        tagField.setText("Transport");
        tagField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, chips.getChildCount());

        shadowOf(submit).clickMenuItem(R.id.action_submit_send);
        runUntil("the published story", () -> {
            try {
                // Any exception from getStory counts as not published yet, so polling goes on.
                return com.tallerel.TallerelMobile.api.StoryApi.getStory("street-lights-are-back") != null;
            } catch (Exception e) {
                return false;
            }
        });
        // The chip's text travels with the story and comes back as its hashtags.
        assertEquals("Transport", com.tallerel.TallerelMobile.api.StoryApi.getStory("street-lights-are-back").getHashtags());
        awaitAlert(submit.getString(R.string.submit_success_message));
    }

    @Test
    public void aRetryAfterTheTokenLapsedPublishesTheStoryAlreadyCreated() throws Exception {
        SubmitActivity submit = signedInSubmitForm("Bridge reopens", "<p>Open again.</p>");
        // A missing image file makes the upload step fail after the story exists, which the alert
        // below expects.
        submit.imagePath = "/missing/photo.jpg";
        shadowOf(submit).clickMenuItem(R.id.action_submit_send);
        awaitAlert(submit.getString(R.string.submit_msg_imguploadfailed));
        // The thumbnail is removed and the X token cleared before the retry. The retry must
        // publish the story that already exists rather than create a second one under a "-2" slug.
        submit.findViewById(R.id.tnDeleteBtn).performClick();
        Tallerel.getAppPrefs().clearXToken();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitAlert(submit.getString(R.string.submit_success_message));
        assertNotNull(com.tallerel.TallerelMobile.api.StoryApi.getStory("bridge-reopens"));
        assertNull("no second story", com.tallerel.TallerelMobile.api.StoryApi.getStory("bridge-reopens-2"));
    }

    @Test
    public void submittingSignedOutAsksForSignInAndLeavingWarns() {
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        // With both fields empty, the first send only flags the title as required.
        shadowOf(submit).clickMenuItem(R.id.action_submit_send);
        assertEquals(submit.getString(R.string.err_required_field), ((android.support.design.widget.TextInputLayout) submit.findViewById(R.id.submit_title_til)).getError());
        ((EditText) submit.findViewById(R.id.submit_title)).setText("A title");
        ((EditText) submit.findViewById(R.id.submit_body)).setText("A body");
        shadowOf(submit).clickMenuItem(R.id.action_submit_send);
        awaitAlert(submit.getString(R.string.submit_msg_notloggedin));
        // The neutral button starts LoginActivity for a result; request code 3 is the value the
        // test pins.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(3, login.requestCode);

        // Back with filled fields must warn and keep the activity open.
        submit.onBackPressed();
        awaitAlert(submit.getString(R.string.submit_exit_warning));
        assertFalse(submit.isFinishing());
    }
}
