/*
 * Wraps a lambda with View receiver as a click listener; a null view throws.
 */
package app.viewext

import android.view.View

internal class ClickListener(
    private val callback: View.() -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback(v!!)
    }
}
