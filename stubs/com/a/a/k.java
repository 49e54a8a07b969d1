// Stand-in for an unidentified, obfuscated analytics SDK's foreground hooks (not served): logs each
// call; a() runs in onResume and b() in onPause.
package com.a.a;

import android.util.Log;

public final class k {
    private k() {
    }

    public static void a() {
        Log.i("k", "enter foreground");
    }

    public static void b() {
        Log.i("k", "exit foreground");
    }
}
