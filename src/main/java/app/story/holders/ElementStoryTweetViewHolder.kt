/*
 * Shows a story's tweet element either as a native tweet card or, as a fallback, as an HTML embed
 * in a web view, switching which of the two is visible. bind loads the tweet by id through the
 * Twitter SDK. A failed load, or binding the same tweet id again, goes to showElement, which loads
 * the element's decoded embed through loadEmbed. loadEmbed wraps the embed in a string-resource
 * HTML template after resizeEmbedHtml scales its width and height to the screen. lastTweetId,
 * lastBoundId and the web view's tag record what is already shown, so repeated binds skip
 * reloading.
 */
package app.story.holders

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetui.TweetUtils
import com.twitter.sdk.android.tweetui.TweetView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

import java.util.regex.Pattern

class ElementStoryTweetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Element id last handed to showElement; when the same id comes in again, the web view is not
     * reloaded.
     */
    private var lastBoundId: String? = null
    /**
     * Tweet id of the last load request, with 0 meaning none yet; the async callbacks compare
     * against it to drop results for a tweet the recycled holder no longer shows.
     */
    private var lastTweetId = 0L
    val tag = ElementStoryTweetViewHolder::class.java.simpleName

    private val container: LinearLayout = itemView.findViewById<View>(R.id.parent_twitter_layout) as LinearLayout

    private val webView: WebView? = itemView.findViewById(R.id.story_js_embed_view_holder_wv)
    /**
     * Built in code rather than inflated from the layout, then added to container in init.
     */
    private val tweetView: TweetView = TweetView(itemView.context, null)

    private fun isTwitterInstalled(): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is turned into false.
            itemView.context.packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES)
            true
        } catch (ignore: PackageManager.NameNotFoundException) {
            false
        }
    }

    init {
        tweetView.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
        // The same dimension-resource padding on all four sides and a white background frame the
        // card inside container.
        val padding = itemView.context.resources.getDimensionPixelSize(R.dimen.size_2dp)
        tweetView.setPadding(padding, padding, padding, padding)
        tweetView.setBackgroundColor(Color.WHITE)
        container.addView(tweetView)
        webView?.isHorizontalScrollBarEnabled = true
        // JavaScript is needed for embed scripts, such as the datawrapper height listener appended
        // in loadEmbed.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.setSupportZoom(false)
        webView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView?.webViewClient = WebViewClient()
        webView?.webChromeClient = WebChromeClient()
    }


    fun bind(element: StoryElement) {
        // The cast throws if tweetId() returns anything other than a Long.
        val tId = element.tweetId() as Long
        if (lastTweetId != tId) {
            tweetView.visibility = View.VISIBLE
            webView?.visibility = View.GONE
            // Each callback first checks that lastTweetId still equals tId, so a result that
            // arrives after the holder was rebound to another tweet is ignored.
            TweetUtils.loadTweet(tId, object : Callback<Tweet>() {
                override fun failure(e: TwitterException) {
                    val st = "Failed loading tweet with id $tId"
                    if (lastTweetId != tId) return
                    // A failed load falls back to the web embed for the same element.
                    showElement(element)
                }

                override fun success(result: Result<Tweet>) {
                    if (lastTweetId != tId) return
                    tweetView.setTweet(result.data)
                }
            })
            lastTweetId = tId
        } else {
            // Binding the same tweet id again skips the SDK and takes the web embed path instead
            // of showing the card.
            showElement(element)
        }

        // This client replaces the plain one set in init and is set anew on every bind.
        webView?.webViewClient = object : WebViewClient() {
            // Twitter links open in the Twitter app when it is installed
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true stops the web view from loading twitter.com links itself. The
                // link goes out as an ACTION_VIEW intent, pinned to the Twitter app package when
                // that app is installed and otherwise open to any handler. All other URLs get the
                // default handling.
                return if (url.startsWith("https://twitter.com/")) {
                    if (isTwitterInstalled()) {
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        i.setPackage("com.twitter.android")
                        itemView.context.startActivity(i)
                    } else {
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        itemView.context?.startActivity(i)
                    }
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }
        }


    }

    // Scales the embed's width and height attributes to fit the screen width
    private fun resizeEmbedHtml(jsEmbed: String): String {
        var newHtml = jsEmbed
        val s = "Matcher Initial string = $jsEmbed"
        val matcher = Pattern.compile("width=\"\\d+\"").matcher(jsEmbed)
        var width: String? = null
        // The width == null test ends the loop after the first match, so only the first width
        // attribute is used; the height loop below works the same way.
        while (matcher.find() && width == null) {
            println(matcher.group())
            width = matcher.group()
            val k = "Matcher found width = $width"
        }
        val matcher1 = Pattern.compile("height=\"\\d+\"").matcher(jsEmbed)
        var height: String? = null
        while (matcher1.find() && height == null) {
            println(matcher1.group())
            height = matcher1.group()
            val s = "Matcher width = $height"
        }
        // If either attribute is missing, the embed is returned unchanged.
        if (!width.isNullOrEmpty() && !height.isNullOrEmpty()) {
            val intWidth = width.replace("[^0-9]".toRegex(), "").toInt()
            val intHeight = height.replace("[^0-9]".toRegex(), "").toInt()
            val displayMetrics = webView?.context?.resources?.displayMetrics
            val wm = webView?.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(displayMetrics)
            // Screen width in density-independent pixels minus 16, and the height keeps the
            // embed's aspect ratio. For example, width="500" height="250" on a 1080px screen at
            // density 3 gives 360 - 16 = 344, and height 250 / 500 * 344 = 172.
            val displayWidth = ((displayMetrics!!.widthPixels) / (displayMetrics.density)).toInt() - 16
            val ratio = intHeight.toFloat() / intWidth * displayWidth
            val displayHeight = ratio.toInt()
            val s = "height = $displayHeight , width = $displayWidth"

            // Every occurrence of the matched width and height attributes is replaced.
            newHtml = newHtml.replace(height, "height=\"$displayHeight\"")
            newHtml = newHtml.replace(width, "width=\"$displayWidth\"")
        }
        return newHtml
    }

    private fun loadEmbed(element: StoryElement) {
        val jsEmbedCode = element.embedJs()
        // The web view's tag holds the page URL last loaded into it, so a rebind to the same URL
        // loads nothing.
        val currentLocationId = webView?.tag?.toString()
        val baseUrl = webView?.context?.resources?.getString(R.string.base_url)
        val pageUrl = baseUrl + element.pageUrl()
        val needReload = (pageUrl != currentLocationId)
        if (needReload) {
            webView?.tag = pageUrl
            val html: String? = webView?.context?.getString(R.string.frameless_html_css)
            val rawData = element.pageUrl()
            // A non-empty decoded embed is rendered inline; otherwise the page URL itself is
            // loaded.
            when (element.decodedJsEmbed().isNullOrEmpty()) {
                false -> {
                    val decodedData = element.decodedJsEmbed()
                    var autoHtml = resizeEmbedHtml(decodedData!!)
                    val finalHtml: String
                    if (autoHtml.contains("datawrapper")) {
                        // For datawrapper embeds, a script is appended that listens for window
                        // messages carrying datawrapper-height and sets the pixel height of each
                        // matching chart iframe.
                        autoHtml += "<script type=\"text/javascript\">!function(){\"use strict\";window.addEventListener(\"message\",(function(a){if(void 0!==a.data[\"datawrapper-height\"])for(var e in a.data[\"datawrapper-height\"]){var t=document.getElementById(\"datawrapper-chart-\"+e)||document.querySelector(\"iframe[src*='\"+e+\"']\");t&&(t.style.height=a.data[\"datawrapper-height\"][e]+\"px\")}}))}();\n" +
                                "</script>"
                        // The literal text "replace" in the template is the placeholder that the
                        // embed is swapped into.
                        finalHtml = html?.replace(Regex("replace"), autoHtml).toString()
                    } else {
                        finalHtml = html?.replace("replace", autoHtml) ?: ""
                    }
                    // The HTML is loaded as data, with a localhost base URL used to resolve
                    // relative URLs in the embed.
                    webView?.loadDataWithBaseURL("http://localhost/", finalHtml, "text/html; charset=UTF-8", "UTF-8", null)
                }
                else -> {
                    webView?.loadUrl(pageUrl)
                }
            }
        } else {
            val st = element.pageUrl()
        }
    }

    fun showElement(element: StoryElement) {
        tweetView.visibility = View.GONE
        webView?.visibility = View.VISIBLE
        // equals on a nullable String is null-safe in Kotlin, so the first call, with lastBoundId
        // still null, goes ahead unless the element id is also null.
        if (!lastBoundId.equals(element.id())) {

            lastBoundId = element.id()

            // An empty embed leaves the web view visible but loads nothing into it.
            when (element.decodedJsEmbed().isNullOrEmpty()) {
                true -> {

                }
                false -> {
                    webView?.visibility = View.VISIBLE
                    resizeEmbedHtml(element.decodedJsEmbed()!!)
                    loadEmbed(element)
                }
            }
        } else {
            val bid = lastBoundId
            val st = "Bounded Id is $bid"
        }

        // The listener's only action is to unregister itself once the row leaves the window; one
        // is added on each call.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
            }
            override fun onViewDetachedFromWindow(view: View) {
                itemView.removeOnAttachStateChangeListener(this)
            }
        })
    }
}
