// Stand-in for Google Mobile Ads' AdSize (ad service, not rebuilt here): the two sizes the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    // 320x50 and 300x250.
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
