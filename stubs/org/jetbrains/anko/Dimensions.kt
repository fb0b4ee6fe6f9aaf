// Stand-in for the Anko library, which no registry serves: only the members this app calls.
package org.jetbrains.anko

import android.view.View

/**
 * [value] density-independent pixels in pixels on this view's screen.
 */
fun View.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
