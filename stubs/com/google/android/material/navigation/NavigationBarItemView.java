// Stand-in for a Material Components 1.4 class, which the build's Material 1.2.1 lacks: only the members this app calls.
package com.google.android.material.navigation;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One item of a navigation bar. Material 1.2.1, which this build uses, lays out bottom navigation
 * items as BottomNavigationItemView, which is not this class.
 */
public abstract class NavigationBarItemView extends FrameLayout {
    public NavigationBarItemView(Context context) {
        super(context);
    }
}
