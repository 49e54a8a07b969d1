/*
 * Exercises DatabaseHandler's tables directly, with no network: stored stories with sponsor data,
 * the per-category cache, favourites, menu items by section, the ordered mood navigator list and
 * notification ids. The static story helper builds minimal articles and is also used by
 * ContentLoaderTest. The handler is shared through Tallerel, so tests use db- prefixed ids or
 * their own section numbers and clear the tables they count.
 */
package com.tallerel.TallerelMobile.database;

import static org.junit.Assert.*;

import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.Author;
import com.tallerel.TallerelMobile.model.Bookmark;

import org.junit.Test;

import java.util.List;

public class DatabaseHandlerTest extends AppTestCase {
    private final DatabaseHandler db = Tallerel.getDatabaseHandler();

    /**
     * Builds an article whose body wraps the headline in a paragraph and whose publish day is the
     * id length mod 9. For example, db-sponsor has 10 characters and gets 2026-12-01, while 207
     * gets 2026-12-03.
     */
    static Article story(String id, String headline, long catId) {
        Article a = new Article();
        a.setStoryId(id);
        a.setTitle(headline);
        a.setFullText("<p>" + headline + "</p>");
        a.setDatePublished("2026-12-0" + (id.length() % 9) + " 10:00:00");
        a.setCategoryId(catId);
        return a;
    }

    @Test
    public void storySponsorSurvivesTheDatabase() {
        Article a = story("db-sponsor", "Sponsored", 0);
        Author sponsor = new Author();
        sponsor.companyName = "Island Air";
        sponsor.sponsorshipText = "Sponsored by Island Air";
        // applySponsor with true puts the company name and sponsorship text on the article, and
        // the flag and both values survive a save and a read.
        a.applySponsor(true, sponsor);
        db.saveStory(a);

        Article read = db.getStory("db-sponsor");
        assertTrue(read.isSponsored());
        assertEquals("Island Air", read.getCompanyName());
        assertEquals("Sponsored by Island Air", read.getSponsorshipText());
        // A missing id gives null.
        assertNull(db.getStory("db-missing"));
    }

    @Test
    public void updateKeepsStoredTextWhenTheNewCopyIsBlank() {
        db.saveStory(story("db-upd", "First headline", 0));
        // The update carries an empty title and a new body. Blank fields keep the stored value and
        // non-blank ones replace it.
        Article summary = story("db-upd", "", 0);
        summary.setFullText("<p>new body</p>");
        db.updateStory(summary);
        Article read = db.getStory("db-upd");
        assertEquals("First headline", read.getTitle());
        assertEquals("<p>new body</p>", read.getFullText());
    }

    @Test
    public void cacheListsStoriesPerCategory() {
        db.saveToCache(story("db-c1", "One", 4242));
        db.saveToCache(story("db-c2", "Two", 4242));
        db.saveToCache(story("db-c3", "Other", 4343));
        // The list holds only the requested category. deleteCacheEntry takes the row id from
        // getId, not the story id.
        List<Article> list = db.getCategoryStories(4242);
        assertEquals(2, list.size());
        assertEquals(4242, list.get(0).getCategoryId());
        db.deleteCacheEntry(list.get(0).getId());
        assertEquals(1, db.getCategoryStories(4242).size());
    }

    @Test
    public void favouritesAddOnceAndRemove() {
        Article a = story("db-fav", "Favourite", 0);
        db.saveStory(a);
        // addFavorite returns false for an article already in favourites. removeFavorite returns
        // the number of rows it deleted.
        assertTrue(db.addFavorite(a));
        assertFalse(db.addFavorite(a));
        assertEquals("db-fav", db.getFavoriteStory("db-fav").getStoryId());
        assertEquals(1, db.removeFavorite("db-fav"));
        assertNull(db.getFavoriteStory("db-fav"));
    }

    @Test
    public void menuItemsBySection() {
        // The section is cleared first so rows from earlier runs cannot change the count.
        db.deleteMenuSection(77);
        // The second argument is read back as the category id, the fourth as the ad unit and the
        // fifth as the section.
        db.saveMenuItem(new Bookmark(0, 5, "Nation", "/ad/nation", 77, "http://example/nation"));
        db.saveMenuItem(new Bookmark(0, 12, "World", "/ad/world", 77, "http://example/world"));
        List<Bookmark> items = db.getMenuItems(77);
        assertEquals(2, items.size());
        assertEquals(5, items.get(0).getCategoryId());
        assertEquals("/ad/nation", items.get(0).getAdUnit());
        db.deleteMenuSection(77);
        assertTrue(db.getMenuItems(77).isEmpty());
    }

    @Test
    public void moodNavigatorKeepsOrder() {
        db.clearMoodNavigator();
        db.addMoodNavigatorStory(story("db-m1", "Mood one", 0));
        db.addMoodNavigatorStory(story("db-m2", "Mood two", 0));
        // Adding db-m1 again creates no second row and does not move it, so the list keeps
        // first-insertion order.
        db.addMoodNavigatorStory(story("db-m1", "Mood one", 0));
        List<Article> list = db.getMoodNavigatorStories();
        assertEquals(2, list.size());
        assertEquals("db-m1", list.get(0).getStoryId());
    }

    @Test
    public void notificationsCountDistinctIds() {
        db.clearNotifications();
        // A duplicate id counts once, and deleting by id takes it out of the count.
        db.addNotification("n1");
        db.addNotification("n1");
        db.addNotification("n2");
        assertEquals(2, db.getNotificationCount());
        db.deleteNotification("n1");
        assertEquals(1, db.getNotificationCount());
    }
}
