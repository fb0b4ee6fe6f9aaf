/*
 * Wraps a lambda with View receiver as a long-click listener, returning its result.
 */
package app.viewext

import android.view.View

internal class LongClickListener(
    private val callback: View.() -> Boolean
) : View.OnLongClickListener {
    override fun onLongClick(v: View?) = callback(v!!)
}
