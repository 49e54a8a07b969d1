// Stand-in for Twitter Kit's Logger (sign-in SDK, not served here).
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String message);
}
