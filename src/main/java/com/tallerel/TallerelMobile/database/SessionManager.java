/*
 * Lazily creates one shared session holder; the Context from the first getInstance call is kept as
 * given and used to fetch AppPrefs, and later calls return that same instance. The profile, token
 * and login flag start as null, empty and false.
 */
package com.tallerel.TallerelMobile.database;

import android.content.Context;

import com.gigya.socialize.android.GSAPI;
import com.tallerel.TallerelMobile.model.UserProfile;

public class SessionManager {

  private static SessionManager instance = null;

  private Context context = null;
  private GSAPI gigya = null;
  private AppPrefs preferences = null;

  private UserProfile userProfile = null;
  private String token = "";
  private boolean loggedIn = false;

  private SessionManager(final Context c) {
    context = c;
    preferences = AppPrefs.getInstance(context);
  }

  public static SessionManager getInstance(final Context c) {
    if (instance == null) {
      instance = new SessionManager(c);
    }
    return instance;
  }
}
