/*
 * Calls the X stories web service through the static helpers of HttpClient: reading stories and
 * tags, setting up a contributor account, and submitting a story. Submitting is a sequence:
 * createStory returns the draft's slug, which uploadPhoto and publishStory then put in their
 * paths, each sending the token that requestToken fetched and saved in the app preferences. Failed
 * reads give null, or for tag search an empty body handed to the parser; failed writes give false
 * or an empty slug.
 */
package com.tallerel.TallerelMobile.api;

import android.net.Uri;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.IdConstants;
import com.tallerel.TallerelMobile.database.StoryParser;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.tallerel.TallerelMobile.model.XTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the X (citizen stories) service. Write calls carry the token that requestToken stored.
 */
public final class StoryApi extends HttpClient {

    private static final String API_URL = "https://x.news.example/api";

    public StoryApi() {
        super();
    }

    // Stories ------------------------------------------------------------------------

    public static Article getStory(String slug) throws Exception {
        // The slug is URL-encoded into the path; a failed request or empty body gives null, while
        // a malformed body throws from the JSON parser.
        HttpResponse response = HttpClient.get(API_URL + "/stories/" + Uri.encode(slug));
        if (response.success && response.body.length() > 0) {
            return StoryParser.parseStory(new JSONObject(response.body));
        }
        return null;
    }

    /**
     * One page (from 1) of published stories, filed under the X stories list id.
     */
    public static List<Article> fetchStories(int page) throws Exception {
        HttpResponse response = HttpClient.get(API_URL + "/stories?page=" + page);
        if (response.success && response.body.length() > 0) {
            JSONObject json = new JSONObject(response.body);
            // The response's "results" array is parsed, each story filed under the X stories list
            // id.
            return StoryParser.parseStories(json.getJSONArray("results"), IdConstants.ID_X_STORIES);
        }
        return null;
    }

    public static List<XTag> searchTags(String keyword) {
        HttpResponse response = HttpClient.get(API_URL + "/tags?q=" + Uri.encode(keyword));
        // A failed request hands an empty string to the parser instead of the error body.
        return StoryParser.parseRelatedItems(response.success ? response.body : "");
    }

    // Account ------------------------------------------------------------------------

    /**
     * Gets a token for the contributor and stores it for the write calls.
     */
    public static boolean requestToken(String xSlug, String uid, String meUsername, String xRole) {
        HttpResponse response = HttpClient.post(API_URL + "/token", new FormBody.Builder()
                .add("slug", xSlug).add("uid", uid).add("username", meUsername).add("role", xRole).build());
        // The token is stored before it is checked, so an empty token is saved yet reported as
        // false; a body without "token" throws inside the try and gives false without storing
        // anything.
        if (response.success && response.body.length() > 0) {
            try {
                String token = new JSONObject(response.body).getString("token");
                Tallerel.getAppPrefs().setXToken(token);
                return token.length() > 0;
            }
            catch(Exception e) { e.printStackTrace(); }
        }
        return false;
    }

    /**
     * Creates the contributor profile and keeps its slug on the signed-in user.
     */
    public static boolean loginWithProfile(String slug, String byline, String bio, String uid,
                                           String meUsername, String role, String firstName, String lastName) {
        HttpResponse response = HttpClient.post(API_URL + "/profile", new FormBody.Builder()
                .add("slug", slug).add("byline", byline).add("bio", bio).add("uid", uid)
                .add("username", meUsername).add("role", role)
                .add("first_name", firstName).add("last_name", lastName).build());
        // The slug is kept on the user only when the request succeeded and someone is signed in;
        // the result reflects the request alone.
        UserProfile user = Tallerel.getAuthManager().getUser();
        if (response.success && user != null) {
            user.setXSlug(slug);
        }
        return response.success;
    }

    // Submitting ------------------------------------------------------------------------

    /**
     * Returns the slug of the new draft, or "" when it was not created.
     */
    public static String createStory(String token, String title, String teaser, String body, ArrayList<XTag> tags) {
        // Tags travel as one form field holding a JSON array built from each tag's own JSON.
        JSONArray tagList = new JSONArray();
        for (XTag tag : tags) {
            tagList.put(tag.toJson());
        }
        HttpResponse response = HttpClient.postWithAuth(API_URL + "/stories", new FormBody.Builder()
                .add("title", title).add("subhead", teaser).add("content", body)
                .add("tags", tagList.toString()).build(), token);
        if (response.success && response.body.length() > 0) {
            try {
                // A body lacking "slug" is caught and ends in the empty-string result below.
                return new JSONObject(response.body).getString("slug");
            }
            catch(Exception e) { e.printStackTrace(); }
        }
        return "";
    }

    public static Boolean uploadPhoto(String token, String imagePath, String slug) {
        File image = new File(imagePath);
        // The photo goes as a multipart form part named "photo", labelled with the file's name and
        // sent as image/jpeg.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("photo", image.getName(), RequestBody.create(MediaType.parse("image/jpeg"), image))
                .build();
        return HttpClient.postWithAuth(API_URL + "/stories/" + Uri.encode(slug) + "/photo", body, token).success;
    }

    public static Boolean publishStory(String token, String slug) {
        // An empty form body is sent, as publishing needs only the slug in the path and the token.
        return HttpClient.postWithAuth(API_URL + "/stories/" + Uri.encode(slug) + "/publish",
                new FormBody.Builder().build(), token).success;
    }
}
