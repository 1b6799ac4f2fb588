// Stand-in for the ad service's listener (not shipped here): no ad is served, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad was loaded. */
    public void onAdLoaded() {
    }

    /** An ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** An ad was closed. */
    public void onAdClosed() {
    }
}
