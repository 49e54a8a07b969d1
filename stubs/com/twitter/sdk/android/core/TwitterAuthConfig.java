// Stand-in for Twitter Kit's TwitterAuthConfig (sign-in SDK, not served here): the app's consumer key.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public static final int REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}
