/*
 * Shows a web page inside a list item and takes over every link tapped in it. loadHtml records the
 * page's host, adds the user's id, type and device id to the URL when logged in, and loads it with
 * WebViewNavigationClient installed. That client stops in-view navigation and passes each link to
 * handleNavigation. handleNavigation opens a subscription deep link for offer URLs and WebActivity
 * for everything else. pageHost, set by loadHtml, decides which links get the user's details, so
 * loadHtml must run before links are followed.
 */
package app.ui.viewholder

import analytics.AppConstants
import analytics.HomeNavigator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.state.RequestParams
import app.story.holders.ElementStorySoundCloudViewHolder
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.subscribe.deeplink.SubscriptionDeeplink
import com.garvefen.vikatan.ui.main.activities.WebActivity

class WebViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tag = ElementStorySoundCloudViewHolder::class.java.simpleName
    private var liveVerticalLine: RelativeLayout? = itemView.findViewById(R.id.rl_live_vertical_line)
    private var webView: WebView? = itemView.findViewById(R.id.webview_holder)
    /**
     * Host of the last non-empty URL given to loadHtml; it stays null until then, and while it is
     * null no link counts as on the page host.
     */
    private var pageHost: String? = null

    init {
        // JavaScript is on and zoom is off; the plain clients set here are replaced by the
        // navigation client once loadHtml runs.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.setSupportZoom(false)
        webView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY;
        webView?.setWebViewClient(WebViewClient())
        webView?.webChromeClient = WebChromeClient()
    }

    /** Loads the given URL in the WebView, adding the user's details when logged in */
    fun loadHtml(htmlData: String, context: Context, homeNavigator: HomeNavigator?) {
        // Installed on every call, even when htmlData is empty, so links in whatever page is shown
        // still go through handleNavigation.
        webView?.setWebViewClient(WebViewNavigationClient(context, this))
        if (htmlData.isNotEmpty()) {
            pageHost = Uri.parse(htmlData).host
            var finalUrl = htmlData
            logeExt("htmlData: $htmlData")
            if (GarveFen.getInstance().isUserLoggedIn) {
                var connector = ""
                // The user id is Base64 encoded with NO_WRAP so no line break lands inside the
                // query; userId must be non-null whenever the user is logged in, or the !! throws.
                val uid = "id=" + Base64.encodeToString(RequestParams.userDetail.userId!!.toByteArray(), Base64.NO_WRAP)
                val utype = "utype=" + RequestParams.userDetail.userType
                val deviceId = "deviceid=" + AppConstants.getAndroidId(context)
                // A URL with no query gets '?' and one that already has a query gets '&', so
                // 'page' becomes 'page?id=…&utype=…&deviceid=…' and 'page?a=1' becomes
                // 'page?a=1&id=…'.
                if (finalUrl.contains("?")) connector = "&" else connector = "?"
                finalUrl = "$finalUrl$connector$uid&$utype&$deviceId"
            }
            logeExt("finalUrl: $finalUrl")
            webView?.loadUrl(finalUrl)
        }
    }

    private fun isPageHost(url: String): Boolean {
        // Hosts are compared ignoring case, and a URL with no host never matches.
        val host = Uri.parse(url).host
        return host != null && host.equals(pageHost, ignoreCase = true)
    }

    /** It will handle navigation of native pages */
    fun handleNavigation(context: Context, url: String?) {
        logdExt("==== navigation webview is called ")
        if (url != null) {
            // The order of these checks matters because matching is by substring:
            // 'special-offer-promotion' also contains 'offer-promotion', so it must be tested
            // first to keep reading offer_code rather than promo.
            if (url.contains("special-offer-promotion")) {
                if (!TextUtils.isEmpty(url)) {
                    val uri = Uri.parse(url)
                    // Any parameter missing from the URL comes back null and is put in the intent
                    // as a null extra.
                    val offerCode = uri.getQueryParameter("offer_code")
                    val utm_source = uri.getQueryParameter("utm_source")
                    val utm_medium = uri.getQueryParameter("utm_medium")
                    val utm_campaign = uri.getQueryParameter("utm_campaign")

                    val intent = Intent(context, SubscriptionDeeplink::class.java)
                    intent.putExtra("utm_source", utm_source)
                    intent.putExtra("utm_medium", utm_medium)
                    intent.putExtra("utm_campaign", utm_campaign)
                    intent.putExtra("offer_code", offerCode)
                    context.startActivity(intent)
                }
            } else if (url.contains("offer-promotion")) {
                if (!TextUtils.isEmpty(url)) {
                    val uri = Uri.parse(url)
                    val offerCode = uri.getQueryParameter("promo")
                    val utm_source = uri.getQueryParameter("utm_source")
                    val utm_medium = uri.getQueryParameter("utm_medium")
                    val utm_campaign = uri.getQueryParameter("utm_campaign")

                    val intent = Intent(context, SubscriptionDeeplink::class.java)
                    intent.putExtra("utm_source", utm_source)
                    intent.putExtra("utm_medium", utm_medium)
                    intent.putExtra("utm_campaign", utm_campaign)
                    intent.putExtra("offer_code", offerCode)
                    intent.putExtra("promo_code", true)

                    context.startActivity(intent)
                }
            } else if (url.contains("vikatan-special-offers")) {
                val uri = Uri.parse(url)
                val offerCode = uri.getQueryParameter("offer_code")
                val utm_source = uri.getQueryParameter("utm_source")
                val utm_medium = uri.getQueryParameter("utm_medium")
                val utm_campaign = uri.getQueryParameter("utm_campaign")

                val intent = Intent(context, SubscriptionDeeplink::class.java)
                intent.putExtra("utm_source", utm_source)
                intent.putExtra("utm_medium", utm_medium)
                intent.putExtra("utm_campaign", utm_campaign)
                intent.putExtra("offer_code", offerCode)

                context.startActivity(intent)
            } else if (url.contains("special-offer-promotion")) {
                if (!TextUtils.isEmpty(url)) {
                    val uri = Uri.parse(url)
                    val offerCode = uri.getQueryParameter("offer_code")
                    val utm_source = uri.getQueryParameter("utm_source")
                    val utm_medium = uri.getQueryParameter("utm_medium")
                    val utm_campaign = uri.getQueryParameter("utm_campaign")

                    val intent = Intent(context, SubscriptionDeeplink::class.java)
                    intent.putExtra("utm_source", utm_source)
                    intent.putExtra("utm_medium", utm_medium)
                    intent.putExtra("utm_campaign", utm_campaign)
                    intent.putExtra("offer_code", offerCode)
                    intent.putExtra("promo_code", true)

                    context.startActivity(intent)
                }
            } else if (url.contains("store/offers")) {
                if (!TextUtils.isEmpty(url)) {
                    val uri = Uri.parse(url)
                    val offerCode = uri.getQueryParameter("promo")
                    val utm_source = uri.getQueryParameter("utm_source")
                    val utm_medium = uri.getQueryParameter("utm_medium")
                    val utm_campaign = uri.getQueryParameter("utm_campaign")

                    val intent = Intent(context, SubscriptionDeeplink::class.java)
                    intent.putExtra("utm_source", utm_source)
                    intent.putExtra("utm_medium", utm_medium)
                    intent.putExtra("utm_campaign", utm_campaign)
                    intent.putExtra("offer_code", offerCode)
                    intent.putExtra("promo_code", true)

                    context.startActivity(intent)
                }
            } else {
                val UserIdSupplier = {
                    "${RequestParams.userDetail.userId}"
                }
                logeExt("mvuid" + UserIdSupplier())

                var finalUrl = url
                // Details are added only for logged-in users on the page host and only when utype
                // is absent, so a URL already tagged by WebViewNavigationClient is not tagged
                // twice; no deviceid is added here.
                if (GarveFen.getInstance().isUserLoggedIn && isPageHost(url) && Uri.parse(url).getQueryParameter("utype") == null) {
                    var connector = ""
                    val utype = "utype=" + RequestParams.userDetail.userType
                    val uid = "id=" + Base64.encodeToString(RequestParams.userDetail.userId!!.toByteArray(), Base64.NO_WRAP)
                    if (url!!.contains("?")) connector = "&" else connector = "?"
                    finalUrl = "$url$connector$uid&$utype"
                }
                val uri = Uri.parse(finalUrl)
                logeExt("url: $uri")
                val intent = Intent(context, WebActivity::class.java)
                // The title extra is left empty and the final URL goes in as a string.
                intent.putExtra((WebActivity()).getTitleExtraKey(), "")
                intent.putExtra((WebActivity()).getUrlExtraKey(), uri.toString())
                context.startActivity(intent)
            }
        }
    }

    /** Adds the user's details to links on the loaded page's host and routes them through handleNavigation */
    class WebViewNavigationClient(private val context: Context, private val holder: WebViewHolder) : WebViewClient() {

        /**
         * Always returns true, so the WebView never loads a tapped link itself, even when the
         * request or its URL is null. When the user is logged in, links on the page host get id,
         * utype and deviceid the same way loadHtml adds them, and every link then goes to
         * handleNavigation.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, resourceRequest: WebResourceRequest?): Boolean {
            resourceRequest?.url?.let {
                var finalUrl = it.toString()
                if (GarveFen.getInstance().isUserLoggedIn && holder.isPageHost(finalUrl)) {
                    var connector = ""
                    val uid = "id=" + Base64.encodeToString(RequestParams.userDetail.userId!!.toByteArray(), Base64.NO_WRAP)
                    val utype = "utype=" + RequestParams.userDetail.userType
                    val deviceId = "deviceid=" + AppConstants.getAndroidId(context)
                    if (finalUrl.contains("?")) connector = "&" else connector = "?"
                    finalUrl = "${it}$connector$uid&$utype&$deviceId"
                }
                logeExt("url: " + Uri.parse(finalUrl))
                holder.handleNavigation(context, finalUrl)
            }
            return true
        }
    }

}
