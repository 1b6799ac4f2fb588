// Stand-in for the ad service's full-screen ad (not shipped here): it serves no ad, so it is never loaded.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Whether an ad is loaded and ready to show. */
    public boolean isLoaded() {
        // Always false; the library reports true after loading.
        return false;
    }

    /** Shows the loaded ad. */
    public void show() {
    }
}
