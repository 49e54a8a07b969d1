// Stand-in for a measurement-internal scheduled task of Play services (not served): the smallest
// type that lets ll compile and run.
package com.google.android.gms.internal;

abstract class ib {
    final zzcim component;

    ib(zzcim component) {
        this.component = component;
    }

    public abstract void a();
}
