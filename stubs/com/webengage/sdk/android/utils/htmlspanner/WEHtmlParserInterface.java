// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android.utils.htmlspanner;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns the HTML of push titles and texts into styled text.
 */
public class WEHtmlParserInterface {
    /** The styled text, or null for null HTML. */
    public Spanned fromHtml(String html) {
        return html != null ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : null;
    }
}
