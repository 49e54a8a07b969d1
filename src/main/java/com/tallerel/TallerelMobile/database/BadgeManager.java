/*
 * Keeps the app icon badge in step with the notification count stored in the database handler:
 * each change to the stored notifications is followed by updateBadge, which shows the count
 * through ShortcutBadger or removes the badge. One shared instance is created on the first
 * getInstance call, and later calls ignore their context.
 */
package com.tallerel.TallerelMobile.database;

import android.content.Context;

import com.tallerel.TallerelMobile.activity.Tallerel;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeManager {

  private static BadgeManager instance = null;

  private Context context = null;
  private DatabaseHandler data = null;

  private BadgeManager(final Context c) {
    // The application context is kept rather than the passed one, so the singleton does not hold
    // an activity; a null argument falls back to Tallerel.getContext().
    context = c != null ? c.getApplicationContext() : Tallerel.getContext();
    data = Tallerel.getDatabaseHandler();
  }

  public static BadgeManager getInstance(final Context c) {
    if (instance == null) {
      instance = new BadgeManager(c);
    }
    return instance;
  }

  public void clearCount() {
    data.clearNotifications();
    updateBadge();
  }

  public void markRead(final String pnId) {
    data.addNotification(pnId);
    updateBadge();
  }

  public void updateBadge() {
    if (context == null) {
      return;
    }
    final long totalCount = data.getNotificationCount();
    // Counts above zero set the badge; zero removes it rather than showing 0.
    if (totalCount > 0) {
      ShortcutBadger.applyCount(context, (int) totalCount);
    } else {
      ShortcutBadger.removeCount(context);
    }
  }

  public void markUnread(String pnId) {
    data.deleteNotification(pnId);
    updateBadge();
  }
}
