// Stand-in for the Twitter Kit SDK, which no registry serves: only the members this app calls.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    public final String text;

    public Tweet(long id, String text) {
        this.id = id;
        this.text = text;
    }
}
