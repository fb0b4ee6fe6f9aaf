// Stand-in for the Anko library, which no registry serves: only the members this app calls.
package org.jetbrains.anko

import android.view.View

/**
 * Sets the same padding on all four sides. Reading it gives the left padding.
 */
var View.padding: Int
    get() = paddingLeft
    set(value) = setPadding(value, value, value, value)
