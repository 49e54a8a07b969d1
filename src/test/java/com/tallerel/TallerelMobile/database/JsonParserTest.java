/*
 * Feeds hand-written JSON to JsonParser and StoryParser and checks the model objects they build.
 * The cases cover articles with sponsor and redirect data, lists whose totals go into AppPrefs,
 * mood navigator data and the dominant mood, menu ad units, account replies and user stories.
 * parseArticle throws on a missing title, while the account-reply helpers return empty strings or
 * null on bad input.
 */
package com.tallerel.TallerelMobile.database;

import static org.junit.Assert.*;

import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.Bookmark;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.tallerel.TallerelMobile.model.XTag;
import com.tallerel.TallerelMobile.types.Brand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

public class JsonParserTest extends AppTestCase {

    @Test
    public void articleWithSponsorAndRedirect() throws Exception {
        // The sponsor object and the native redirect URL are nested. A sponsored article with no
        // callout gets In Partnership with, and with no mood meter its dominant mood is divided.
        Article a = JsonParser.parseArticle(new JSONObject("{\"id\":\"9\",\"title\":\"T\",\"fulltext\":\"<p>x</p>\","
                + "\"sponsor\":{\"company_name\":\"Acme\",\"campaign_url\":\"http://acme\"},"
                + "\"redirect_url\":{\"native\":\"http://partner/9\"}}"));
        assertEquals("9", a.getStoryId());
        // Articles parsed here default to the TALLEREL brand.
        assertEquals(Brand.TALLEREL, a.getType());
        assertEquals("<p>x</p>", a.getFullText());
        assertTrue(a.isSponsored());
        assertEquals("Acme", a.getCompanyName());
        assertEquals("http://acme", a.getCampaignUrl());
        assertEquals("In Partnership with", a.getCampaignCallout());
        assertTrue(a.hasRedirectUrl());
        assertEquals("http://partner/9", a.getRedirectUrl());
        assertEquals("divided", a.getDominantMood());
    }

    @Test(expected = JSONException.class)
    public void articleWithoutTitleIsRejected() throws Exception {
        // A missing title throws JSONException instead of producing a blank article.
        JsonParser.parseArticle(new JSONObject("{\"id\":\"9\"}"));
    }

    @Test
    public void articleListStoresTheTotal() throws Exception {
        // The total 37 is stored against 555, the category passed in, and each article takes that
        // category.
        List<Article> list = JsonParser.parseArticleList(new JSONObject(
                "{\"total\":37,\"data\":[{\"id\":\"1\",\"title\":\"A\"},{\"id\":\"2\",\"title\":\"B\"}]}"), 555);
        assertEquals(2, list.size());
        assertEquals(555, list.get(1).getCategoryId());
        assertEquals(37, Tallerel.getAppPrefs().getStoryTotal(555));
    }

    @Test
    public void feedArticlesGoToTheFrontPage() throws Exception {
        // Feed articles are filed under ID_TOP_STORIES, since no category is passed in.
        List<Article> list = JsonParser.parseFeedArticles(new JSONObject("{\"data\":[{\"id\":\"1\",\"title\":\"A\"}]}"));
        assertEquals(IdConstants.ID_TOP_STORIES, list.get(0).getCategoryId());
    }

    @Test
    public void moodNavigatorWithDominantMood() throws Exception {
        // The moods value is a JSON string nested inside JSON, so its quotes are escaped. The
        // second entry has no title and is dropped, leaving one article whose counts 3, 9, 0 make
        // sad dominant. topMood is kept as sent, in upper case.
        Map<String, Object> result = JsonParser.parseMoodNavigator(new JSONObject("{\"data\":{\"moodnavigator\":["
                + "{\"id\":\"1\",\"title\":\"A\",\"moodmeter\":{\"moods\":\"" + moods(3, 9, 0).replace("\"", "\\\"") + "\"}},"
                + "{\"id\":\"2\"}],"
                + "\"moodinfo\":{\"topmood\":\"SAD\",\"start\":\"0930 01 December, 2026\",\"end\":\"1800 15 December, 2026\"}}}"));
        List<?> list = (List<?>) result.get("moodnavigator");
        assertEquals(1, list.size());
        assertEquals("sad", ((Article) list.get(0)).getDominantMood());
        assertEquals("SAD", result.get("topMood"));
    }

    @Test
    public void dominantMoodNeedsAStrictWinner() {
        // A mood wins only with a count strictly above every other. 1, 0, 4 gives angry, a 4 to 4
        // tie gives an empty string, and a string without the other moods also gives an empty
        // string.
        assertEquals("angry", JsonParser.parseDominantMood(moods(1, 0, 4)));
        assertEquals("", JsonParser.parseDominantMood(moods(4, 0, 4)));
        assertEquals("", JsonParser.parseDominantMood("{\"happy\":1,\"angry\":4}"));
    }

