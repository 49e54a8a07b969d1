// Stand-in for Twitter Kit's Twitter (sign-in SDK, not served here): keeps the configuration.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (config.logger != null && config.debug) {
            config.logger.d("Twitter", "initialized");
        }
    }

    public static TwitterAuthConfig getAuthConfig() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getAuthConfig()");
        }
        return config.authConfig;
    }
}
