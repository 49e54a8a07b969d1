/*
 * Exercises the network layer against the HTTP fixture from AppTestCase: TallerelApi for content,
 * push and mood voting, UserService for account profile calls, StoryApi for the user-story
 * service, and HttpClient directly once the server is gone. Results are read back through the same
 * APIs or through Tallerel's shared AppPrefs and AuthManager, so several calls depend on state an
 * earlier call left behind, such as the client hash, the device salt or the X token. The last test
 * stops the fixture server, then points the tallerel.server system property at a throwaway server
 * to show how network failures and malformed replies reach callers.
 */
package com.tallerel.TallerelMobile.api;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.SignatureUtil;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.Bookmark;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.tallerel.TallerelMobile.model.XTag;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiTest extends AppTestCase {

    @Test
    public void contentEndpoints() throws Exception {
        List<Article> top = TallerelApi.getTopStories();
        assertEquals(3, top.size());
        assertEquals("203", top.get(2).getStoryId());

        // getArticleList also records the server's total in AppPrefs. Category 5 returns 3 stories
        // with a total of 3, while category 0 returns a page of 10 with a stored total of 12, so
        // the total comes from the reply and not from the list size.
        List<Article> nation = TallerelApi.getArticleList(5);
        assertEquals(3, nation.size());
        assertEquals(3, Tallerel.getAppPrefs().getStoryTotal(5));
        // Page 2 of category 5 starts with story 207, so paging asks for a different slice and
        // does not repeat page 1.
        assertEquals("207", TallerelApi.getArticleListPaged(5, 2).get(0).getStoryId());
        assertEquals(10, TallerelApi.getArticleList(0).size());
        assertEquals(12, Tallerel.getAppPrefs().getStoryTotal(0));
        assertEquals("202", TallerelApi.searchArticles("typhoon power").get(0).getStoryId());

        Article full = TallerelApi.getArticle("204");
        assertTrue(full.isSponsored());
        assertEquals("Island Air", full.getCompanyName());
        assertTrue(full.getFullText().startsWith("<p>Five places"));
        // An unknown id gives null instead of throwing.
        assertNull(TallerelApi.getArticle("999"));

        // The navigator comes back as a map holding the story list under moodnavigator, plus
        // topMood and start as the raw strings the server sent.
        Map<String, Object> mood = TallerelApi.getMoodNavigator();
        assertEquals(12, ((List<?>) mood.get("moodnavigator")).size());
        assertEquals("HAPPY", mood.get("topMood"));
        assertEquals("0900 01 December, 2026", mood.get("start"));

        assertEquals("http://content.example/the-wrap/206-week?noheader=1", TallerelApi.getNoHeaderListUrl());
        // Each menu item carries the section number it was requested with.
        List<Bookmark> menu = TallerelApi.getMobileMenu(5436);
        assertEquals(2, menu.size());
        assertEquals(5436, menu.get(0).getSection());
    }

    @Test
    public void pushAndMoodMeter() throws Exception {
        // ANDROID_ID is seeded before registerMobileDevice so the call runs with a known device
        // id.
        android.provider.Settings.Secure.putString(Tallerel.getContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "android-id-1");
        assertTrue(TallerelApi.registerMobileDevice("token-1", "1.0"));

        AppPrefs prefs = Tallerel.getAppPrefs();
        // submitMoodVote depends on the client hash in AppPrefs. It returns false until
        // generateNewClient has stored one.
        assertFalse("no client hash yet", TallerelApi.submitMoodVote("203", "happy"));
        TallerelApi.generateNewClient();
        assertTrue(prefs.getXmmClientHash().length() > 0);
        assertTrue(TallerelApi.submitMoodVote("203", "happy"));
        // A second vote on the same story from the same client is refused, even with a different
        // mood.
        assertFalse(TallerelApi.submitMoodVote("203", "bored"));

        // submitVote needs the device salt, which is only stored below, after registerDevice.
        assertFalse("no device salt yet", TallerelApi.submitVote("203", "sad"));
        // registerDevice returns null when the udid signature does not match. With the signUdid
        // signature it returns a map holding a salt and a signature over the success status, which
        // the test recomputes with signStatus.
        assertNull(TallerelApi.registerDevice("dev-1", "forged"));
        Map<String, String> device = TallerelApi.registerDevice("dev-1", SignatureUtil.signUdid("stand-in-mood-secret", "dev-1"));
        assertEquals(SignatureUtil.signStatus("success", "dev-1", device.get("salt"), "stand-in-mood-secret"), device.get("signature"));
        // The uuid and the salt are both stored before submitVote is called.
        prefs.setUuid("dev-1");
        prefs.setMmSalt(device.get("salt"));
        assertTrue(TallerelApi.submitVote("203", "dont_care"));
        // dont_care reads 4 after this vote and happy reads 41, so the breakdown holds running
        // counts per mood. The ranking lists happy first.
        assertEquals(4, new JSONObject(TallerelApi.getVoteBreakdown("203")).getInt("dont_care"));
        assertEquals("happy", new JSONObject(TallerelApi.getMoodRanking("203")).getJSONArray("ranking").getJSONObject(0).getString("mood"));
        assertEquals(41, new JSONObject(TallerelApi.getVoteBreakdown("203")).getInt("happy"));

        // After the salt is replaced, submitVote fails and getVoteBreakdown returns an empty
        // string, so callers cannot assume the reply is JSON.
        prefs.setMmSalt("wrong-salt");
        assertFalse(TallerelApi.submitVote("203", "sad"));
        assertEquals("", TallerelApi.getVoteBreakdown("203"));
    }

    @Test
    public void accountServer() {
        // The optional fields start empty. loadProfile fills in the email username and the X slug
        // on the user already logged in to the AuthManager, which is why login comes first.
        UserProfile user = new UserProfile("site-user-1", "Ana", "Reyes", "sig", "1700000000", "", "", "", "", "site");
        Tallerel.getAuthManager().login(user);
        assertTrue(UserService.loadProfile("site-user-1", "sig", "1700000000"));
        assertEquals("ana@example.org", user.getMeUsername());
        assertEquals("ana-reyes", user.getXSlug());
        assertFalse(UserService.loadProfile("nobody", "sig", "1"));

        // Inactive push sections are a bracketed list string and read back verbatim after an
        // update.
        assertEquals("[MOOD]", UserService.fetchInactivePn("site-user-1", "sig", "1"));
        assertTrue(UserService.updateInactivePn("site-user-1", "sig", "1", "[MOOD, THE_WRAP]"));
        assertEquals("[MOOD, THE_WRAP]", UserService.fetchInactivePn("site-user-1", "sig", "1"));
        assertTrue(UserService.updateMyAppCategories("site-user-1", "sig", "1", "[5]"));

        // An empty uid is rejected. A successful registerUser logs the new user into the
        // AuthManager.
        assertFalse(UserService.registerUser("", "a@b", "Bo", "Lee", 1990, 3, 4, "m", "facebook", "s", "1", ""));
        assertTrue(UserService.registerUser("fb-7", "bo@example.org", "Bo", "Lee", 1990, 3, 4, "m", "facebook", "s7", "2", "http://p"));
        UserProfile registered = Tallerel.getAuthManager().getUser();
        assertEquals("fb-7", registered.getUid());
        assertEquals("bo@example.org", registered.getMeUsername());
        // A fresh account has no inactive sections; the reply may be empty or [], and the replace
        // treats both the same.
        assertEquals("", UserService.fetchInactivePn("fb-7", "s7", "2").replace("[]", ""));
    }

    @Test
    public void xStoriesService() throws Exception {
        // Page 1 holds three stories and page 2 none.
        assertEquals(3, StoryApi.fetchStories(1).size());
        assertTrue(StoryApi.fetchStories(2).isEmpty());
        assertEquals("Our street flooded again", StoryApi.getStory("flooded-street").getTitle());
        // searchTags matches on a fragment: tra finds two tags.
        assertEquals(2, StoryApi.searchTags("tra").size());

        // requestToken fails when the slug is paired with a different user id.
        assertFalse(StoryApi.requestToken("ana-reyes", "someone-else", "x", "user"));
        Tallerel.getAuthManager().login(new UserProfile("u5", "Bo", "Lee", "s", "1", "", "", "", "", "facebook"));
        // loginWithProfile stores the chosen slug on the logged-in user and is refused when
        // another account already holds the slug.
        assertTrue(StoryApi.loginWithProfile("bo-lee", "Bo Lee", "bio", "u5", "bo@example.org", "user", "Bo", "Lee"));
        assertEquals("bo-lee", Tallerel.getAuthManager().getUser().getXSlug());
        assertFalse("slug is taken", StoryApi.loginWithProfile("ana-reyes", "Bo", "", "u5", "", "user", "Bo", "Lee"));

        // Without a valid token createStory returns an empty slug instead of throwing.
        assertEquals("", StoryApi.createStory("no-token", "Title", "", "<p>b</p>", new ArrayList<XTag>()));
        // requestToken saves the token in AppPrefs, where the following calls read it.
        assertTrue(StoryApi.requestToken("bo-lee", "u5", "bo@example.org", "user"));
        String token = Tallerel.getAppPrefs().getXToken();
        ArrayList<XTag> tags = new ArrayList<>();
        tags.add(new XTag("Rain", ""));
        // The slug is derived from the title, so Rain all week becomes rain-all-week. A new story
        // is a draft, and getStory returns null for it until publishStory runs.
        String slug = StoryApi.createStory(token, "Rain all week", "Wet", "<p>It rained.</p>", tags);
        assertEquals("rain-all-week", slug);
        assertNull("drafts are not listed", StoryApi.getStory(slug));

        // A three-byte temp file is enough for the upload. The published story's image URL ends
        // with the file's name.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        assertTrue(StoryApi.uploadPhoto(token, photo.getPath(), slug));
        assertTrue(StoryApi.publishStory(token, slug));
        Article published = StoryApi.getStory(slug);
        assertEquals("Rain", published.getHashtags());
        assertTrue(published.getImageUrl().endsWith(photo.getName()));
        // Once published, the story heads page 1 and its tag becomes searchable.
        assertEquals(slug, StoryApi.fetchStories(1).get(0).getStoryId());
        assertEquals(1, StoryApi.searchTags("rain").size());
    }

    @Test
    public void failuresComeBackAsNoResult() throws Exception {
        // With the fixture server stopped, each API reports failure in its own way: a null list,
        // false, an empty string or an empty tag list.
        server.stop();
        assertNull(TallerelApi.getTopStories());
        assertFalse(TallerelApi.registerMobileDevice("t", "1"));
        assertEquals("", TallerelApi.getNoHeaderListUrl());
        assertTrue(StoryApi.searchTags("tra").isEmpty());
        // HttpClient reports a connection failure as success false with status -1. A null url and
        // body also give an unsuccessful response rather than an exception.
        HttpClient.HttpResponse down = HttpClient.get("http://content.example/index.php");
        assertFalse(down.success);
        assertEquals(-1, down.statusCode);
        assertFalse(HttpClient.post(null, null).success);

        // A second server on an ephemeral port answers every path with status 200 and a non-JSON
        // body, and the tallerel.server property redirects the API to it.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = "not json".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        System.setProperty("tallerel.server", "http://127.0.0.1:" + bad.getAddress().getPort());
        // Parse errors are not turned into empty results the way network errors are: getTopStories
        // lets the JSONException reach the caller.
        try {
            TallerelApi.getTopStories();
            fail("bad JSON must throw to the caller");
        } catch (org.json.JSONException expected) {
        } finally {
            bad.stop(0);
        }
        // The property still points at the stopped server, so requestToken fails and returns
        // false.
        assertFalse(StoryApi.requestToken("a", "b", "c", "d"));
    }
}
