// Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members this app calls.
package com.google.android.gms.ads.initialization;

/**
 * The state of the ad SDK after {@link com.google.android.gms.ads.MobileAds#initialize}.
 */
public interface InitializationStatus {
}
