/*
 * Holds a zzclf target and, whenever a() runs, calls that target's z().
 */
package com.google.android.gms.internal;

final class ll extends ib {
    private zzclf a;

    ll(zzclf target, zzcim component) {
        super(component);
        this.a = target;
    }

    @Override
    public final void a() {
        this.a.z();
    }
}
