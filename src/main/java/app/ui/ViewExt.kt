package app.ui

import android.view.View

/**
 * Sets a click listener that passes the clicked view to [action].
 */
fun View.setOnClick(action: (View) -> Unit) {
    setOnClickListener { view -> action(view) }
}
