/*
 * Embeds a player for a story element in a WebView by filling an HTML template string resource
 * with the element's embed URL. The constructor configures the WebView once, and bind reloads it
 * only when a different element id arrives.
 */
package app.story.holders

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class SoundCloudViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tag = SoundCloudViewHolder::class.java.simpleName
    private var lastElementId: String? = null
    private var webView: WebView? = itemView.findViewById(R.id.story_web_element_holder_webview)

    init {
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.setSupportZoom(false)
        webView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        webView?.setOnLongClickListener { suppressLongClick(it) }
    }
    private fun suppressLongClick(v: View) = true

    fun bind(element: StoryElement) {
        // Rebinding the same element is skipped so the player is not reloaded
        if (!lastElementId.equals(element.id(), true)) {
            lastElementId = element.id()

            val soundCloudHTMLText = webView?.resources?.getString(R.string.soundcloud_html)
            val soundCloudContentHTMLText =
                    soundCloudHTMLText?.replace("replace", element.embedUrl())
            soundCloudContentHTMLText?.let { htmlText ->
                webView?.loadData(htmlText, "text/html; charset=UTF-8", "UTF-8")
            }
        }
    }
}
