package com.tallerel.TallerelMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.a_2;
import com.google.firebase.auth.d_2;
import com.google.firebase.auth.m;
import com.google.firebase.auth.v;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.twitter.sdk.android.core.c_2;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.k;
import com.twitter.sdk.android.core.n;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.s;
import com.twitter.sdk.android.core.t;
import com.twitter.sdk.android.core.w;
import com.twitter.sdk.android.core.y;

/**
 * Firebase sign-in through Facebook or Twitter. Back, a successful login and a failed Twitter
 * login all lead to MainActivity.
 */
public class LoginFirebaseActivity extends e {

    private FirebaseAuth firebaseAuth;

    // Facebook
    CallbackManager callbackManager;
    private LoginButton facebookLoginButton;

    // Twitter
    private TwitterLoginButton twitterLoginButton;

    private AppPrefs sessionManager;

    //Log Tags
    String facebookLogTag = "FB_LOGIN";
    String twitterLogTag = "TW_LOGIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = Tallerel.getAppPrefs();

        // Done before setContentView because the inflated layout holds the Twitter login button.
        t config = new t.a_2(this)
                .a(new com.twitter.sdk.android.core.d_2(Log.DEBUG))
                .a(new q(getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_KEY), getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET)))
                .a(true)
                .a();
        n.a(config);

        setContentView(R.layout.login);

        firebaseAuth = FirebaseAuth.getInstance();

        // Facebook
        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = findViewById(R.id.button_facebook_login);
        facebookLoginButton.setReadPermissions("email", "public_profile");
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(facebookLogTag, "facebook:onSuccess: " + loginResult);
                signInWithFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(facebookLogTag, "facebook:onCancel");
            }

            // Errors show the SDK's message in a long toast. A cancel is only logged, and the user
            // stays on this screen.
            @Override
            public void onError(FacebookException error) {
                Log.d(facebookLogTag, "facebook:onError");
                Context context = LoginFirebaseActivity.this;
                CharSequence text = error.getLocalizedMessage();
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        });

        // Twitter
        twitterLoginButton = findViewById(R.id.button_twitter_login);
        twitterLoginButton.setCallback(new c_2<y>() {
            @Override
            public void a(k<y> result) {
                Log.d(twitterLogTag, "twitterLogin:success" + result);
                signInWithTwitter(result.a);
            }

            @Override
            public void a(w exception) {
                Log.w(twitterLogTag, "twitterLogin:failure", exception);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check if user is signed in (non-null)
        m currentUser = firebaseAuth.a();
        if(currentUser != null) {
            UserProfile profile = new UserProfile(currentUser.a(), currentUser.f(), "", "", "",
                    "", "", "", currentUser.g().toString(), currentUser.b());
            Intent intent= new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Handle the onclick event for Facebook login
     */
    public void actionFacebookLogin(View v) {
        facebookLoginButton.performClick();
    }

    /**
     * Handle the onclick event for Twitter login
     */
    public void actionTwitterLogin(View v) {
        twitterLoginButton.performClick();
    }

    public void actionGoBack(View v) {
        onBackPressed();
    }

    /**
     * Skipping login counts as finishing first install.
     */
    public void actionNoLogin(View v) {
        sessionManager.clearFirstInstall();
        onBackPressed();
    }

    // AUTHENTICATION FUNCTION

    private void signInWithFacebook(AccessToken token) {
        Log.d(facebookLogTag, "handleFacebookAccessToken:" + token);
        // Clear first install flag
        sessionManager.clearFirstInstall();
        final a_2 credential = d_2.a(token.getToken());

        firebaseAuth.a(credential).a(this, new OnCompleteListener<Object>() {

            @Override
            public void a(Task<Object> task) {
                // Success opens MainActivity; failure shows a toast and keeps the user on this
                // screen.
                if (task.b()) {
                    Log.d(facebookLogTag, "signInWithCredential:success");
                    m user = firebaseAuth.a();
                    // Populate Account Object
                    UserProfile profile = new UserProfile(user.a(), user.f(), "", "", "",
                            "", "", "", user.g().toString(), user.b());
                    Intent intent= new Intent(LoginFirebaseActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Log.w(facebookLogTag, "signInWithCredential:failure", task.d());
                    Toast.makeText(LoginFirebaseActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void signInWithTwitter(y session) {
        sessionManager.clearFirstInstall();

        // The Firebase credential is built from two fields of the Twitter session's auth object.
        a_2 credential = v.a(((s) session.a()).b, ((s) session.a()).c);
        firebaseAuth.a(credential).a(this, new OnCompleteListener<Object>() {

            @Override
            public void a(Task<Object> task) {
                if (task.b()) {
                    Log.d(twitterLogTag, "signInWithCredential:success");
                    m user = firebaseAuth.a();
                    UserProfile profile = new UserProfile(user.a(), user.f(), "", "", "",
                            "", "", "", user.g().toString(), user.b());
                    Intent intent= new Intent(LoginFirebaseActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Log.w(twitterLogTag, "signInWithCredential:failure", task.d());
                    Toast.makeText(LoginFirebaseActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                    // Unlike the Facebook path, a Twitter failure still continues to MainActivity
                    // after the toast.
                    Intent intent= new Intent(LoginFirebaseActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both SDKs must see the activity result, or their login callbacks never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result to the login button.
        twitterLoginButton.a(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, then MainActivity is started, so back never returns
        // to the caller.
        super.onBackPressed();
        Intent intent= new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
