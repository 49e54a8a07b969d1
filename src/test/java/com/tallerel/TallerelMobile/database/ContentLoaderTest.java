/*
 * Tests ContentLoader, which fetches through the API and keeps the results in DatabaseHandler. The
 * fixture server is stopped partway through several tests to show which calls fall back to stored
 * data and which report failure. A true argument to the sync methods makes them fetch whatever the
 * refresh stamp says, and false lets a fresh stamp skip the fetch.
 */
package com.tallerel.TallerelMobile.database;

import static org.junit.Assert.*;

import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.model.Article;

import org.junit.Test;

import java.util.List;

public class ContentLoaderTest extends AppTestCase {
    private final DatabaseHandler db = Tallerel.getDatabaseHandler();

    @Test
    public void storyIsFetchedOnceThenServedFromTheDatabase() {
        Article fetched = ContentLoader.fetchStory("202");
        assertEquals("Typhoon leaves thousands without power", fetched.getTitle());
        assertEquals("<p>Power crews are out in three provinces.</p>", db.getStory("202").getFullText());
        // After the first fetch, the story is served from the database without the network while
        // it has not expired.
        server.stop();
        assertEquals("cached copy while fresh", "<p>Power crews are out in three provinces.</p>",
                ContentLoader.fetchStory("202").getFullText());
    }

    @Test
    public void staleStoryIsFetchedAgainAndAFailedFetchGivesNull() {
        Article stale = DatabaseHandlerTest.story("207", "Old", 0);
        // An expiry date of 1 marks the stored copy as stale, so fetchStory goes back to the
        // server and replaces the Old title.
        stale.setExpiryDate(1);
        db.saveStory(stale);
        assertEquals("Schools reopen after the storm", ContentLoader.fetchStory("207").getTitle());
        // An id the server does not know gives null.
        assertNull(ContentLoader.fetchStory("no-such-story"));
    }

    @Test
    public void frontPageSyncRespectsItsStamp() {
        assertTrue(ContentLoader.syncFrontPage(true));
        assertEquals(3, db.getCacheStories().size());
        server.stop();
        // With the stamp fresh, the call succeeds without touching the network. Forcing it with
        // the server down fails and leaves the three cached stories in place.
        assertTrue("not due: nothing fetched", ContentLoader.syncFrontPage(false));
        assertFalse(ContentLoader.syncFrontPage(true));
        assertEquals(3, db.getCacheStories().size());
    }

    @Test
    public void categoryPagesSkipStoriesAlreadyCached() {
        assertTrue(ContentLoader.syncCategory(5L, true));
        assertEquals(3, db.getCategoryStories(5).size());
        // Page 0 of category 5 is empty because all three of its stories are already cached.
        // Category 12, which was not synced, yields six on page 2.
        assertTrue(ContentLoader.fetchCategoryStories(5L, 0).isEmpty());
        assertEquals(6, ContentLoader.fetchCategoryStories(12L, 2).size());
    }

    @Test
    public void moodNavigatorAndTheWrap() {
        assertTrue(ContentLoader.syncMoodNavigator(true));
        assertEquals(12, db.getMoodNavigatorStories().size());
        // The sync also writes the top mood, in lower case, and the end date into AppPrefs.
        assertEquals("happy", Tallerel.getAppPrefs().getTopMood());
        assertEquals("Dec 15, 2026 09:30 PM", Tallerel.getAppPrefs().getFormattedTopMoodEndDate());

        String wrap = ContentLoader.fetchTheWrapUrl(false);
        assertEquals("http://content.example/the-wrap/206-week?noheader=1", wrap);
        // The wrap URL is kept after a fetch. With the server down, a false call returns the
        // stored URL and a true call returns an empty string.
        server.stop();
        assertEquals(wrap, ContentLoader.fetchTheWrapUrl(false));
        assertEquals("", ContentLoader.fetchTheWrapUrl(true));
    }

    @Test
    public void xStoriesListAndRefresh() {
        assertTrue(ContentLoader.syncXStories(true));
        assertEquals(3, db.getCategoryStories(IdConstants.ID_X_STORIES).size());
        // fetchStoryList leaves out stories already cached, so page 1 is empty right after a sync.
        assertTrue("cached ones are left out", ContentLoader.fetchStoryList(1).isEmpty());
        assertEquals("A night market returns", ContentLoader.fetchStoryRefresh(true, "night-market").getTitle());
        server.stop();
        // With true, fetchStoryRefresh goes to the server and gives null when it is down. With
        // false it reads the cached copy.
        assertNull(ContentLoader.fetchStoryRefresh(true, "night-market"));
        assertEquals("A night market returns", ContentLoader.fetchStoryRefresh(false, "night-market").getTitle());
    }

    @Test
    public void menuSyncKeepsTheOldMenuWhenTheServerIsDown() {
        ContentLoader.syncUserItems(true, 4551);
        assertEquals(1, db.getMenuItems(4551).size());
        // A failed forced menu sync leaves the stored section as it was, with its one item still
        // there.
        server.stop();
        ContentLoader.syncUserItems(true, 4551);
        assertEquals(1, db.getMenuItems(4551).size());
    }
}
