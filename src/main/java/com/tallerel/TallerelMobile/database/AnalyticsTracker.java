/*
 * Sends screen views, events and elapsed-time measurements to Google Analytics through one shared
 * instance. Every report goes through getTracker, which lazily creates and caches one Tracker per
 * TrackerType from the app_tracker XML configuration. When analytics could not be set up,
 * getTracker returns null and each sender silently drops the hit. Timings are paired calls:
 * startTiming records a start time in the timers map under a derived key, and endTiming looks it
 * up, reports the difference and removes the entry.
 */
package com.tallerel.TallerelMobile.database;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.types.TrackerType;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private HashMap<TrackerType, Tracker> trackers;
    /**
     * Maps "TRACKER_START_" plus the step name, with spaces replaced by underscores, to the start
     * time in milliseconds.
     */
    public Map<String, Long> timers;
    private GoogleAnalytics analytics;
    private Context context;

    private AnalyticsTracker(Context contextP) {
        this.trackers = new HashMap<TrackerType, Tracker>();
        // Falls back to the application-wide context when none is passed, since GoogleAnalytics
        // needs one.
        this.context = (contextP == null) ? Tallerel.getContext() : contextP;
        timers = new HashMap<String, Long>();
        // A failure here leaves analytics null, and getTracker retries on the next report.
        try {
            this.analytics = GoogleAnalytics.getInstance(this.context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private synchronized Tracker getTracker(TrackerType trackerTypeP) {
        if (this.analytics == null) {
            try {
                this.analytics = GoogleAnalytics.getInstance(this.context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            // Each tracker is created once per type and then reused, and all types share the same
            // configuration resource.
            if (!this.trackers.containsKey(trackerTypeP)) {
                Tracker tracker = this.analytics.newTracker(R.xml.app_tracker);
                tracker.enableExceptionReporting(true);
                this.trackers.put(trackerTypeP, tracker);
            }

            return this.trackers.get(trackerTypeP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get singleton instance
     */
    public static AnalyticsTracker getInstance(Context contextP) {
        if (instance == null) {
            instance = new AnalyticsTracker(contextP);
        }

        return instance;
    }

    /**
     * Report timing analytics to Google
     */
    private void sendTiming(String nameP, long startP, long endP) {
        // A zero start or end marks a missing timestamp, so nothing is sent.
        if (startP == 0 || endP == 0) {
            log("Timing analytics error: name[" + nameP + "], start[" + startP + "], end[" + endP + "]");
        } else {
            long diff = endP - startP;
            // A zero or negative span is dropped. Example: start 1000 and end 1250 send 250 under
            // category Performance, with the step name as the variable.
            if (diff > 0) {
                log("Timing to be sent: [Performance], [" + diff + "], [" + nameP + "], [null]");
                Tracker t = getTracker(TrackerType.APP_TRACKER);
                if (t != null) {
                    log("Submitting Timing [Performance], [" + diff + "], [" + nameP + "], [null]");
                    t.send(new HitBuilders.TimingBuilder().setCategory("Performance").setValue(diff).setVariable(nameP).build());
                }
            }
        }
    }

    // Logging is disabled
    private void log(String s) {
    }

    /**
     * Report screen views to Google
     */
    public void sendScreenView(String screenNameP) {
        log("Screenview to be sent: [" + screenNameP + "]");
        Tracker t = this.getTracker(TrackerType.APP_TRACKER);
        if (t != null) {
            log("Submitting Screenview [" + screenNameP + "]");
            // The screen name is set on the shared tracker, so it stays attached to later hits
            // until it is changed.
            t.setScreenName(screenNameP);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Report events to Google
     */
    public void sendEvent(String categoryP, String actionP, String labelP, long valueP) {
        log("Event to be sent: [" + categoryP + "], [" + actionP + "], [" + labelP + "], [" + valueP + "]");
        Tracker t = this.getTracker(TrackerType.APP_TRACKER);
        if (t != null) {
            log("Submitting Event [" + categoryP + "], [" + actionP + "], [" + labelP + "], [" + valueP + "]");
            t.send(new HitBuilders.EventBuilder().setCategory(categoryP).setAction(actionP).setLabel(labelP).setValue(valueP).build());
        }
    }

    /**
     * Start a timing event for analytics
     *
     * @param stepP name of the timing event
     */
    public void startTiming(String stepP) {
        // "Load feed" and "Load_feed" map to the same key, so starting one overwrites the other's
        // start time.
        String key = "TRACKER_START_" + stepP.replace(" ", "_");
        timers.put(key, System.currentTimeMillis());
    }

    /**
     * End a timing event for analytics
     *
     * @param stepP name of the timing event
     */
    public void endTiming(String stepP) {
        String key = "TRACKER_START_" + stepP.replace(" ", "_");
        // An end without a matching start is ignored. Removing the key after sending makes a
        // second endTiming for the same step a no-op.
        if (timers.containsKey(key)) {
            long startTime = timers.get(key);
            if (startTime > 0) {
                sendTiming(stepP, startTime, System.currentTimeMillis());
                timers.remove(key);
            }
        }
    }
}
