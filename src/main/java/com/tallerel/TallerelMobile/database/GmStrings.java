/*
 * Builds display text for engagement keys and starts a recording service for engagements. The 25
 * keys form five category groups of five actions each, so a key's position in keyList picks a
 * category title and an action label from two parallel resource arrays. The lists are built lazily
 * on the first getGmLabel call.
 */
package com.tallerel.TallerelMobile.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.service.GMRecordService;
import com.tallerel.TallerelMobile.types.EngagementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GmStrings {

  private static List<String> keyList;
  private static int[] titleResIds;
  private static int[] labelResIds;

  /**
   * Example: "campus_read" sits at index 12 (the key comments count from 1, indexOf from 0), so 12
   * / 5 = 2 picks gm_campus and 12 % 5 = 2 picks gm_read, giving the label, a space, then the
   * title. An unknown key returns an empty string.
   */
  public static String getGmLabel(final Context c, final String key) {
    if (keyList == null) {
      initLists();
    }

    int index = -1;
    try {
      index = keyList.indexOf(key);
    } catch (final Exception e) {
      index = -1;
    }

    String text = "";
    if (index > -1) {
      final int titleIndex = index / 5;
      final int labelIndex = index % 5;
      final String gmTitle = c.getString(titleResIds[titleIndex]);
      final String gmLabel = c.getString(labelResIds[labelIndex]);
      text = gmLabel + " " + gmTitle;
    }
    return text;
  }

  public static void launchShare(final Activity activity, final EngagementType type,
      final String id, final String categories, final String url) {
    // The engagement type travels as its enum constant name, alongside id, categories and url, all
    // as string extras for GMRecordService.
    final Intent intent = new Intent(activity, GMRecordService.class);
    intent.putExtra("id", id);
    intent.putExtra("categories", categories);
    intent.putExtra("action", type.name());
    intent.putExtra("url", url);
    activity.startService(intent);
  }

  /**
   * Keys must stay grouped by category in the same order as titleResIds, with actions inside each
   * group in the same order as labelResIds; adding a key or reordering either array shifts the
   * index arithmetic in getGmLabel.
   */
  private static void initLists() {
    final String[] keys = {
        // corruption
        "corruption_comment",   // 1
        "corruption_mood_vote", // 2
        "corruption_read",      // 3
        "corruption_share",     // 4
        "corruption_watch",     // 5

        // environment
        "environment_lovers_comment",   // 6
        "environment_lovers_mood_vote", // 7
        "environment_lovers_read",      // 8
        "environment_lovers_share",     // 9
        "environment_lovers_watch",     // 10

        // campus
        "campus_comment",   // 11
        "campus_mood_vote", // 12
        "campus_read",      // 13
        "campus_share",     // 14
        "campus_watch",     // 15

        // gender
        "gender_comment",   // 16
        "gender_mood_vote", // 17
        "gender_read",      // 18
        "gender_share",     // 19
        "gender_watch",     // 20

        // traveler
        "travelers_comment",    // 21
        "travelers_mood_vote",  // 22
        "travelers_read",       // 23
        "travelers_share",      // 24
        "travelers_watch"       // 25
    };
    keyList = new ArrayList<>(Arrays.asList(keys));

    titleResIds = new int[]{
        R.string.gm_corruption,
        R.string.gm_environment,
        R.string.gm_campus,
        R.string.gm_gender,
        R.string.gm_travel
    };
    labelResIds = new int[]{
        R.string.gm_comment,
        R.string.gm_mood_vote,
        R.string.gm_read,
        R.string.gm_share,
        R.string.gm_watch
    };
  }
}
