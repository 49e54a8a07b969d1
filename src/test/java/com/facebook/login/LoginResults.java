package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

/**
 * Builds what the Facebook SDK's login activity hands back for the request it was started with,
 * as a device would after the user approves.
 */
public final class LoginResults {
    private LoginResults() {
    }

    public static Intent approved(Intent started, String token, String userId) {
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId, request.getPermissions(),
                null, AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }

    public static final int RESULT_OK = Activity.RESULT_OK;
}
