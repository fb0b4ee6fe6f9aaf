// Stand-in for Google Analytics for Android, which no registry serves: only the members this app calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Logs each hit with the current screen name; nothing leaves the device.
 */
public final class Tracker {
    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    private boolean advertisingIdCollection;

    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", name + " screen=" + screenName + " " + hit);
    }
}
