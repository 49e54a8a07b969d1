/*
 * Turns story JSON into Article objects. parseStory reads the required slug and title, copies
 * optional text fields, fills fixed country, handle and mood values, and calls private helpers
 * that each fall back to a default on missing or malformed data. parseStoryInCategory and
 * parseStories add the category id, while parseRelatedItems builds XTag objects from a JSON array
 * string.
 */
package com.tallerel.TallerelMobile.database;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.XTag;
import com.tallerel.TallerelMobile.types.Brand;

/**
 * Maps story JSON onto Article setters. The hashtags hold the first tag name.
 */
public final class StoryParser {

    /**
     * A missing slug or title throws JSONException to the caller. The expiry is now plus 5 * 60 *
     * 1000 = 300000 ms, five minutes after parsing. The fixed mood "divided" matches none of
     * AppUtils' mood names, so it gets their default color, icon and label, and index 0.
     */
    public static Article parseStory(JSONObject json) throws JSONException {
        Article article = new Article();
        article.setStoryId(json.getString("slug"));
        article.setType(Brand.X);
        article.setTitle(json.getString("title"));
        article.setFullText(JsonParser.getString(json, "content"));
        article.setExcerpt(JsonParser.getString(json, "subhead"));
        article.setDatePublished(JsonParser.getString(json, "date_published"));
        article.setExpiryDate(System.currentTimeMillis() + 5 * 60 * 1000);

        article.setCountry("PHL");
        article.setTwitterId("@examplenews");
        article.setDominantMood("divided");
        article.setByline(getAuthorName(json));
        article.setAuthorPic(getAuthorPhotoUrl(json));
        article.setArticleUrl(buildStoryUrl(json));
        article.setImageUrl(getStoryImageUrl(json));
        article.setHashtags(getFirstTagName(json));

        return article;
    }

    public static Article parseStoryInCategory(JSONObject json, long categoryId) throws JSONException {
        Article article = parseStory(json);
        article.setCategoryId(categoryId);
        return article;
    }

    /**
     * Invalid array text gives an empty list; a bad element is skipped on its own, so the rest are
     * still kept.
     */
    public static List<XTag> parseRelatedItems(String jsonStr) {
        List<XTag> list = new ArrayList<>();
        if (jsonStr.length() > 0) {
            try {
                JSONArray array = new JSONArray(jsonStr);

                for (int i = 0; i < array.length(); i++) {
                    try {
                        list.add(new XTag(array.getJSONObject(i)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Null results give null, not an empty list; one bad element throws, and no partial list is
     * returned.
     */
    public static List<Article> parseStories(JSONArray results, long categoryId) throws JSONException {
        List<Article> list = null;
        if (results != null) {
            list = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                list.add(parseStoryInCategory(results.getJSONObject(i), categoryId));
            }
        }
        return list;
    }

    /**
     * Returns storage_url of the first photo aliased story_large, else "". A missing key on any
     * item before the match ends the search with "".
     */
    private static String getStoryImageUrl(JSONObject json) {
        try {
            JSONArray photos = json.getJSONArray("photos");
            for (int i = 0; i < photos.length(); i++) {
                JSONObject item = photos.getJSONObject(i);
                String photoAlias = item.getString("alias_name");
                if (photoAlias.equals("story_large")) {
                    return item.getString("storage_url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the link only when both the story slug and the user's slug are non-empty; otherwise
     * it returns "".
     */
    private static String buildStoryUrl(JSONObject json) {
        try {
            String slug = json.getString("slug");
            JSONObject user = json.getJSONObject("user");
            String authorId = user.getString("slug");

            if (slug.length() > 0 && authorId.length() > 0) {
                return "http://x.news.example/x/" + authorId + "/" + slug;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the byline only when anonymous_flag is 0; a non-zero flag or missing user data gives
     * "Anonymous".
     */
    private static String getAuthorName(JSONObject json) {
        try {
            JSONObject user = json.getJSONObject("user");
            if (user.getInt("anonymous_flag") == 0) {
                return user.getString("byline");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Anonymous";
    }

    /**
     * Only the first tag is read; an empty or missing array throws, which is caught and gives "".
     */
    private static String getFirstTagName(JSONObject json) {
        try {
            JSONArray tags = json.getJSONArray("tags");
            JSONObject tag = tags.getJSONObject(0);
            return tag.getString("name");

        } catch (Exception e) {
            // no tags
        }
        return "";
    }

    /**
     * Runs the same search as getStoryImageUrl, but over the user's photos and for the alias
     * profile_large.
     */
    private static String getAuthorPhotoUrl(JSONObject json) {
        try {
            JSONObject user = json.getJSONObject("user");
            JSONArray photos = user.getJSONArray("photos");

            for (int i = 0; i < photos.length(); i++) {
                JSONObject item = photos.getJSONObject(i);
                String photoAlias = item.getString("alias_name");
                if (photoAlias.equals("profile_large")) {
                    return item.getString("storage_url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
