/*
 * Lets a lambda with the view as receiver serve as click or long-click listener.
 */
package app.viewext

import android.view.View

fun View.setOnClickListener(f: View.() -> Unit) = setOnClickListener(ClickListener(f))

fun View.setOnLongClickListener(f: View.() -> Boolean) = setOnLongClickListener(LongClickListener(f))
