// Stand-in for the Twitter Kit SDK, which no registry serves: only the members this app calls.
package com.twitter.sdk.android.core;

import android.util.Log;

/**
 * Holds the configuration Twitter Kit was started with. There is no Twitter API in this build.
 */
public class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        log(Log.INFO, "Twitter Kit started without a Twitter API");
    }

    /** Logs through the configured logger, or the Android log before initialization. */
    public static void log(int priority, String message) {
        TwitterConfig current = config;
        if (current != null) {
            current.logger.log(priority, "Twitter", message);
        } else {
            Log.println(priority, "Twitter", message);
        }
    }
}
