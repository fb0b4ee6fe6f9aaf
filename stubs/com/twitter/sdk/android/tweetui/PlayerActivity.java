// Stand-in for the Twitter Kit SDK, which no registry serves: only the members this app calls.
package com.twitter.sdk.android.tweetui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen that plays a tweet's video. There is no tweet media to play in this build, so it
 * closes at once.
 */
public class PlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
