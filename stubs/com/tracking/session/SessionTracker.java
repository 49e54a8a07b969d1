// Stand-in for an unidentified analytics SDK's session tracker (not served): logs each lifecycle
// call.
package com.tracking.session;

import android.util.Log;

public final class SessionTracker {
    private SessionTracker() {
    }

    public static void onResume() {
        Log.i("SessionTracker", "resume");
    }

    public static void onPause() {
        Log.i("SessionTracker", "pause");
    }
}
