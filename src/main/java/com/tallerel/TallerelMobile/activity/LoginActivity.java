/*
 * Runs a social sign-in through Gigya and then takes the user through the app's own account steps
 * before leaving the screen. A Facebook or Twitter click calls gigyaLogin, and its answer reaches
 * socialListener. A successful login goes to handleGigyaLogin, which either loads the existing Me
 * profile (site UID with a live Gigya session) or registers one, asking for email and birthday
 * when they are missing. After a success alert, processXAccount either requests an X token or
 * first shows a form that creates the X account. XLoginTask then starts the push-data sync, whose
 * completion persists the user and leaves. The AsyncTask inner classes share one progress dialog
 * through showProgress and hideProgress and report back through ResultCallback.
 */
package com.tallerel.TallerelMobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.api.StoryApi;
import com.tallerel.TallerelMobile.api.UserService;
import com.tallerel.TallerelMobile.database.AppPrefs;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.AuthManager;
import com.tallerel.TallerelMobile.database.PushSettings;
import com.tallerel.TallerelMobile.fragment.EmailBirthdayDialog;
import com.tallerel.TallerelMobile.fragment.XmeFormDialogFragment;
import com.tallerel.TallerelMobile.model.UserProfile;

/**
 * A caller that did not come from the splash gets RESULT_OK only after the whole flow completes.
 * Back, skip, or an already valid session give it RESULT_CANCELED instead.
 */
public class LoginActivity extends AppCompatActivity {
    private AuthManager accountManager;
    private AppPrefs preferences;
    private PushSettings pushSettings;
    /**
     * Set to this in onCreate so the anonymous listeners and inner tasks can pass it to AppUtils
     * as the alert's context.
     */
    private LoginActivity activity;
    private Resources resources;

    private ProgressDialog progressDialog = null;
    /**
     * Tracks whether progressDialog is up. A second showProgress while it is set is skipped, so
     * the first message stays. A hideProgress while it is clear does nothing.
     */
    private boolean progressShowing = false;

    /**
     * Built in onCreate and handed to every gigyaLogin call, so a login can only be started after
     * onCreate has run.
     */
    private GSResponseListener socialListener = null;

    /**
     * Decides how the screen is left: true starts MainActivity, false returns a result to the
     * caller.
     */
    private boolean fromSplash = false; // intent parameter

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        this.activity = this;
        this.preferences = Tallerel.getAppPrefs();
        this.resources = activity.getResources();
        this.accountManager = Tallerel.getAuthManager();
        this.pushSettings = Tallerel.getPushSettings();

        Tallerel.getTracker().sendScreenView("Login");

        // The one dialog reused by every task. It is created here, so showProgress and
        // hideProgress never see null once onCreate has run.
        this.progressDialog = new ProgressDialog(activity);

        this.socialListener = new GSResponseListener() {

            @Override
            public void onGSResponse(String eventName, GSResponse response, Object data) {
                // Only the "login" event is acted on. Code 0 continues the flow, and any code
                // other than 0 and 200001 shows the generic error alert, whose action logs out of
                // Firebase.
                logLoginEvent("method[" + eventName + "], response[ " + response.toString() + " ]");

                if (eventName.equals("login")) {
                    switch (response.getErrorCode()) {
                        case 0:
                            handleGigyaLogin(response);
                            break;
                        case 200001:
                            // no error is shown for this code
                            break;
                        default:
                            showLoginError(response.getErrorMessage());
                            break;
                    }
                }
            }
        };

