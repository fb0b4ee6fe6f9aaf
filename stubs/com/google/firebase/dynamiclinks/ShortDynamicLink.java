// Stand-in for Firebase Dynamic Links, which no registry serves: only the members this app calls.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    /** The short link, or null when none could be made. */
    Uri getShortLink();
}
