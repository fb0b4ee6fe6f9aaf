// Stand-in for the Twitter Kit SDK, which no registry serves: only the members this app calls.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

/**
 * Shows the text of a tweet.
 */
public class TweetView extends LinearLayout {
    private final TextView textView;

    public TweetView(Context context, Tweet tweet) {
        super(context);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setTweet(tweet);
    }

    public void setTweet(Tweet tweet) {
        textView.setText(tweet != null ? tweet.text : null);
    }
}
