/*
 * Holds the set of hidden feed ids in one shared instance and moves it between memory, app
 * preferences and a save service. reloadIds reads the HOME_FEED category setting, parses its
 * comma-space list and keeps only ids that menuManager still lists; addId and removeId change the
 * set in memory only. saveIds writes the set back to preferences, and syncToService also sends it,
 * in brackets, with the user's uid, signature and timestamp. Nothing is loaded until reloadIds is
 * called.
 */
package com.tallerel.TallerelMobile.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.tallerel.TallerelMobile.service.SaveHFService;
import com.tallerel.TallerelMobile.types.PreferenceKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class HiddenFeedStore {

  private static HiddenFeedStore instance = null;

  private MenuManager menuManager;
  /**
   * Each id is both key and value, so the map works as a set; its iteration order, not insertion
   * order, decides the order of serializeIds output.
   */
  private HashMap<Long, Long> hiddenIds = null;

  private Context context = null;
  private AppPrefs preferences = null;

  private HiddenFeedStore(final Context c) {
    context = c != null ? c : Tallerel.getContext();
    preferences = Tallerel.getAppPrefs();
    menuManager = Tallerel.getMenuManager();
    hiddenIds = new HashMap<>();
  }

  public static HiddenFeedStore getInstance(final Context c) {
    if (instance == null) {
      instance = new HiddenFeedStore(c);
    }
    return instance;
  }

  /**
   * Each entry is parsed on its own, so one bad entry is skipped without losing the rest. Ids not
   * in menuManager.getPnIds() are dropped. Example: "3, x, 9" with known ids {3} keeps only 3.
   */
  private void restoreIds(final String storedValue) {
    try {
      // The separator matches the ", " that serializeIds writes, so a stored value round-trips;
      // text such as "3,9" stays one item, fails Long.parseLong and is skipped.
      final String[] items = storedValue.split(", ");
      resetIds();
      long feedId;
      boolean found = false;
      final ArrayList<Long> ids = menuManager.getPnIds();
      for (final String item : items) {
        try {
          feedId = Long.parseLong(item);
          found = ids.contains(feedId);
          if (found) {
            addId(feedId);
          }
        } catch (final Exception e1) {
          e1.printStackTrace();
        }
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  private void resetIds() {
    if (!hiddenIds.isEmpty()) {
      hiddenIds = new HashMap<>();
    }
  }

  public void reloadIds() {
    hiddenIds.clear();
    final String storedValue = preferences.getCategorySetting(PreferenceKey.HOME_FEED);
    // An empty stored value leaves the set empty without parsing.
    if (storedValue.length() > 0) {
      restoreIds(storedValue);
    }
  }

  public void addId(final long id) {
    if (!hiddenIds.containsKey(id)) {
      hiddenIds.put(id, id);
    }
  }

  public void syncToService(final UserProfile userProfile, final Activity activity) {
    // Preferences are written before the null check, so the local copy is saved even when there is
    // no profile or activity to send it with.
    saveIds();
    if (userProfile == null || activity == null) {
      return;
    }
    // save the new set of values to service
    final Intent serviceIntent = new Intent(activity, SaveHFService.class);
    final String serviceData = serializeIds();
    // Example: ids 3 and 9 go out as "[3, 9]" (order follows the map), while preferences keep the
    // unbracketed "3, 9".
    serviceIntent.putExtra("HF_DATA", "[" + serviceData + "]");
    serviceIntent.putExtra("HF_UID", userProfile.getUid());
    serviceIntent.putExtra("HF_SIG", userProfile.getSignature());
    serviceIntent.putExtra("HF_TS", userProfile.getTimestamp());
    activity.startService(serviceIntent);
  }

  public void saveIds() {
    final String value = serializeIds();
    preferences.setCategorySetting(PreferenceKey.HOME_FEED, value);
  }

  public void removeId(final long id) {
    if (hiddenIds.containsKey(id)) {
      hiddenIds.remove(id);
    }
  }

  /**
   * An empty set gives an empty string; otherwise ids are joined with ", " and no trailing
   * separator.
   */
  public String serializeIds() {
    String serializedFeedIds = "";

    if (!hiddenIds.isEmpty()) {
      int cnt = 0;
      final Collection<Long> collection = hiddenIds.values();
      for (final Long currId : collection) {
        if (cnt > 0) {
          serializedFeedIds += ", " + currId;
        } else {
          serializedFeedIds = "" + currId;
        }
        cnt++;
      }
    }

    return serializedFeedIds;
  }

  public boolean containsId(final long id) {
    return hiddenIds.containsKey(id);
  }

}
