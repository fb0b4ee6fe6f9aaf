/*
 * Runnable that sends the stored widget's ping-back through the detail fragment.
 */
package app.ui.fragments

class StoryPageRefreshRunnable(
    private val detail: StoryDetailFragment,
    private val widgetName: String
) : Runnable {
    override fun run() {
        detail.sendPingBackOf(widgetName)
    }
}
