/*
 * Opens the story screen either from the top stories list or from an intent that holds only an id,
 * and waits until the page's web view has loaded its body. It then checks the title, body, link
 * handling, favourites, menu actions, text size and engagement recording. Helpers reach the page
 * on screen through the pager fragment in the story container and its child fragments. They return
 * null until that page has a view, so tests poll them with runUntil. Favourites and text size live
 * in the shared database and preferences, so the tests that change them set them back before they
 * end.
 */
package com.tallerel.TallerelMobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSAPI;
import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.fragment.StoryPageFragment;
import com.tallerel.TallerelMobile.service.GMRecordService;
import com.tallerel.TallerelMobile.types.TextSize;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class StoryScreenTest extends AppTestCase {

    /**
     * Finds the story page the user sees: first the pager fragment in the story container, then
     * the first of its child fragments whose user-visible hint is set and which has a view. It
     * returns null while either is not yet created, which lets callers poll it.
     */
    private static StoryPageFragment shownPage(StoryViewActivity activity) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.storyview_container);
        if (pager == null || pager.getView() == null) {
            return null;
        }
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page != null && page.getUserVisibleHint() && page.getView() != null) {
                return (StoryPageFragment) page;
            }
        }
        return null;
    }

    /**
     * Returns the last HTML given to the page's web view through loadDataWithBaseURL, or null
     * before a page is shown. A non-null result means the body has loaded.
     */
    private static ShadowWebView.LoadDataWithBaseURL body(StoryViewActivity activity) {
        StoryPageFragment page = shownPage(activity);
        return page == null ? null : shadowOf((WebView) page.getView().findViewById(R.id.webkit)).getLastLoadDataWithBaseURL();
    }

    /**
     * Expects a page to be shown, so call it only after body has returned non-null.
     */
    private static String title(StoryViewActivity activity) {
        return ((TextView) shownPage(activity).getView().findViewById(R.id.svf_title)).getText().toString();
    }

    /**
     * Taps the row at the given position in the main screen's section list and builds the story
     * screen from the intent that the tap started. It returns once the body is loaded. In the test
     * data, position 0 opens story 201 and position 1 opens story 202.
     */
    private static StoryViewActivity openFromTopStories(int position) {
        MainActivity main = MainScreenTest.openMain();
        RecyclerView list = main.findViewById(R.id.sectionlist);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        StoryViewActivity story = Robolectric.buildActivity(StoryViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        runUntil("the story body", () -> body(story) != null);
        return story;
    }

    @Test
    public void storyFromTopStoriesShowsItsBodySwipesAndIsAddedToFavourites() {
        StoryViewActivity story = openFromTopStories(1);
        assertEquals("Typhoon leaves thousands without power", title(story));
        ShadowWebView.LoadDataWithBaseURL page = body(story);
        // The base URL is the story's content address, so relative links in the body resolve
        // against it.
        assertEquals("http://content.example/nation/202-typhoon", page.baseUrl);
        assertTrue(page.data.contains("<div id=\"story-body\"><p>Power crews are out in three provinces.</p></div>"));
        assertTrue(page.data.contains("data-story-id=\"202\""));
        WebView web = shownPage(story).getView().findViewById(R.id.webkit);
        // A link to a story on the news site stays in the app: the number before the dash, 203,
        // becomes the story id, filed under bookmarks. A link to any other host goes to the in-app
        // browser instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.news.example/nation/203-cup");
        Intent linked = shadowOf(story).getNextStartedActivity();
        assertEquals("203", linked.getStringExtra("id"));
        assertEquals(IdConstants.ID_BOOKMARKS, linked.getLongExtra("catId", 0));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
        assertEquals(BrowserActivity.class.getName(), shadowOf(story).getNextStartedActivity().getComponent().getClassName());

        ((ViewPager) story.findViewById(R.id.storyviewpager)).setCurrentItem(2);
        // Page index 2 holds the story whose body has the cup final score, id 203, and that story
        // is the one added to favourites.
        runUntil("the next story", () -> body(story) != null && body(story).data.contains("The final ended 2-1."));
        shadowOf(story).clickMenuItem(R.id.action_story_favorite);
        assertEquals("203", Tallerel.getDatabaseHandler().getFavoriteStory("203").getStoryId());
        assertEquals(story.getString(R.string.story_addfave_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A second tap on the same story finds it already saved and reports that, rather than
        // adding it again.
        shadowOf(story).clickMenuItem(R.id.action_story_favorite);
        assertEquals(story.getString(R.string.story_addfave_exists), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Removes the favourite so the shared database is left as it was for other tests.
        Tallerel.getDatabaseHandler().removeFavorite("203");
    }

    @Test
    public void storyKnownOnlyByIdIsFetchedFirst() {
        // Only an id and the search category are given, so the screen must fetch the story before
        // it can show a title.
        Intent intent = new Intent(Tallerel.getContext(), StoryViewActivity.class).putExtra("id", "206").putExtra("catId", IdConstants.ID_SEARCH);
        StoryViewActivity story = Robolectric.buildActivity(StoryViewActivity.class, intent).setup().get();
        runUntil("the story body", () -> body(story) != null);
        assertEquals("The wRap: the week in one page", title(story));

        // Id 999 matches no story, so loading fails and the screen shows an error alert.
        Intent missing = new Intent(Tallerel.getContext(), StoryViewActivity.class).putExtra("id", "999");
        StoryViewActivity none = Robolectric.buildActivity(StoryViewActivity.class, missing).setup().get();
        awaitAlert(none.getString(R.string.error_loading_story));
    }

    @Test
    public void storyActionsOpenCommentsAndChangeTheTextSize() {
        StoryViewActivity story = openFromTopStories(0);
        shadowOf(story).clickMenuItem(R.id.action_story_comments);
        Intent comments = shadowOf(story).getNextStartedActivity();
        assertEquals(StoryCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("201", comments.getStringExtra("id"));
        assertEquals("http://content.example/nation/201-senate-budget", comments.getStringExtra("articleUrl"));
        // The article's categories are passed as one comma-joined string.
        assertEquals("5,12,258", comments.getStringExtra("articleCats"));

        shadowOf(story).clickMenuItem(R.id.action_story_fb_comments);
        assertEquals("http://content.example/nation/201-senate-budget", shadowOf(story).getNextStartedActivity().getStringExtra("articleUrl"));

        WebView web = shownPage(story).getView().findViewById(R.id.webkit);
        // Takes the title size before zooming. The 0.5 tolerance in the checks allows for pixel
        // rounding of the 1.2 times scale.
        float titleSize = ((TextView) shownPage(story).getView().findViewById(R.id.svf_title)).getTextSize();
        shadowOf(story).clickMenuItem(R.id.action_story_textsize);
        // One tap moves the size from NORMAL to BIGGER, which sets the web view zoom to 120
        // percent and scales the title by 1.2.
        assertEquals(TextSize.BIGGER, Tallerel.getAppPrefs().getStoryZoomLevel());
        assertEquals(120, web.getSettings().getTextZoom());
        assertEquals(titleSize * 1.2f, ((TextView) shownPage(story).getView().findViewById(R.id.svf_title)).getTextSize(), 0.5f);
        ViewPager pager = story.findViewById(R.id.storyviewpager);
        // Pages to the next story and back, twice, so the first page is shown again; after that it
        // must still have the larger title size.
        for (int pass = 0; pass < 2; pass++) {
            pager.setCurrentItem(1);
            runUntil("the next story", () -> body(story) != null && body(story).data.contains("data-story-id=\"202\""));
            pager.setCurrentItem(0);
            runUntil("the first story again", () -> body(story) != null && body(story).data.contains("data-story-id=\"201\""));
        }
        assertEquals(titleSize * 1.2f, ((TextView) shownPage(story).getView().findViewById(R.id.svf_title)).getTextSize(), 0.5f);
        // Two more taps bring the size back to NORMAL, which leaves the shared preference as it
        // was for other tests.
        shadowOf(story).clickMenuItem(R.id.action_story_textsize);
        shadowOf(story).clickMenuItem(R.id.action_story_textsize);
        assertEquals(TextSize.NORMAL, Tallerel.getAppPrefs().getStoryZoomLevel());

        shadowOf(story).clickMenuItem(R.id.action_story_share);
        // Share opens a chooser dialog whose title is the share prompt string.
        assertEquals(story.getString(R.string.share_choose_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void readingAStoryRecordsTheEngagementForASignedInUser() {
        // Signs in through Gigya with the facebook provider, so reading a story is recorded for
        // that user.
        signInWithGigya("facebook");
        StoryViewActivity story = openFromTopStories(0);
        Intent read = null;
        // Drains the started services and keeps the last intent aimed at the record service; each
        // later match overwrites an earlier one.
        for (Intent started; (started = shadowOf(story).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(GMRecordService.class.getName())) read = started;
        }
        assertEquals("READ", read.getStringExtra("action"));
        assertEquals("201", read.getStringExtra("id"));
        assertEquals("5,12,258", read.getStringExtra("categories"));

        // Runs the record service directly on that intent, because Robolectric only records
        // started services and does not run them.
        Robolectric.buildIntentService(GMRecordService.class, read).create().get().onStartCommand(read, 0, 1);
        GSObject params = new GSObject();
        params.put("UID", "_gid_facebook_user");
        params.put("details", "full");
        GSResponse[] status = new GSResponse[1];
        // Sends the status request again on each poll and idles the main looper so the response
        // callback runs. The one-slot array carries the response out of the callback. Polling
        // stops once the first achievement shows 10 points.
        runUntil("the recorded action", () -> {
            GSAPI.getInstance().sendRequest("gm.getChallengeStatus", params, (method, response, context) -> status[0] = response, null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return status[0] != null && "10".equals(status[0].getArray("achievements", null).getObject(0).getString("pointsCurrent", ""));
        });
        // The second achievement stays at 0, so the read added points to the first achievement and
        // not to the second.
        assertEquals("0", status[0].getArray("achievements", null).getObject(1).getString("pointsCurrent", ""));
    }
}
