// Stand-in for the ad service's ad request (not shipped here).
package com.google.android.gms.ads;

/**
 * Stores no dimensions.
 */
public final class AdRequest {

    public static final class Builder {
        /** Adds a test device id. */
        public Builder addTestDevice(String testDeviceId) {
            // Ignores the id; the library's builder records it.
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
