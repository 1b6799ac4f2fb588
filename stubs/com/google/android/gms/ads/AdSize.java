// Stand-in for the ad service's banner sizes (not shipped here).
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard banner. */
    public static final AdSize BANNER = new AdSize();
}
