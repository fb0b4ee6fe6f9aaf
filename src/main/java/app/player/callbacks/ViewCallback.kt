package app.player.callbacks

import android.view.View

/**
 * Callback interface for view actions
 */
interface ViewCallback {
    /**
     * Called when a view action occurs
     */
    fun onViewAction(view: View, action: () -> Unit)
    
    /**
     * Called when the view should be dismissed
     */
    fun onDismiss()
}
