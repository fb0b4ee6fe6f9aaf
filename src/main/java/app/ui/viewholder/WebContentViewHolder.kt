/*
 * Hosts a WebView in a list row and loads a URL built from htmlData plus user and device query
 * parameters. Every navigation the page attempts goes to a listener instead of loading. The init
 * block enables JavaScript, turns off zoom and installs default clients. loadHtml then swaps in
 * UrlOverrideClient before loading, so links tapped inside the page reach OnUrlClickListener.
 */
package app.ui.viewholder

import android.content.Context
import android.util.Base64
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView
import analytics.AppConstants
import analytics.HomeNavigator
import app.state.RequestParams
import app.story.holders.ElementStorySoundCloudViewHolder
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen

class WebContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tag: String = ElementStorySoundCloudViewHolder::class.java.simpleName
    private var webView: WebView? = null

    init {
        webView = itemView.findViewById(R.id.webview_holder)
        val webSettings = webView?.settings
        webSettings?.javaScriptEnabled = true
        webView?.settings?.setSupportZoom(false)
        webView?.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        webView?.webViewClient = WebViewClient()
        webView?.webChromeClient = WebChromeClient()
    }

    /**
     * Does nothing when htmlData is empty. A logged-in user gets the Base64 user id, user type and
     * device id appended; anyone else gets only deviceid. A value without '?' gets '?deviceid=…',
     * and one already holding '?a=1' gets '&deviceid=…'.
     */
    fun loadHtml(htmlData: String, context: Context, navigator: HomeNavigator?,
            webViewClickListener: OnUrlClickListener) {
        webView?.webViewClient = UrlOverrideClient(webViewClickListener)
        if (htmlData.isNotEmpty()) {
            logeExt("htmlData: $htmlData")
            val finalUrl = if (GarveFen.getInstance().isUserLoggedIn()) {
                // NO_WRAP keeps the encoded id on one line inside the query. userId must not be
                // null once the user is logged in.
                val encodedId = Base64.encodeToString(
                        RequestParams.getUserDetail().userId!!.toByteArray(
                                Charsets.UTF_8), Base64.NO_WRAP)
                val query = "id=" + encodedId + "&utype=" + RequestParams
                    .getUserDetail().userType + "&deviceid=" + AppConstants.getAndroidId(context)
                if (htmlData.contains("?")) {
                    StringBuilder().append(htmlData).append("&").append(query).toString()
                } else {
                    StringBuilder().append(htmlData).append("?").append(query).toString()
                }
            } else {
                val query = "deviceid=" + AppConstants.getAndroidId(context)
                if (htmlData.contains("?")) {
                    StringBuilder().append(htmlData).append("&").append(query).toString()
                } else {
                    StringBuilder().append(htmlData).append("?").append(query).toString()
                }
            }
            logeExt("finalUrl: $finalUrl")
            webView?.loadUrl(finalUrl)
        }
    }

    private class UrlOverrideClient(private val listener: OnUrlClickListener?) :
    WebViewClient() {
        /**
         * Returning true for every request stops the WebView from loading it; the URL string is
         * passed on only when the request carries one.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request?.url != null) {
                val uri = request.url
                val url = uri.toString()
                listener?.onUrlClick(url)
            }
            return true
        }
    }

    interface OnUrlClickListener {
        fun onUrlClick(url: String)
    }
}
