// Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members this app calls.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The request succeeded but no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** The failure every request gets in this build: there is no ad service to ask. */
    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "Ads are not available in this build.");
    }
}
