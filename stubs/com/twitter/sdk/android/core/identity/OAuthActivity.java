// Stand-in for Twitter Kit's authorisation screen (sign-in service, not rebuilt here): it grants at
// once and hands back a token and secret for the configured consumer key.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.twitter.sdk.android.core.Twitter;

import java.util.UUID;

public class OAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(TwitterLoginButton.EXTRA_TOKEN, Twitter.getAuthConfig().getConsumerKey() + "-" + UUID.randomUUID());
        result.putExtra(TwitterLoginButton.EXTRA_SECRET, UUID.randomUUID().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
