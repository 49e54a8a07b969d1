// Stand-in for the Gigya socialize SDK's GSSession (not served here): the signed-in user's session.
package com.gigya.socialize.android;

public class GSSession {
    private final String token;
    private final long expiresAt;

    public GSSession(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public boolean isValid() {
        return token != null && token.length() > 0 && (expiresAt <= 0 || System.currentTimeMillis() < expiresAt);
    }
}
