// Stand-in for the ad service's listener (not shipped here): no ad is served, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad was loaded. */
    public void a() {
    }

    /** An ad failed to load. */
    public void b() {
    }

    /** An ad was closed. */
    public void c() {
    }
}
