/*
 * Endpoint wrappers for the content, push-registration, device-signing, menu and mood-meter
 * services. Each one builds a URL or request body, calls the static HttpClient get or post, and
 * turns the response into model objects, maps, strings or booleans. Content calls parse JSON
 * through JsonParser and return null when the request fails or the body is empty, while malformed
 * JSON propagates as an exception. Mood-meter calls read the device UUID, salt and client hash
 * from AppPrefs and sign payloads with AppUtils.hmacSha512 keyed by the salt, so those preferences
 * must already hold non-empty values. generateNewClient is the only method here that writes a
 * preference, storing the client hash that submitMoodVote sends.
 */
package com.tallerel.TallerelMobile.api;

import android.provider.Settings;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.google.gson.JsonObject;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.database.JsonParser;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.Bookmark;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class TallerelApi extends HttpClient {

    public TallerelApi() {
        super();
    }

    // Feeds ------------------------------------------------------------------------

    public static List<Article> getTopStories() throws Exception {
        // Null, not an empty list, means the request failed or the body was empty.
        List<Article> stories = null;
        HttpResponse response = HttpClient.get("http://content.example/index.php?option=com_tallerel&task=rapplermobile.getTopStories");
        if (response.success) {
            if (response.body.length() > 0) {
                JSONObject json = new JSONObject(response.body);
                stories = JsonParser.parseFeedArticles(json);
            }
        }

        return stories;
    }

    public static List<Article> getArticleList(long catid) throws Exception {
        return getArticleListPaged(catid, 0);
    }

    public static List<Article> getArticleListPaged(long catid, long offset) throws Exception {
        List<Article> articles = null;
        // The page size is fixed at 10. An offset of 0 leaves out the start parameter, while
        // offset 20 appends "&start=20".
        String url = "http://content.example/index.php?option=com_tallerel&task=rapplermobile.getarticlelist&limit=" + 10;
        if (offset > 0) {
            url += ("&start=" + offset);
        }

        // A catid below 1 sends no category filter, so getArticleList(0) requests the list without
        // one; the raw catid still goes to the parser.
        url += (catid < 1 ? "" : ("&catid=" + catid));

        HttpResponse response = HttpClient.get(url);
        if (response.success) {
            if (response.body.length() > 0) {
                JSONObject json = new JSONObject(response.body);
                articles = JsonParser.parseArticleList(json, catid);
            }
        }

        return articles;
    }

    public static List<Article> searchArticles(String keywords) throws  Exception {
        return searchArticlesFrom(keywords, 0);
    }
    public static List<Article> searchArticlesFrom(String keywords, long from) throws  Exception{
        List<Article> list = null;

        // Null or blank keywords, or a negative start, return null without any request.
        if (keywords != null && keywords.trim().length() != 0 && from >= 0) {
            long pageSize = 10;
            // Keywords are trimmed and URL-encoded, so "tax reform" becomes "query=tax+reform".
            String query = "&query=" + URLEncoder.encode(keywords.trim(), "UTF-8");
            String url = "http://content.example/index.php?option=com_tallerel&task=rapplermobile.getarticlelist&limit=" + pageSize + "&start=" + from + query;
            HttpResponse response = HttpClient.get(url);
            if (response.success) {
                if (response.body.length() > 0) {
                    JSONObject json = new JSONObject(response.body);
                    // Search results are parsed under IdConstants.ID_SHARE rather than a real
                    // category id.
                    long catId = IdConstants.ID_SHARE;
                    list = JsonParser.parseArticleList(json, catId);
                }
            }
        }

        return list;
    }


    public static Map<String, Object> getMoodNavigator() throws Exception {
        Map<String, Object> responseMap = null;

        HttpResponse response = HttpClient.get("http://content.example/index.php?option=com_tallerel&task=rapplermobile.getMoodNavigator");
        if (response.success) {
            if (response.body.length() > 0) {
                JSONObject json = new JSONObject(response.body);
                responseMap = JsonParser.parseMoodNavigator(json);
            }
        }

        return responseMap;
    }

    public static Article getArticle(String id) throws Exception {
        Article article = null;

        // The id is appended as given, without URL encoding.
        String url = "http://content.example/index.php?option=com_tallerel&task=rapplermobile.getarticle&id=" + id;
        HttpResponse response = HttpClient.get(url);
        if (response.success) {
            if (response.body.length() > 0) {
                JSONObject json = new JSONObject(response.body);
                article = JsonParser.parseArticle(json);
            }
        }

        return article;
    }

    public static String getNoHeaderListUrl() {
        // Takes the first page of the IdConstants.ID_ARTICLE_FEED category and lets
        // parseArticleUrl pick a URL out of the raw body.
        String url = "http://content.example/index.php?option=com_tallerel&task=rapplermobile.getarticlelist&limit=" + 10 + "&catid=" + IdConstants.ID_ARTICLE_FEED;
        HttpResponse response = HttpClient.get(url);
        String output = "";

        if (response.success) {
            if (response.body.length() > 0) {
                String sourceUrl = JsonParser.parseArticleUrl(response.body);
                // An empty URL, or one already containing "noheader" anywhere, is returned
                // unchanged. Otherwise a URL without '?' gets "?noheader=1" and one with a query
                // gets "&noheader=1". A failed request returns "".
                if (sourceUrl.length() == 0 || sourceUrl.contains("noheader")) {
                    output = sourceUrl;
                }
                else {
                    if (sourceUrl.contains("?")) {
                        output = sourceUrl + "&noheader=1";
                    }
                    else {
                        output = sourceUrl + "?noheader=1";
                    }
                }
            }
        }

        return output;
    }


    // Device Registration ------------------------------------------------------------------------

    public static boolean registerMobileDevice(String tokenId, String version) {

       MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // The device id is Android's ANDROID_ID, read through the content resolver of Tallerel's
        // application context.
        String device_id = Settings.Secure.getString(Tallerel.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tokenId", tokenId);
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("version", version);
        jsonObject.addProperty("deviceId", device_id);

        String json = jsonObject.toString();
        String url = "https://push.example/production/device/mobile";
        HttpResponse response = HttpClient.post(url, RequestBody.create(JSON, json));

        // True for any 2xx response; the response body is not examined.
        return response.success;
    }

    public static Map<String, String> registerDevice(String udid, String sig) {
        Map<String, String> responseMap = null;

        String url = "https://mood.example/api/device/register";
        HttpResponse response = HttpClient.post(url, new FormBody.Builder().add("udid", udid).add("type", "android").add("signature", sig).build());
        // Returns null unless the response is 2xx with a body. The map is created before its
        // fields are read, so a missing field stops the filling and the map is returned holding
        // only the keys read before it.
        if (response.success && response.body.length() > 0) {
            try {
                JSONObject json = new JSONObject(response.body);
                responseMap = new HashMap<String, String>();
                responseMap.put("status", json.getString("status"));
                responseMap.put("device_id", json.getString("device_id"));
                responseMap.put("salt", json.getString("salt"));
                responseMap.put("signature", json.getString("signature"));
            }
            catch(Exception e) { e.printStackTrace(); }
        }

        return responseMap;
    }

    public static Map<String, String> generateSalt(String udid, String sig) {
        Map<String, String> responseMap = null;

        String url = "https://mood.example/api/device/generate-salt";
        // Same request shape and parsing as registerDevice, sent to the salt endpoint instead.
        HttpResponse response = HttpClient.post(url, new FormBody.Builder().add("udid", udid).add("type", "android").add("signature", sig).build());
        if (response.success && response.body.length() > 0) {
            try {
                JSONObject json = new JSONObject(response.body);
                responseMap = new HashMap<String, String>();
                responseMap.put("status", json.getString("status"));
                responseMap.put("device_id", json.getString("device_id"));
                responseMap.put("salt", json.getString("salt"));
                responseMap.put("signature", json.getString("signature"));
            }
            catch(Exception e) { e.printStackTrace(); }
        }

        return responseMap;
    }


    // Linkbar ------------------------------------------------------------------------

    public static List<Bookmark> getMobileMenu(long linkbarId) throws Exception {
        List<Bookmark> links = null;
        // A linkbarId below 1 requests parent 1, but the original value, not parentId, goes to
        // parseAdUnits; getMobileMenu(0) asks for parent_id=1 and parses with 0.
        long parentId = linkbarId < 1 ? 1 : linkbarId;
        String url = "http://content.example/index.php?option=com_tallerel&task=rapplermobile.getMobileMenu&parent_id=" + parentId;
        HttpResponse response = HttpClient.get(url);
        if (response.success) {
            if (response.body.length() > 0) {
                JSONObject json = new JSONObject(response.body);
                links = JsonParser.parseAdUnits(json, linkbarId);
            }
        }

        return links;
    }


    // Mood Meter ------------------------------------------------------------------------

    public static void generateNewClient() {
        String url = "http://mood.example/api/client/generate-new";
        // Posts an empty form. The stored hash changes only when a 2xx body has status "success"
        // and a non-empty client_hash; otherwise the preference stays as it was and errors are
        // only printed.
        HttpResponse response = HttpClient.post(url, new FormBody.Builder().build());
        if (response.success && response.body.length() > 0) {
            try {
                JSONObject json = new JSONObject(response.body);
                if (json.getString("status").equals("success")) {
                    String hash = json.getString("client_hash");
                    if (hash.length() > 0) {
                        Tallerel.getAppPrefs().setXmmClientHash(hash);
                    }
                }
            }
            catch(Exception e) { e.printStackTrace(); }
        }
    }

    public static String getVoteBreakdown(String postId) {
        AppPrefs prefs = Tallerel.getAppPrefs();
        String udid = prefs.getUuid();
        String salt = prefs.getMmSalt();
        long ts = System.currentTimeMillis();
        String result = "";

        // postId must be non-null. Any empty postId, UUID or salt returns "" without a request.
        if (postId.length() > 0 && udid.length() > 0 && salt.length() > 0) {
            // Example: udid "u1", postId "42" and ts 1000 sign "udid=u1&content_id=42&ts=1000".
            // The same udid and ts are then sent in the query beside the signature.
            String raw = "udid=" + udid + "&content_id=" + postId + "&ts=" + ts;
            String sig = AppUtils.hmacSha512(raw, salt);
            String url = "http://mood.example/api/votes/breakdown/" + postId + "?signature=" + sig + "&udid=" + udid + "&ts=" + ts;

            HttpResponse response = HttpClient.get(url);
            if (response.success && response.body.length() > 0) {
                // The raw body text is returned; parsing is left to the caller.
                result = response.body;
            }
        }

        return result;
    }

    public static boolean submitVote(String postId, String voteType) {
        AppPrefs prefs = Tallerel.getAppPrefs();
        // postId must be non-null; an empty postId or a null or blank vote type returns false
        // before any signing.
        if (postId.length() == 0 || voteType == null) {
            return false;
        }

        if (voteType.trim().length() == 0) {
            return false;
        }

        String url = "http://mood.example/api/device/vote";
        String voteTypeEscaped = voteType;
        // For "dont_care", the signed string uses the encoded form "don%27t+care" while the form
        // field carries the literal "don't care". Every other type, such as "happy", is used
        // unchanged in both places.
        if (voteType.equals("dont_care")) {
            voteTypeEscaped = "don%27t+care";
            voteType = "don't care";
        }

        String udid = prefs.getUuid();
        String salt = prefs.getMmSalt();
        long ts = System.currentTimeMillis();

        // Without a stored UUID and salt no signature can be made, so no request is sent.
        if (udid.length() == 0 || salt.length() == 0) {
            return false;
        }

        String raw = "udid=" + udid + "&content_id=" + postId + "&type=" + voteTypeEscaped + "&ts=" + ts;
        String sig = AppUtils.hmacSha512(raw, salt);

        // Sent as a multipart form whose fields match the signed string, plus the signature
        // itself.
        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("udid", udid);
        builder.addFormDataPart("content_id", "" + postId);
        builder.addFormDataPart("type", voteType);
        builder.addFormDataPart("ts", "" + ts);
        builder.addFormDataPart("signature", sig);

        HttpResponse response = HttpClient.post(url, builder.build());
        if (response.success && response.body.length() > 0) {
            try {
                JSONObject json = new JSONObject(response.body);
                // True only when the body's status is "success"; a missing status or unparsable
                // body falls through to false.
                return json.getString("status").equals("success");
            }
            catch(Exception e) { e.printStackTrace(); }
        }

        return false;
    }

    public static String getMoodRanking(String postId) {
        String data = "";

        if (postId.length() > 0) {
            // The namespace is fixed and postId is appended unencoded. A failed request or empty
            // postId returns "".
            String url = "http://mood.example/moodmeter/ranking?rsort=1&namespace=rapplerx&content_id=" + postId;

            HttpResponse response = HttpClient.get(url);
            if (response.success && response.body.length() > 0) {
                data = response.body;
            }
        }

        return data;
    }

    public static boolean submitMoodVote(String postId, String type) {
        AppPrefs prefs = Tallerel.getAppPrefs();
        String hash = prefs.getXmmClientHash();
        boolean success = false;

        // moodIndex turns the mood name into a numeric id, and a result of 0 or less means no
        // request is sent.
        int v = AppUtils.moodIndex(type);

        if (postId.length() > 0 && v > 0 && hash.length() > 0) {
            String url = "http://mood.example/moodmeter/vote";
            HttpResponse response = HttpClient.post(url, new FormBody.Builder().add("hash", hash).add("mood_type_id", v + "").add("content_id", postId).add("cookies_enabled", "0").add("namespace", "rapplerx").build());
            if (response.success && response.body.length() > 0) {
                // Any 2xx response with a non-empty body counts as success; the body's contents
                // are not checked.
                success = true;
            }
        }

        return success;
    }

}
