// Stand-in for the Anko library, which no registry serves: only the members this app calls.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

/**
 * Receives the single top-level view built by a view function outside any parent view.
 */
internal class RootViewManager(val ctx: Context) : ViewManager {
    var view: View? = null
        private set

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        check(this.view == null) { "Only one top-level view can be added" }
        this.view = view
    }

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
        if (view != null && params != null) view.layoutParams = params
    }

    override fun removeView(view: View?) {
        if (this.view === view) this.view = null
    }
}
