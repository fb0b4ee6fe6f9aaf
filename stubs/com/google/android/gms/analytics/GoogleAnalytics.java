// Stand-in for Google Analytics for Android, which no registry serves: only the members this app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers. Nothing is sent anywhere in this build; trackers only log their hits.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    private final Logger logger = new Logger();

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** A tracker configured from an XML resource; the resource id stands for its name. */
    public Tracker newTracker(int configResId) {
        return new Tracker("xml:" + configResId);
    }
}
