// Stand-in for a measurement-internal component of Play services (not served): the smallest type
// that lets ll compile.
package com.google.android.gms.internal;

class zzcim {
}
