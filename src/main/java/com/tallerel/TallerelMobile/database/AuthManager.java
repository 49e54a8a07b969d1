/*
 * Keeps track of the signed-in user by combining a profile held in memory, a copy saved through
 * AppPrefs and the Gigya session state. login and restoreSession are the two ways to become logged
 * in. isSessionValid rechecks the Gigya session on every call and drops the user once that session
 * is no longer valid.
 */
package com.tallerel.TallerelMobile.database;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.gigya.socialize.android.GSAPI;
import com.tallerel.TallerelMobile.model.UserProfile;

public final class AuthManager {
    private static AuthManager instance;
    private Context context;
    private GSAPI gigya;
    private AppPrefs sessionStore;
    private UserProfile currentUser;
    private String token;
    private boolean loggedIn;
    private String apiKey;
    private String apiSecret;

    private AuthManager(Context context) {
        this.currentUser = null;
        this.token = "";
        this.loggedIn = false;

        this.context = context;
        this.sessionStore = AppPrefs.getInstance(context);
        this.apiKey = "YOUR_GIGYA_API_KEY";
        this.apiSecret = "YOUR_GIGYA_API_SECRET";

        // Gigya is initialized only once, when the singleton is first created, and social logins
        // open in a web view dialog.
        this.gigya = GSAPI.getInstance();
        this.gigya.initialize(context, apiKey);
        this.gigya.setLoginBehavior(GSAPI.LoginBehavior.WEBVIEW_DIALOG);
    }

    public static AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager(context);
        }

        return instance;
    }

    public GSAPI getGigya() {
        return this.gigya;
    }

    public void login(UserProfile userProfile) {
        // A null or incomplete profile logs the user out instead of being stored.
        if (userProfile != null && userProfile.isComplete()) {
            this.currentUser = userProfile;
            this.loggedIn = true;
            persistUser();
        } else {
            clearSession();
        }
    }

    public void persistUser() {
        // Saves only while logged in with a user, so a cleared session never overwrites the stored
        // copy with nothing.
        if (this.sessionStore != null && this.loggedIn && this.currentUser != null) {
            this.sessionStore.saveUser(this.currentUser);
        }
    }

    public void restoreSession() {
        // Acts only when Gigya still reports a valid session; otherwise the in-memory state is
        // left unchanged.
        if (this.sessionStore != null && isGigyaLoggedIn()) {
            this.currentUser = this.sessionStore.getSavedUser();

            if (this.currentUser == null || !this.currentUser.isComplete()) {
                clearSession();
            } else {
                this.loggedIn = true;
            }
        }
    }

    /**
     * Resets only the in-memory fields. The user saved in sessionStore and the Gigya and Firebase
     * sessions are not touched here.
     */
    public void clearSession() {
        this.currentUser = null;
        this.token = "";
        this.loggedIn = false;
    }

    public void logoutFirebase() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            firebaseAuth.signOut();
        }
    }

    public UserProfile getUser() {
        return this.currentUser;
    }

    /**
     * Has side effects: loggedIn is recomputed from Gigya, and a user whose Gigya session is gone
     * is cleared from memory.
     */
    public boolean isSessionValid() {
        if (this.currentUser == null) {
            this.token = "";
            this.loggedIn = false;
        } else {
            this.loggedIn = isGigyaLoggedIn();
            if (!this.loggedIn) {
                this.currentUser = null;
                this.token = "";
            }
        }

        return this.loggedIn;
    }

    public boolean isGigyaLoggedIn() {
        return (GSAPI.getInstance().getSession() != null) && GSAPI.getInstance().getSession().isValid();
    }
}
