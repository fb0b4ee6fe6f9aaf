// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android;

/**
 * How precisely the user's location is tracked.
 */
public enum LocationTrackingStrategy {
    ACCURACY_CITY
}
