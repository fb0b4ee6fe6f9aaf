package app.viewext

import android.view.View

/**
 * Same as [setOnClickListener]: the lambda runs with the clicked view as receiver and replaces
 * the view's earlier listener.
 */
fun View.setClickListener(f: View.() -> Unit) = setOnClickListener(ClickListener(f))

/**
 * Same as [setOnClickListener]: the lambda runs with the clicked view as receiver and replaces
 * the view's earlier listener.
 */
fun View.setOnViewClickListener(f: View.() -> Unit) = setOnClickListener(ClickListener(f))