        // Without extras, for example on a plain launch, fromSplash keeps its default of false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.fromSplash = extras.getBoolean("fromSplash", false);
        }

        /**
         * If session is valid, skip login activity
         */
        if (accountManager.isSessionValid()) {
            // This runs after fromSplash is read. An already valid session therefore either opens
            // MainActivity at once or finishes cancelled for a caller.
            this.onBackPressed();
        }
    }

    /**
     * Handle the onclick event - cancel operation
     */
    public void actionGoBack(View v) {
        this.onBackPressed();
    }

    /**
     * Handle the onclick event - skip login
     */
    public void actionNoLogin(View v) {
        // Skipping behaves exactly like back. The first-install flag is only cleared inside
        // goToMain, and only when the screen came from the splash.
        this.onBackPressed();
    }

    /**
     * Handle the onclick event for Facebook login
     */
    public void actionFacebookLogin(View v) {
        gigyaLogin("facebook");
    }

    /**
     * Handle the onclick event for Twitter login
     */
    public void actionTwitterLogin(View v) {
        gigyaLogin("twitter");
    }

    /**
     * Signs in through Gigya with the given provider; the answer reaches socialListener.
     */
    private void gigyaLogin(String provider) {
        GSObject params = new GSObject();
        params.put("provider", provider);
        // Returns without waiting. The outcome arrives later in socialListener, which ignores any
        // event not named "login".
        accountManager.getGigya().login(this, params, socialListener, null);
    }

    @Override
    public void onBackPressed() {
        // Every exit except a completed login comes through here. From the splash it opens
        // MainActivity; otherwise it finishes with RESULT_CANCELED.
        if (this.fromSplash) {
            // start the main activity
            this.goToMain();
        } else {
            this.finishCancelled();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.a.a.k.a();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.a.a.k.b();
    }

    /**
     * HELPER methods
     */
    private void goToMain() {
        // clear first install flag
        if (this.fromSplash && preferences.isFirstInstall()) {
            preferences.clearFirstInstall();
        }

        // start the main activity
        Intent intent = new Intent(this, MainActivity.class);
        // This activity finishes right after starting MainActivity, so back from the main screen
        // does not return here.
        startActivity(intent);

        // finish this activity
        this.finish();
    }

    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Any exception thrown while showing is printed and swallowed. The dialog is then not shown
     * and its listener never runs.
     */
    private void showDialog(String tag, DialogFragment dialog) {
        try {
            dialog.show(getSupportFragmentManager(), tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(String message) {
        // The dialog is indeterminate and not cancelable, so only hideProgress dismisses it.
        // progressShowing is set only after show() returns, so a show that throws leaves the flag
        // false.
        if (this.progressDialog != null && !this.progressShowing) {
            try {
                this.progressDialog.setMessage(message);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                this.progressShowing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hideProgress() {
        // Several tasks call this unconditionally in onPostExecute. It relies on the flag to do
        // nothing when no dialog is showing.
        if (this.progressDialog != null && this.progressShowing) {
            try {
                this.progressDialog.dismiss();
                this.progressShowing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * End of a successful flow: the user is persisted before leaving, whether to MainActivity or
     * back to the caller with RESULT_OK.
     */
    private void onLoginComplete() {
        // save the user data
        accountManager.persistUser();

        if (fromSplash) {
            this.goToMain();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void syncUserData() {
        // Called from XLoginTask whatever the token result. The listener shows the login progress
        // when the sync starts. On completion it hides the progress and finishes the login even
        // when status is false.
        pushSettings.requestPnData(accountManager.getUser(), new PushSettings.SyncListener() {

            @Override
            public void onStart() {
                showLoginProgress();
            }

            @Override
            public void onComplete(boolean status) {
                hideProgress();
                onLoginComplete();
            }
        });
    }

    private void showLoginError(String reason) {
        // The reason is only logged. The user always sees the same generic message, and the
        // alert's action logs out of Firebase.
        logLoginEvent(reason);

        AppUtils.showAlertWithAction(activity, resources.getString(R.string.error),
                resources.getString(R.string.uaccmsg_login_error),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        accountManager.logoutFirebase();
                    }
                }
        );
    }

    private void showLoginProgress() {
        showProgress(resources.getString(R.string.login_progress));
    }

    private void logLoginEvent(String message) {
        Log.e("TEST", "@login: " + message);
    }

    private void processXAccount() {
        // Runs when the user confirms a success alert, reading the user stored in the auth
        // manager.
        final UserProfile user = accountManager.getUser();

        // test if logged in x profile exists
        String slug = user.getXSlug();
        Log.e("TEST", "XSLUG: [" + slug + "]");

        // getXSlug must not return null here. With a non-empty slug, XLoginTask requests a token
        // straight away; an empty string opens XmeFormDialogFragment to collect username, email
        // and location instead.
        if (slug.length() > 0) {
            // proceed to auth with server and get token
            Log.e("TEST", "processXAcct HAS SLUG");
            new XLoginTask().execute();

        } else {
            Log.e("TEST", "processXAcct NO SLUG");
            // show form to create the x account
            XmeFormDialogFragment xDialog = new XmeFormDialogFragment();
            xDialog.setListener(new XmeFormDialogFragment.OnFormResultListener() {
                @Override
                public void onFormResult(boolean status, String username, String email, String location) {
                    Log.e("TEST", "SUBMIT CLICKED " + status);
                    // do the registration if status is true
                    if (status) {
                        // create the x account
                        ResultCallback callback = new ResultCallback() {
                            @Override
                            public void onResult(boolean result) {
                                // On success the token request waits until the user confirms the
                                // alert. On failure the generic error is shown and the flow stops
                                // on this screen.
                                if (result) {
                                    AppUtils.showAlertWithAction(activity,
                                            resources.getString(R.string.success),
                                            resources.getString(R.string.uaccmsg_login_success),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // start the x login task
                                                    new XLoginTask().execute();
                                                }
                                            }
                                    );
                                } else {
                                    showLoginError("x registration failed");
                                }

                            }
                        };

                        // Arguments are positional and go unchanged to StoryApi.loginWithProfile.
                        // location fills the task's password slot, the uid its userId, the Me
                        // username its accessToken and "user" its role. First and last name fill
                        // the tokenSecret and locale slots.
                        new TallerelXSignUpTask(username, email, location, user.getUid(), user.getMeUsername(),
                                "user", user.getFirstName(), user.getLastName(), callback).execute();
                    } else {
                        // Dismissing the form without submitting logs out of Firebase. Nothing
                        // finishes, so the user stays on this screen.
                        accountManager.logoutFirebase();
                    }
                }
            });
            showDialog("REGISTER TO X", xDialog);

        }

    }

    /**
     * An empty email or -1 in any birth field marks a value as unknown. With all four known the Me
     * sign-up runs at once; otherwise EmailBirthdayDialog asks for them. The parameters are
     * captured by the dialog listener, so they must stay effectively final.
     */
    private void startRegistration(String uid, String email, String firstName, String lastName,
                                   int birthYear, int birthMonth, int birthDay, String gender, String provider,
                                   String signature, String timestamp, String photoUrl,
                                   final ResultCallback callback) {

        if (email.length() > 0 && birthYear > -1 && birthMonth > -1 && birthDay > -1) {
            // register to Me
            new BirthdaySignUpTask(uid, email, firstName, lastName,
                    birthYear, birthMonth, birthDay, gender, provider,
                    signature, timestamp, photoUrl, callback).execute();

        } else {
            // open dialog for birthday and email input
            EmailBirthdayDialog bdayDialog = new EmailBirthdayDialog();
            bdayDialog.setListener(new EmailBirthdayDialog.BirthdayListener() {
                @Override
                public void onSubmit(boolean status, String email, int year, int month, int day) {
                    // The dialog's email and date replace the passed-in values. Every other field
                    // still comes from the original login response, and the callback passed in
                    // receives the outcome.
                    if (status) {

                        // register to Me
                        new BirthdaySignUpTask(uid, email, firstName, lastName,
                                year, month, day, gender, provider, signature, timestamp, photoUrl, callback).execute();


                    } else {
                        // Cancelling the dialog logs out of Firebase and leaves the user on the
                        // login screen.
                        accountManager.logoutFirebase();
                    }
                }
            });

            // save arguments
            Bundle args = new Bundle();
            args.putString("email", email);
            args.putInt("year", birthYear);
            args.putInt("month", birthMonth);
            args.putInt("day", birthDay);
            // The known values go in as arguments, including -1 for any missing date part, so the
            // dialog can pre-fill what is known. Example: a site-UID user without a Me username
            // arrives with "", -1, -1, -1.
            bdayDialog.setArguments(args);

            showDialog("REGISTER TO ME", bdayDialog);
        }
    }

    /**
     * This method is called when the login is
     * successful:
     * register to Me if needed (asking for email and birthday when missing)
     * create the X account if needed
     * request login with X
     * sync push notifications
     */
    private void handleGigyaLogin(GSResponse response) {
        // Every field has a default: "" for strings, -1 for the birth parts and false for
        // isSiteUID. A response missing email or birth data therefore falls through to the dialog
        // in startRegistration.
        boolean isSiteUid = response.getBool("isSiteUID", false);
        String provider = response.getString("loginProvider", "");
        String uid = response.getString("UID", "");
        String email = response.getString("email", "");
        String firstName = response.getString("firstName", "");
        String lastName = response.getString("lastName", "");
        int birthYear = response.getInt("birthYear", -1);
        int birthMonth = response.getInt("birthMonth", -1);
        int birthDay = response.getInt("birthDay", -1);
        String gender = response.getString("gender", "");
        String photoUrl = response.getString("photoURL", "");
        String signature = response.getString("UIDSignature", "");
        String timestamp = response.getString("signatureTimestamp", "");

        Log.e("TEST", "UID " + uid + " timestamp " + timestamp);


        // Shared by every success alert in this method, so confirming any of them moves on to
        // processXAccount.
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                processXAccount();
            }
        };

        // Handed to startRegistration. A successful Me sign-up shows the success alert leading to
        // the X step; a failure shows the generic error.
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    AppUtils.showAlertWithAction(activity,
                            resources.getString(R.string.success),
                            resources.getString(R.string.uaccmsg_login_success),
                            okListener);

                } else {
                    showLoginError("failed to register");
                }
            }
        };

        // With isSiteUID set, the flow stores a basic profile and loads the existing Me profile
        // instead of registering straight away. Without it, registration runs with the response's
        // email and birth date.
        if (isSiteUid) {
            // the user needs a logged in session here
            if (accountManager.isGigyaLoggedIn()) {
                // set basic info of user and save to auth manager
                UserProfile user = new UserProfile(uid, firstName, lastName, signature,
                        timestamp, "", "", "", photoUrl, provider);

                // save in auth manager
                accountManager.login(user);

                // check if me user profile exists
                AccountInfoTask task = new AccountInfoTask(new ResultCallback() {

                    @Override
                    public void onResult(boolean result) {
                        // After a successful load the stored user is read again. An empty Me
                        // username sends the user to registration with email and birth date
                        // cleared, so the dialog always asks for them.
                        if (result) {
                            // check that me username is present
                            String uname = accountManager.getUser().getMeUsername();
                            if (uname.length() > 0) {
                                // proceed to X login
                                AppUtils.showAlertWithAction(activity,
                                        resources.getString(R.string.success),
                                        resources.getString(R.string.uaccmsg_login_success),
                                        okListener);
                            } else {
                                startRegistration(uid, "", firstName, lastName, -1, -1, -1, gender,
                                        provider, signature, timestamp, photoUrl, callback);
                            }

                        } else {
                            showLoginError("error getting me.example info");
                        }
                    }
                });
                // accountManager.login above must run before this, because the task reads uid,
                // signature and timestamp from the stored user.
                task.execute();
            } else {
                showLoginError("session is null");
            }
        } else {

            startRegistration(uid, email, firstName, lastName, birthYear, birthMonth, birthDay,
                    gender, provider, signature, timestamp, photoUrl, callback);

        }
    }

    /**
     * Carries a task's boolean outcome back into the flow. Every task calls it from onPostExecute,
     * so it runs on the main thread.
     */
    private static interface ResultCallback {
        public void onResult(boolean result);
    }

    /**
     * Registers the Me account off the main thread with UserService.registerUser. It shows the
     * sign-up progress before, then hides it and reports the result afterwards.
     */
    private class BirthdaySignUpTask extends AsyncTask<Void, Void, Boolean> {

        private String uid = "";
        private String email = "";
        private String firstName = "";
        private String lastName = "";
        private String gender = "";
        private String loginProvider = "";
        private String uidSignature = "";
        private String signatureTimestamp = "";
        private String photoUrl = "";

        private int birthYear = -1;
        private int birthMonth = -1;
        private int birthDay = -1;

        ResultCallback callback = null;

        public BirthdaySignUpTask(String id, String mail, String first, String last,
                                  int year, int month, int day, String genderValue, String provider,
                                  String signature, String timestamp, String photo, ResultCallback cb) {
            this.uid = id;
            this.email = mail;
            this.firstName = first;
            this.lastName = last;
            this.birthYear = year;
            this.birthMonth = month;
            this.birthDay = day;
            this.gender = genderValue;
            this.loginProvider = provider;
            this.uidSignature = signature;
            this.signatureTimestamp = timestamp;
            this.photoUrl = photo;

            // A null cb leaves callback null. onSignUpResult calls it without a check, so every
            // caller must pass one.
            if (cb != null) {
                this.callback = cb;
            }
        }


        protected Boolean performSignUp(Void... params) {
            return UserService.registerUser(uid, email, firstName, lastName,
                    birthYear, birthMonth, birthDay, gender, loginProvider,
                    uidSignature, signatureTimestamp, photoUrl);
        }

        protected void onSignUpResult(Boolean result) {
            super.onPostExecute(result);
            hideProgress();
            callback.onResult(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return performSignUp(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSignUpResult(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress(resources.getString(R.string.tallerel_signup_progress));
        }
    }

    /**
     * Loads the profile for the stored user off the main thread. onPreExecute shows the login
     * progress and onAccountInfoResult hides it before reporting; a null callback is allowed and
     * skipped.
     */
    private class AccountInfoTask extends AsyncTask<Void, Void, Boolean> {

        ResultCallback callback = null;

        public AccountInfoTask(ResultCallback cb) {
            if (cb != null) {
                this.callback = cb;
            }
        }

        protected Boolean fetchAccountInfo(Void... params) {
            UserProfile profile = accountManager.getUser();
            return UserService.loadProfile(profile.getUid(), profile.getSignature(), profile.getTimestamp());
        }

        protected void onAccountInfoResult(Boolean result) {
            super.onPostExecute(result);
            hideProgress();
            if (callback != null) {
                callback.onResult(result);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchAccountInfo(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onAccountInfoResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoginProgress();
        }
    }

    /**
     * Creates the X account through StoryApi.loginWithProfile from the positional values given at
     * its call site. It shows its own progress message and hides it before the optional callback
     * runs.
     */
    private class TallerelXSignUpTask extends AsyncTask<Void, Void, Boolean> {
        String username = "";
        String email = "";
        String password = "";
        String userId = "";
        String accessToken = "";
        String role = "";
        String tokenSecret = "";
        String locale = "";
        ResultCallback callback = null;

        public TallerelXSignUpTask(String _username, String _email, String _password,
                                  String _userId, String _accessToken, String _role, String _tokenSecret,
                                  String _locale, ResultCallback result) {
            this.username = _username;
            this.email = _email;
            this.password = _password;
            this.userId = _userId;
            this.accessToken = _accessToken;
            this.role = _role;
            this.tokenSecret = _tokenSecret;
            this.locale = _locale;
            if (result != null) {
                this.callback = result;
            }
        }

        protected Boolean performTallerelXSignUp(Void... params) {
            return StoryApi.loginWithProfile(
                    this.username, this.email, this.password,
                    this.userId, this.accessToken, this.role, this.tokenSecret, this.locale);
        }

        protected void onTallerelXSignUpResult(Boolean result) {
            super.onPostExecute(result);
            hideProgress();
            if (callback != null) {
                callback.onResult(result);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return performTallerelXSignUp(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onTallerelXSignUpResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(resources.getString(R.string.rapplerx_signup_progress));
        }
    }

    /**
     * Requests the X token from the stored user's slug, uid, Me username and X role.
     * onXLoginResult goes on to syncUserData for either result.
     */
    private class XLoginTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean performXLogin(Void... params) {
            UserProfile userProfile = Tallerel.getAuthManager().getUser();
            return StoryApi.requestToken(
                    userProfile.getXSlug(), userProfile.getUid(), userProfile.getMeUsername(),
                    userProfile.getXRole());
        }

        protected void onXLoginResult(Boolean result) {
            super.onPostExecute(result);

            // The progress is hidden before the sync starts so the sync's onStart can show it
            // again. With progressShowing still true, showProgress would skip it.
            hideProgress();

            // perform push data sync
            syncUserData();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return performXLogin(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onXLoginResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoginProgress();
        }
    }


}
