// Stand-in for the Anko library, which no registry serves: only the members this app calls.
package org.jetbrains.anko

import android.view.ViewManager

/**
 * Builds the dialog's custom view with the view functions of [dsl]; the one view it adds at the
 * top level becomes the custom view.
 */
fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    val manager = RootViewManager(ctx)
    manager.dsl()
    customView = manager.view ?: throw IllegalStateException("customView added no view")
}
