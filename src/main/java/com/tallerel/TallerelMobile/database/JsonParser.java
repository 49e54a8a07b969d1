/*
 * Turns server JSON into the app's model objects: Article lists for category, top-story and
 * mood-navigator feeds, Bookmark ad items, a UserProfile, and single values such as an article URL
 * or profile value. Optional fields go through getStringOrDefault and getLongOrDefault, which
 * swallow missing or unreadable values and substitute a default, while "id" and "title" are read
 * with plain getString and throw JSONException when absent. Every article path fills sponsor data
 * through parseSponsor and a redirect URL through parseRedirectUrl. parseArticleList also stores
 * the reported total in app preferences.
 */
package com.tallerel.TallerelMobile.database;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.Author;
import com.tallerel.TallerelMobile.model.Bookmark;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.tallerel.TallerelMobile.types.Brand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

  public static long getLong(final JSONObject json, final String key) {
    return getLongOrDefault(json, key, 0L);
  }

  /**
   * Catching Throwable means a null json, a missing key or a value that cannot be read as a long
   * all yield defaultValue instead of an exception.
   */
  public static long getLongOrDefault(final JSONObject json, final String key,
      final long defaultValue) {
    long value = defaultValue;
    try {
      value = json.getLong(key);
    } catch (final Throwable e) {
      value = defaultValue;
    }
    return value;
  }

  /**
   * Throws JSONException when "id" or "title" is missing; other fields fall back to "" or a fixed
   * default, so a partial record still yields an Article.
   */
  public static Article parseArticle(final JSONObject json) throws JSONException {
    final Article story = new Article();
    story.setStoryId(json.getString("id"));
    story.setType(Brand.TALLEREL);
    story.setTitle(json.getString("title"));
    story.setCategoryList(getString(json, "catid"));
    story.setFullText(getString(json, "fulltext"));
    story.setByline(getStringOrDefault(json, "created_by_alias", "newsroom.example"));
    story.setDominantMood(getStringOrDefault(json, "dominant_mood", "divided"));
    story.setDatePublished(getString(json, "publish_up"));
    story.setFeaturedMarkup(getString(json, "featured_markup"));
    story.setArticleUrl(getString(json, "article_url"));
    story.setExcerpt(getString(json, "excerpt"));
    story.setImageUrl(getString(json, "image"));
    story.setAuthorPic(getString(json, "author_pic"));
    story.setExpiryDate(System.currentTimeMillis() + (5 * 60000)); // five minutes ahead
    story.setCountry(getString(json, "country"));
    story.setTwitterId(getStringOrDefault(json, "twitter_id", "@newsroom_example"));
    // brandrap reads as 0 when absent or not numeric.
    story.setBrandRap(getLong(json, "brandrap"));

    final Author author = parseSponsor(json);
    final boolean isSponsored = (author != null);
    story.applySponsor(isSponsored, author);
    story.setRedirectUrl(parseRedirectUrl(json));

    return story;
  }

  /**
   * Reads only the first element of "data"; an empty or missing array, or invalid JSON, is caught
   * and gives "".
   */
  public static String parseArticleUrl(final String jsonString) {
    if (jsonString.length() == 0) {
      return "";
    }
    String url = "";
    try {
      final JSONObject results = new JSONObject(jsonString);
      final JSONArray jsonArray = results.getJSONArray("data");
      final JSONObject json = jsonArray.getJSONObject(0);

      url = getString(json, "article_url");
    } catch (final JSONException e) {
      e.printStackTrace();
    }
    return url;
  }

  /**
   * NEVER RETURNS NULL.
   * If a key maps to null explicitly or implicitly, it returns fallback value.
   */
  public static String getStringOrDefault(final JSONObject json, final String key,
      final String fallback) {
    // Besides a missing key, the literal text "null" in any letter case and a value that is blank
    // after trimming also give fallback; other values come back trimmed, so "  abc " becomes
    // "abc".
    String resultStr = fallback;
    try {
      final String strVal = json.getString(key);

      if (strVal == null) {
        resultStr = fallback;
      } else if (strVal.equalsIgnoreCase("null")) {
        resultStr = fallback;
      } else {
        final String trimmed = strVal.trim();
        if (trimmed.length() <= 0) {
          resultStr = fallback;
        } else {
          resultStr = trimmed;
        }
      }
    } catch (final Exception ignored) {
      resultStr = fallback;
    }
    return resultStr;
  }

  /**
   * Unlike parseMoodNavigator, one item without "id" or "title" throws and loses the whole list.
   * dominant_mood defaults to "" here, not "divided" as in parseArticle and parseFeedArticles.
   */
  public static List<Article> parseArticleList(final JSONObject json, final long categoryId)
      throws JSONException {
    if (json == null) {
      return null;
    }

    final List<Article> articleList = new ArrayList<Article>();
    final JSONArray jsonArray = json.getJSONArray("data");
    JSONObject jsonObj;
    Article story;
    for (int i = 0; i < jsonArray.length(); i++) {
      jsonObj = jsonArray.getJSONObject(i);
      story = new Article();
      story.setStoryId(jsonObj.getString("id"));
      story.setType(Brand.TALLEREL);
      story.setCategoryId(categoryId);
      story.setTitle(jsonObj.getString("title"));
      story.setExcerpt(getString(jsonObj, "excerpt"));
      story.setArticleUrl(getString(jsonObj, "article_url"));
      story.setByline(getStringOrDefault(jsonObj, "created_by_alias", "newsroom.example"));
      story.setAuthorPic(getString(jsonObj, "author_pic"));
      story.setDatePublished(getString(jsonObj, "publish_up"));
      story.setDominantMood(getString(jsonObj, "dominant_mood"));
      story.setBrandRap(getLong(jsonObj, "brandrap"));
      final Author author = parseSponsor(jsonObj);
      final boolean isSponsored = (author != null);
      story.applySponsor(isSponsored, author);
      story.setRedirectUrl(parseRedirectUrl(jsonObj));
      story.setImageUrl(getString(jsonObj, "image"));

      articleList.add(story);
    }

    // A missing or unreadable "total" reads as -1 and skips the save; 0 and above are stored per
    // category, so a feed that reports zero stories still overwrites an older total.
    final long total = getLongOrDefault(json, "total", -1L);
    if (total > -1) {
      Tallerel.getAppPrefs().setStoryTotal(categoryId, total);
    }
    return articleList;
  }

  /**
   * A valid document gives one of three results: an object under "data" returns its
   * "profile_value" string as is, "data": true returns "", and "data": false returns "[]". Null,
   * empty or invalid input, or any other shape, returns "".
   */
  public static String parseProfileValue(final String jsonString) {
    if (jsonString == null || jsonString.length() == 0) {
      return "";
    }

    String profileValue = "";
    JSONObject json;
    try {
      json = new JSONObject(jsonString);
    } catch (final Exception e) {
      e.printStackTrace();
      return profileValue;
    }

    try {
      // {"data":{"profile_value":"[1488551]"}}
      final JSONObject data = json.getJSONObject("data");
      return data.getString("profile_value");
    } catch (final Exception ignored) {
    }

    // "data" may hold a boolean instead of an object
    try {
      return json.getBoolean("data") ? "" : "[]";
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return profileValue;
  }

  public static String getString(final JSONObject json, final String key) {
    return getStringOrDefault(json, key, "");
  }

  /**
   * Uses the same item mapping as parseArticleList, but tags items with ID_TOP_STORIES and saves no
   * total. One bad item still aborts the list.
   */
  public static List<Article> parseFeedArticles(final JSONObject root) throws JSONException {
    if (root == null) {
      return null;
    }

    final JSONArray jsonArray = root.getJSONArray("data");
    final List<Article> articleList = new ArrayList<Article>();
    JSONObject jsonObj;
    Article story;
    for (int i = 0; i < jsonArray.length(); i++) {
      jsonObj = jsonArray.getJSONObject(i);
      story = new Article();
      story.setStoryId(jsonObj.getString("id"));
      story.setType(Brand.TALLEREL);
      story.setCategoryId(IdConstants.ID_TOP_STORIES);
      story.setTitle(jsonObj.getString("title"));
      story.setExcerpt(getString(jsonObj, "excerpt"));
      story.setArticleUrl(getString(jsonObj, "article_url"));
      story.setDominantMood(getStringOrDefault(jsonObj, "dominant_mood", "divided"));
      story.setDatePublished(getString(jsonObj, "publish_up"));
      story.setByline(getStringOrDefault(jsonObj, "created_by_alias", "newsroom.example"));
      story.setAuthorPic(getString(jsonObj, "author_pic"));
      story.setBrandRap(getLong(jsonObj, "brandrap"));
      Author author = parseSponsor(jsonObj);
      final boolean isSponsored = (author != null);
      story.applySponsor(isSponsored, author);
      story.setRedirectUrl(parseRedirectUrl(jsonObj));
      story.setImageUrl(getString(jsonObj, "image"));

      articleList.add(story);
    }
    return articleList;

  }

  /**
   * Null input gives null, but a missing "data" array gives an empty list. Each item is built in
   * its own try, so a bad item is skipped and the rest kept.
   */
  public static List<Bookmark> parseAdUnits(final JSONObject root, final long categoryId) {
    List<Bookmark> adList = new ArrayList<>();
    if (root == null) {
      return null;
    }

    try {
      final JSONArray jsonArray = root.getJSONArray("data");

      JSONObject jsonObj;
      Bookmark item;
      adList = new ArrayList<>();
      for (int i = 0; i < jsonArray.length(); i++) {
        jsonObj = jsonArray.getJSONObject(i);
        try {
          item = new Bookmark();
          // The item's own category_id, or ID_DEFAULT_CATEGORY when absent, is kept apart from the
          // section set below, which comes from the caller.
          item.setCategoryId(getLongOrDefault(jsonObj, "category_id", IdConstants.ID_DEFAULT_CATEGORY));
          item.setTitle(getStringOrDefault(jsonObj, "title", ""));
          // The fallback is read from resources for every item, even when ad_unit is present,
          // because the argument is evaluated before the call.
          item.setAdUnit(getStringOrDefault(jsonObj, "ad_unit", Tallerel.getContext().getString(R.string.ad_default_2)));
          item.setSection(categoryId);    // store objects using the category
          item.setUrl(getStringOrDefault(jsonObj, "link", ""));
          adList.add(item);
        } catch (final Exception e1) {
          e1.printStackTrace();
        }
      }
    } catch (final JSONException e) {
      e.printStackTrace();
    }
    return adList;
  }

  /**
   * Returns null for null or empty input, invalid JSON, or a missing or blank "party_id". Other
   * missing fields become "". Birthdate, city, province and profile image are always empty.
   */
  public static UserProfile parseGigyaUser(final String json) {
    if (json == null || json.length() == 0) {
      return null;
    }
    UserProfile userProfile = null;
    try {
      final JSONObject root = new JSONObject(json);
      // parse from root
      final String uid = getString(root, "party_id");
      if (uid.length() == 0) {
        return userProfile;
      }
      final String gigyaSignature = getString(root, "gigya_signature");
      final String timeStamp = getString(root, "gigya_signature_timestamp");
      final String firstName = getString(root, "first_name");
      final String lastName = getString(root, "last_name");
      final String birthdate = "";
      final String city = "";
      final String profileImg = "";
      final String province = "";
      final String provider = getString(root, "provider");
      final String loginId = getString(root, "login_id");

      // save to userProfile
      userProfile = new UserProfile(uid, firstName, lastName, gigyaSignature, timeStamp,
          birthdate, city, province, profileImg, provider);
      userProfile.setMeUsername(loginId);

    } catch (final Exception e) {
      e.printStackTrace();
      userProfile = null;
    }
    return userProfile;
  }

  /**
   * Returns a map with "moodnavigator" (a List of Article) and the Strings "topMood", "start" and
   * "end". A missing "data", "moodnavigator" or "moodinfo", or any of the three moodinfo keys,
   * throws; a bad item, including one without a "moodmeter" object, is only skipped.
   */
  public static Map<String, Object> parseMoodNavigator(final JSONObject root) throws Exception {
    if (root == null) {
      return null;
    }
    // first level is just the data
    final JSONObject json = root.getJSONObject("data");
    final JSONArray jsonArray = json.getJSONArray("moodnavigator");
    final List<Article> articleList = new ArrayList<>();
    JSONObject jsonObj;
    Article story;
    for (int i = 0; i < jsonArray.length(); i++) {
      jsonObj = jsonArray.getJSONObject(i);
      if (jsonObj == null) {
        continue;
      }
      try {
        story = new Article();
        story.setStoryId(jsonObj.getString("id"));
        story.setType(Brand.TALLEREL);
        story.setTitle(jsonObj.getString("title"));
        story.setArticleUrl(getString(jsonObj, "article_url"));
        story.setByline(getStringOrDefault(jsonObj, "created_by_alias", "newsroom.example"));
        story.setDatePublished(getString(jsonObj, "publish_up"));
        final JSONObject moodmeterObj = jsonObj.getJSONObject("moodmeter");
        final String moodsJson = getString(moodmeterObj, "moods");
        story.setMoods(moodsJson);
        // The dominant mood is derived from the raw "moods" JSON just stored, so setMoods must run
        // first.
        story.setDominantMood(parseDominantMood(story.getMoods()));
        story.setExcerpt(getString(jsonObj, "excerpt"));
        story.setAuthorPic(getString(jsonObj, "author_pic"));
        story.setBrandRap(getLong(jsonObj, "brandrap"));

        final Author author = parseSponsor(jsonObj);
        final boolean isSponsored = (author != null);
        story.applySponsor(isSponsored, author);
        story.setRedirectUrl(parseRedirectUrl(jsonObj));
        story.setImageUrl(getString(jsonObj, "image"));

        articleList.add(story);
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }

    // save returned data objects in map
    final Map<String, Object> result = new HashMap<>();
    result.put("moodnavigator", articleList);

    // secondary mood objects
    final JSONObject moodinfo = json.getJSONObject("moodinfo");
    final String topmood = moodinfo.getString("topmood");
    final String startDate = moodinfo.getString("start");
    final String endDate = moodinfo.getString("end");

    result.put("topMood", topmood);
    result.put("start", startDate);
    result.put("end", endDate);

    return result;
  }

  /**
   * Returns null when "sponsor" is missing or not an object, which callers treat as not sponsored;
   * a present object gets "" for absent fields and a default callout.
   */
  private static Author parseSponsor(final JSONObject json) {
    try {
      final JSONObject sponsorObj = json.getJSONObject("sponsor");
      final Author output = new Author();
      output.companyName = getString(sponsorObj, "company_name");
      output.companyImageUrl = getString(sponsorObj, "company_image_url");
      output.companyDescription = getString(sponsorObj, "company_description");
      output.campaignAlias = getString(sponsorObj, "campaign_alias");
      output.campaignCallout = getStringOrDefault(sponsorObj, "campaign_callout", "In Partnership with");
      output.campaignUrlLinkname = getString(sponsorObj, "campaign_url_linkname");
      output.campaignUrl = getString(sponsorObj, "campaign_url");
      output.campaignImageUrl = getString(sponsorObj, "campaign_image_url");
      output.sponsorshipText = getString(sponsorObj, "sponsorship_text");
      return output;
    } catch (final Exception ignored) {
      return null;
    }
  }

  /**
   * Returns the mood with the single highest count, or "" when all eight counts are equal, the top
   * count is tied, or any of the eight keys is missing or not an integer.
   */
  public static String parseDominantMood(final String jsonString) {
    String result = "";
    if (jsonString != null && jsonString.length() > 0) {
      try {
        final JSONObject json = new JSONObject(jsonString);
        final String[] moodkeys = {
            "happy", "sad", "angry", "dont_care", "inspired", "afraid", "amused", "annoyed"
        };
        final int[] moodcounts = {
            0, 0, 0, 0, 0, 0, 0, 0
        };

        // dominantMood counts moods whose value differs from happy's, so it stays 0 only when all
        // eight match; maxMoodCount counts how many moods share the current top value and resets
        // to 1 when a new top appears.
        int dominantMood = 0;
        int maxMood = 0;
        int maxMoodCount = 1;

        for (int i = 0, len = moodkeys.length; i < len; i++) {
          moodcounts[i] = Integer.parseInt(json.getString(moodkeys[i]));
          if (i > 0) {
            if (moodcounts[i] != moodcounts[0]) {
              dominantMood++;
            }
            if (moodcounts[i] > moodcounts[maxMood]) {
              maxMood = i;
              maxMoodCount = 1;
            } else if (moodcounts[i] == moodcounts[maxMood]) {
              maxMoodCount++;
            }
          }
        }

        // Example: happy 1, sad 1, angry 4, rest 0: sad ties happy (count 2), then angry becomes
        // the top and resets the count to 1, so the result is "angry". With happy 5, sad 5 and the
        // rest 0 the tie holds and the result is "".
        if (dominantMood > 0 && maxMoodCount == 1) {
          result = moodkeys[maxMood];
        }
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Reads "native" inside a nested "redirect_url" object; a missing key, a non-object value or a
   * missing "native" all give "".
   */
  private static String parseRedirectUrl(final JSONObject json) {
    String redirectUrl = "";
    try {
      final JSONObject redirectJson = json.getJSONObject("redirect_url");
      if (redirectJson != null) {
        redirectUrl = getString(redirectJson, "native");
      }
    } catch (final Exception ignored) {
    }
    return redirectUrl;
  }
}
