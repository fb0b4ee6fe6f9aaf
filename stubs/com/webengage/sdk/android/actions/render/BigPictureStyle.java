// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android.actions.render;

/**
 * The large image of an expanded push notification.
 */
public class BigPictureStyle {
    private final String bigPictureUrl;

    public BigPictureStyle(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }
}
