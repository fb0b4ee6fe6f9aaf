// Stand-in for the Twitter Kit SDK, which no registry serves: only the members this app calls.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public final class TweetUtils {
    private TweetUtils() {
    }

    /**
     * There is no Twitter API to load from in this build: the callback's failure is called on the
     * main thread.
     */
    public static void loadTweet(long tweetId, Callback<Tweet> callback) {
        Twitter.log(Log.DEBUG, "loadTweet " + tweetId + ": no Twitter API");
        TwitterException error = new TwitterException("Tweet " + tweetId + " cannot be loaded in this build.");
        new Handler(Looper.getMainLooper()).post(() -> callback.failure(error));
    }
}
