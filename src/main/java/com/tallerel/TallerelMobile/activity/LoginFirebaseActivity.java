/*
 * Signs the user in to Firebase with a Facebook or Twitter credential. onCreate configures the
 * Twitter SDK and wires both SDK login buttons, and the actionFacebookLogin and actionTwitterLogin
 * handlers click those buttons. The SDK results come back through onActivityResult, which hands
 * them to the Facebook CallbackManager and the Twitter button. Their success callbacks exchange
 * the provider token for a Firebase credential. onStart leaves at once whenever a Firebase user is
 * already signed in.
 */
package com.tallerel.TallerelMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.TwitterAuthProvider;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.model.UserProfile;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

/**
 * Firebase sign-in through Facebook or Twitter. Back, a successful login and a failed Twitter
 * login all leave this screen: to MainActivity from the walkthrough, otherwise with a result.
 */
public class LoginFirebaseActivity extends AppCompatActivity {

    private FirebaseAuth firebaseAuth;

    // Facebook
    CallbackManager callbackManager;
    private LoginButton facebookLoginButton;

    // Twitter
    private TwitterLoginButton twitterLoginButton;

    private AppPrefs sessionManager;
    /**
     * Read from the "fromSplash" intent extra in onCreate. It is false when the extra is absent.
     */
    private boolean fromSplash;

    //Log Tags
    String facebookLogTag = "FB_LOGIN";
    String twitterLogTag = "TW_LOGIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = Tallerel.getAppPrefs();
        fromSplash = getIntent().getBooleanExtra("fromSplash", false);

        TwitterConfig config = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_KEY), getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET)))
                .debug(true)
                .build();
        // Twitter is initialized before setContentView, so the TwitterLoginButton inflated from
        // the layout finds the SDK configured. The consumer key and secret are read from string
        // resources, with debug logging on.
        Twitter.initialize(config);

        setContentView(R.layout.login);

        firebaseAuth = FirebaseAuth.getInstance();

        // Facebook
        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = findViewById(R.id.button_facebook_login);
        // The Facebook login asks for email and public_profile. A cancel only logs, keeping the
        // user on this screen.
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

            @Override
            public void onError(FacebookException error) {
                // A Facebook SDK error shows its localized message in a long toast and keeps the
                // user here.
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
        // A Twitter SDK failure is only logged. The screen is left only when Firebase itself
        // rejects a Twitter credential.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.d(twitterLogTag, "twitterLogin:success" + result);
                signInWithTwitter(result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.w(twitterLogTag, "twitterLogin:failure", exception);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check if user is signed in (non-null)
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        // An existing Firebase session skips the buttons. Because onStart runs each time the
        // screen becomes visible, the screen leaves with RESULT_OK as soon as a user is signed in.
        if(currentUser != null) {
            UserProfile profile = new UserProfile(currentUser.getUid(), currentUser.getDisplayName(), "", "", "",
                    "", "", "", currentUser.getPhotoUrl().toString(), currentUser.getProviderId());
            leave(RESULT_OK);
        }
    }

    /**
     * Handle the onclick event for Facebook login
     */
    public void actionFacebookLogin(View v) {
        // performClick runs the SDK button's own login flow. Its outcome arrives through the
        // callback registered in onCreate.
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

    public void actionNoLogin(View v) {
        // Skipping clears the first-install flag, then leaves with RESULT_CANCELED like back.
        sessionManager.clearFirstInstall();
        onBackPressed();
    }

    // AUTHENTICATION FUNCTION

    private void signInWithFacebook(AccessToken token) {
        Log.d(facebookLogTag, "handleFacebookAccessToken:" + token);
        // Clear first install flag
        sessionManager.clearFirstInstall();
        // The first-install flag is cleared before the Firebase result is known, so it stays
        // cleared even when sign-in fails. The credential is built from the access token string
        // alone.
        final AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        // Passing this activity scopes the listener to it, so Firebase drops the callback if the
        // activity stops before the task completes.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {
                // Success leaves this screen; failure shows a toast and keeps the user on this
                // screen.
                if (task.isSuccessful()) {
                    Log.d(facebookLogTag, "signInWithCredential:success");
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    // Populate Account Object
                    UserProfile profile = new UserProfile(user.getUid(), user.getDisplayName(), "", "", "",
                            "", "", "", user.getPhotoUrl().toString(), user.getProviderId());
                    leave(RESULT_OK);
                } else {
                    Log.w(facebookLogTag, "signInWithCredential:failure", task.getException());
                    Toast.makeText(LoginFirebaseActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void signInWithTwitter(TwitterSession session) {
        sessionManager.clearFirstInstall();

        // A Twitter credential needs both the OAuth token and its secret from the session. As with
        // Facebook, the first-install flag is already cleared before Firebase answers.
        AuthCredential credential = TwitterAuthProvider.getCredential(session.getAuthToken().token, session.getAuthToken().secret);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d(twitterLogTag, "signInWithCredential:success");
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    UserProfile profile = new UserProfile(user.getUid(), user.getDisplayName(), "", "", "",
                            "", "", "", user.getPhotoUrl().toString(), user.getProviderId());
                    leave(RESULT_OK);
                } else {
                    Log.w(twitterLogTag, "signInWithCredential:failure", task.getException());
                    Toast.makeText(LoginFirebaseActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                    // Unlike the Facebook path, a Twitter failure still leaves this screen after the
                    // toast.
                    leave(RESULT_CANCELED);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both SDKs so whichever one started the login can complete it.
        // Without this forwarding neither login callback would fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result to the login button.
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        leave(RESULT_CANCELED);
    }

    /**
     * From the walkthrough the app goes on to the main screen; a caller that asked for a result
     * (the profile page) gets it instead.
     */
    private void leave(int resultCode) {
        // setResult must come before finish for a caller to receive the code. The code is also set
        // on the splash path.
        setResult(resultCode);
        if (fromSplash) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
