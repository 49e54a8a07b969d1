// Stand-in for Google Analytics v4's Tracker (analytics service, not served): logs each hit it is
// sent, with the current screen name added.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final int configResId;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableExceptionReporting(boolean enable) {
        fields.put("&exr", enable ? "1" : "0");
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        Log.i("Tracker", "hit for tracker " + configResId + ": " + sent);
    }
}
