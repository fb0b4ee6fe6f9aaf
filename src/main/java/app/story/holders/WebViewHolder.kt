/*
 * Embeds an element's page in a WebView with JavaScript on, zoom off and long presses consumed.
 * Binding is checked twice, first by element id compared ignoring case and then by the full URL
 * kept in the view's tag, so rebinding the same element does not reload the page.
 */
package app.story.holders

import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class WebViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tag: String = WebViewHolder::class.java.simpleName
    private var webView: WebView? = itemView.findViewById(R.id.story_web_element_holder_webview)
    private var lastId: String? = null

    fun bindElement(element: StoryElement) {
        if (!lastId.equals(element.id(), true)) {
            lastId = element.id()
            // A blank page is loaded before the new one; the tag is left unchanged, so loadPage's
            // comparison still sees the earlier URL.
            webView?.loadUrl("about:blank")
            loadPage(element)
            webView?.webViewClient = UrlInterceptingClient()
        } else {
            val message = "Skipping soundcloud binding to same elem $lastId"
        }
    }

    init {
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.setSupportZoom(false)
        webView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView?.setOnLongClickListener { v -> consumeLongClick(v) }
    }

    private class UrlInterceptingClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            // Block every navigation inside the web view.
            return true
        }
    }

    private fun consumeLongClick(v: View): Boolean {
        return true
    }

    private fun loadPage(element: StoryElement) {
        val loadedUrl = webView?.tag as String?
        val url = webView?.context?.resources?.getString(R.string.base_url)+element.pageUrl()
        if (url != loadedUrl) {
            webView?.tag = url
            element.pageUrl()
            webView?.loadUrl(url)
        } else {
            element.pageUrl()
        }
    }
}
