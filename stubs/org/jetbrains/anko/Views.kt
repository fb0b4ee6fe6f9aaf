// Stand-in for the Anko library, which no registry serves: only the members this app calls.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.EditText
import android.widget.LinearLayout

/**
 * Makes a view with [factory] in this manager's context, applies [init] and adds the view to the
 * manager.
 */
internal fun <T : View> ViewManager.ankoView(factory: (Context) -> T, init: T.() -> Unit): T {
    val context = when (this) {
        is ViewGroup -> context
        is RootViewManager -> ctx
        else -> throw IllegalArgumentException("$this is neither a ViewGroup nor a root view manager")
    }
    val view = factory(context)
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}

fun ViewManager.verticalLayout(init: LinearLayout.() -> Unit): LinearLayout =
    ankoView({ LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, init)

fun ViewManager.editText(init: EditText.() -> Unit): EditText = ankoView({ EditText(it) }, init)