    /**
     * Builds the eight-key moods string in which only happy, sad and angry vary.
     */
    private static String moods(int happy, int sad, int angry) {
        return "{\"happy\":" + happy + ",\"sad\":" + sad + ",\"angry\":" + angry
                + ",\"dont_care\":0,\"inspired\":0,\"afraid\":0,\"amused\":0,\"annoyed\":0}";
    }

    @Test
    public void menuItemsDefaultTheirCategory() throws Exception {
        // An item with no category_id gets ID_DEFAULT_CATEGORY and the ad_default_2 string as its
        // ad unit, and every item takes the section argument. An object with no data yields an
        // empty list, and a null object yields null.
        List<Bookmark> items = JsonParser.parseAdUnits(new JSONObject(
                "{\"data\":[{\"title\":\"About\",\"link\":\"http://a\"},{\"category_id\":5,\"title\":\"Nation\",\"ad_unit\":\"/n\"}]}"), 1);
        assertEquals(IdConstants.ID_DEFAULT_CATEGORY, items.get(0).getCategoryId());
        assertEquals(Tallerel.getContext().getString(com.tallerel.TallerelMobile.R.string.ad_default_2), items.get(0).getAdUnit());
        assertEquals(5, items.get(1).getCategoryId());
        assertEquals(1, items.get(1).getSection());
        assertTrue(JsonParser.parseAdUnits(new JSONObject("{}"), 1).isEmpty());
        assertNull(JsonParser.parseAdUnits(null, 1));
    }

    @Test
    public void accountReplies() {
        // party_id maps to the uid and login_id to the username. A reply carrying only first_name
        // gives null.
        UserProfile user = JsonParser.parseGigyaUser("{\"party_id\":\"u1\",\"gigya_signature\":\"s\",\"gigya_signature_timestamp\":\"1\","
                + "\"first_name\":\"Ana\",\"last_name\":\"Reyes\",\"login_id\":\"ana@example.org\"}");
        assertEquals("u1", user.getUid());
        assertEquals("ana@example.org", user.getMeUsername());
        assertTrue(user.isComplete());
        assertNull(JsonParser.parseGigyaUser("{\"first_name\":\"Ana\"}"));

        // parseProfileValue returns profile_value as a string. It returns an empty string for data
        // true or for non-JSON input, and [] for data false.
        assertEquals("[1488551]", JsonParser.parseProfileValue("{\"data\":{\"profile_value\":\"[1488551]\"}}"));
        assertEquals("", JsonParser.parseProfileValue("{\"data\":true}"));
        assertEquals("[]", JsonParser.parseProfileValue("{\"data\":false}"));
        assertEquals("", JsonParser.parseProfileValue("not json"));
        // The first article_url is returned, and an empty data array gives an empty string.
        assertEquals("http://w", JsonParser.parseArticleUrl("{\"data\":[{\"article_url\":\"http://w\"}]}"));
        assertEquals("", JsonParser.parseArticleUrl("{\"data\":[]}"));
    }

    @Test
    public void xStories() throws Exception {
        // In a user story the byline comes from the user unless anonymous_flag is 1, the article
        // URL joins the user slug and the story slug, and the image is the story_large photo.
        JSONObject json = new JSONObject("{\"slug\":\"s1\",\"title\":\"Street\",\"content\":\"<p>c</p>\","
                + "\"date_published\":\"2026-12-15T10:00:00Z\",\"user\":{\"slug\":\"ana\",\"byline\":\"Ana\",\"anonymous_flag\":0,"
                + "\"photos\":[{\"alias_name\":\"profile_large\",\"storage_url\":\"http://p\"}]},"
                + "\"photos\":[{\"alias_name\":\"story_large\",\"storage_url\":\"http://s\"}],\"tags\":[{\"name\":\"Flood\"}]}");
        List<Article> list = StoryParser.parseStories(new JSONArray().put(json), IdConstants.ID_X_STORIES);
        Article a = list.get(0);
        assertEquals(Brand.X, a.getType());
        assertEquals("s1", a.getStoryId());
        assertEquals("Ana", a.getByline());
        assertEquals("http://x.news.example/x/ana/s1", a.getArticleUrl());
        assertEquals("http://s", a.getImageUrl());
        assertEquals("Flood", a.getHashtags());
        assertEquals(IdConstants.ID_X_STORIES, a.getCategoryId());

        // With the flag set to 1 the byline becomes Anonymous. A null array gives null.
        json.getJSONObject("user").put("anonymous_flag", 1);
        assertEquals("Anonymous", StoryParser.parseStory(json).getByline());
        assertNull(StoryParser.parseStories(null, 1));

        // An entry without name and slug is skipped.
        List<XTag> tags = StoryParser.parseRelatedItems("[{\"name\":\"Flood\",\"slug\":\"flood\"},{\"nope\":1}]");
        assertEquals(1, tags.size());
        assertEquals("Flood", tags.get(0).getName());
    }
}
