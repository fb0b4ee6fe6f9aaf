// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android;

import android.content.Intent;
import android.util.Log;

import java.util.Map;

/**
 * Event tracking. Each event is logged; nothing leaves the device in this build.
 */
public final class Analytics {
    private static final String TAG = "WebEngage";

    Analytics() {
    }

    public void track(String eventName, Map<String, ?> attributes) {
        Log.d(TAG, "track " + eventName + " " + attributes);
    }

    public void screenNavigated(String screenName, Map<String, ?> data) {
        Log.d(TAG, "screen " + screenName + " " + data);
    }

    public void installed(Intent intent) {
        Log.d(TAG, "installed " + intent);
    }
}
