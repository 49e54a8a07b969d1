// Stand-in for a measurement-internal component of Play services (not served): counts the runs
// that ll forwards to it.
package com.google.android.gms.internal;

class zzclf {
    int runs;

    void z() {
        runs++;
    }
}
