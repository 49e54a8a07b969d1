// Stand-in for the Gigya socialize SDK's GSAPI (sign-in, comments and game-mechanics service, not
// served here): a small in-memory service. It keeps the session of the user signed in through it.
package com.gigya.socialize.android;

import android.content.Context;

public class GSAPI {
    public enum LoginBehavior { WEBVIEW_DIALOG, BROWSER }

    private static GSAPI instance;

    private String apiKey;
    private LoginBehavior loginBehavior = LoginBehavior.WEBVIEW_DIALOG;
    private GSSession session;

    public static synchronized GSAPI getInstance() {
        if (instance == null) {
            instance = new GSAPI();
        }
        return instance;
    }

    public void initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public GSSession getSession() {
        return session;
    }

    public void setSession(GSSession session) {
        this.session = session;
    }
}
