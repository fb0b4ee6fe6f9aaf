// Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members this app calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The slot for the "AdChoices" badge of a native ad.
 */
public final class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context) {
        super(context);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
