/*
 * Hosts a web page in a WebView and turns the page's links and data requests into native screens.
 * onCreateView reads the page URL from the arguments, configures the WebView and installs a client
 * whose link and request hooks pass paths to resolveDeepLink. resolveDeepLink asks RouteApiClient
 * for the page type and then, on the main thread, either swaps in a collection, table or magazine
 * fragment through callback or falls back to openCollection and fetchAndOpenStory, which may in
 * turn call launchStoryPager. The shared progressBar is shown when one of these lookups starts and
 * hidden when its result or error arrives, so webView and progressBar must be bound in
 * onCreateView before any of them run.
 */
package app.ui.fragments

import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.TrackingSource
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ParseException
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonParseException
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.google.gson.JsonObject
import kotlin.TypeCastException
import io.reactivex.android.schedulers.AndroidSchedulers
import observers.ResultObserver
import app.data.remote.RouteApiClient
import io.reactivex.schedulers.Schedulers
import app.state.UiDispatcher
import app.stories.StoryStack
import app.viewmodels.CollectionViewModel
import app.viewmodels.StoryViewModel
import java.net.URL
import java.net.URLDecoder

/**
 * Uses callback for every fragment swap; when callback is null the ?. calls do nothing and the
 * user stays on the web page.
 */
class SpecialPageFragment : BaseFragment() {

    /**
     * Bound in onCreateView and also used by the interception hook and the download listener, so
     * it must not be touched before the view exists.
     */
    lateinit var webView : WebView
    /**
     * Callers must build this fragment's arguments with these keys. Only the URL key drives
     * loading, and a missing URL leaves the WebView blank.
     */
    val pageTitleKey = "page_title"
    val pageUrlKey = "page_url"
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this call, menu selections never reach onOptionsItemSelected.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_specialpage_webview, parent, false)
        progressBar = view.findViewById(R.id.special_page_fragment_progress_bar)
        webView = view.findViewById(R.id.special_page_fragment_webview)
        val title = arguments?.getString(pageTitleKey)
        val pageUrl = arguments?.getString(pageUrlKey)
        // Shown at once and hidden only by onPageFinished or by the result of a route lookup.
        progressBar.visibility = View.VISIBLE
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.settings.loadWithOverviewMode = true
        webView.webChromeClient = WebChromeClient()
        webView.settings.allowFileAccess = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.domStorageEnabled = true
        webView.settings.allowContentAccess = true
        // Third-party cookies let embedded content in the page keep its session.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        // Page scripts reach JsBridge as the global Android object. The activity must be attached
        // at this point, or the !! throws.
        webView.addJavascriptInterface(JsBridge(activity!!), "Android")
        if (pageUrl != null) {
            webView.loadUrl(pageUrl)
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Hide Progress Bar here...
                progressBar.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                //This gets called incase of any errors while loading a page...
            }

            // Returning false lets the WebView load the URL itself, and returning true means the
            // app has handled it. Schemes other than http and https, and URLs containing the login
            // host, stay in the WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    return false
                } else if (url.contains("login.portal.example")) {
                    return false
                }
                try {
                    val urlObj = URL(url);
                    val host = urlObj.host
                    val path = urlObj.path
                    when {
                        host.contains("cinema.portal.example") -> {
                            resolveDeepLink(url = path, host = "cinema.portal.example", srcLink = url)
                        }
                        host.contains("sports.portal.example") -> {
                            resolveDeepLink(url = path, host = "sports.portal.example", srcLink = url)

                        }
                        host.contains("www.portal.example") -> {
                            resolveDeepLink(url = path, host = "www.portal.example", srcLink = url)

                        }
                        host.contains("api.whatsapp.com") -> {
                            shareText(urlObj.query[0].toString())
                        }else->{
                        // Any other http or https host opens outside the WebView in a custom tab.
                        AppUtils().openInChromeTab(requireContext(), Uri.parse(url))
                    }
                    }
                    return true
                } catch (e: ParseException) {
                    webView.loadUrl(url)
                    return false
                } catch (e: Exception) {
                    webView.loadUrl(url)
                    return false
                }
            }



            // The WebView calls this for every resource the page requests, off the main thread.
            // For that reason only route-data.json fetches are examined, and the routing is handed
            // to UiDispatcher.
            override fun shouldInterceptRequest(view: WebView?, url: String?):WebResourceResponse? {
                if (url != null && url.contains("route-data.json")) {
                    val urlObj = URL(url)
                    val host = urlObj.host

                    // Only a query with a single parameter is handled. Example: the query
                    // path=%2Fnews%2Fx stays one part, and the list's toString gives
                    // [path=%2Fnews%2Fx]. Splitting on = gives [path and %2Fnews%2Fx]. The
                    // trailing ] is removed, and decoding yields /news/x, which is resolved
                    // against the request's host.
                    val objectCol = urlObj.query.toString().split("&")
                    if (objectCol.size == 1) {
                        val collection = objectCol.toString().split("=")
                        if (collection.size > 1) {
                            val loadUrl = URLDecoder.decode(collection[1].replace("]", ""), "UTF-8")
                            // Loading is stopped before routing so the page does not carry on once
                            // a native screen replaces it. Null is returned, so the request itself
                            // still goes to the network.
                            UiDispatcher.schedule({
                                this@SpecialPageFragment.webView.stopLoading()
                                resolveDeepLink(loadUrl, host.toString(), "https://$host$loadUrl")
                            })
                            return null
                        } else if (collection.size == 1)  {
                            val loadUrl = URLDecoder.decode(
                                collection[0].replace("]", ""),
                                "UTF-8"
                            )

                            UiDispatcher.schedule({
                                this@SpecialPageFragment.webView.stopLoading()
                                resolveDeepLink(loadUrl, host.toString(), "https://$host$loadUrl")
                            })
                            return null

                        }
                    }
                }
                // Any other request gets the default handling.
                return super.shouldInterceptRequest(view, url)
            }
        }

        // Hands file downloads that the page starts to the system DownloadManager.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->

            val request = DownloadManager.Request(Uri.parse(url))
            request.setMimeType(mimeType)
            // The WebView's cookies and user agent are copied onto the request so the server sees
            // the same session as the page did.
            val cookies = CookieManager.getInstance().getCookie(url)
            request.addRequestHeader("cookie", cookies)
            request.addRequestHeader("User-Agent", userAgent)
            request.setDescription("Downloading File...")
            // The file name is guessed from the URL, the Content-Disposition and the MIME type. It
            // is used both for the notification title and for the file in the public Downloads
            // directory.
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType))
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(
                    url, contentDisposition, mimeType
                )
            )
            // The activity must still be attached when a download starts.
            val dm = activity!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(request)
            Toast.makeText(activity, "Downloading File", //To notify the Client that the file is being downloaded
                Toast.LENGTH_LONG).show()

        }

        return view
    }

    /**
     * Tries the slug as a collection first: the factory passes the slug into CollectionViewModel,
     * which loads the first page of ten items. On failure the same slug is tried as a story. On
     * success a CollectionFragment2 replaces this screen, unless the slug is empty.
     */
    private fun openCollection(collectionSlug: String, bundleName: String, url: String) {

        if (progressBar!=null) {
            progressBar.visibility = View.VISIBLE
        }

        var collectionViewModel = ViewModelProviders.of(
            this,
            // The ViewModel constructor needs slug, passing that as a parameter here.
            CollectionViewModel.CollectionViewModelFactory(
                activity?.application!!,
                collectionSlug
            )
        ).get(CollectionViewModel::class.java)

        collectionViewModel.loadCollection(page = 0, size = 10, errorHandler = object :
            ErrorHandler {
            override fun onAPIFailure() {
                if (progressBar!=null) {
                    progressBar.visibility = View.GONE
                }
                fetchAndOpenStory(collectionSlug, url)
            }

            override fun onAPISuccess() {
                if (progressBar!=null) {
                    progressBar.visibility = View.GONE
                }

                if (!TextUtils.isEmpty(collectionSlug)) {
                    val collectionFragment = CollectionFragment2()
                    val bundle = Bundle()
                    bundle.putString("HomeFragment.ExtraSlug", collectionSlug)
                    bundle.putString("EXTRA_COLLECTION_NAME", bundleName)
                    collectionFragment.arguments = bundle
                    callback?.replaceFragment(collectionFragment, collectionFragment.getScreenName(), "slide_left")
                }

            }
        })

    }

    /**
     * Here url is a story slug. The story is fetched on the io scheduler and handled on the main
     * thread. On success the pager opens with the slug, not with the fetched object, and on error
     * only the progress bar is hidden.
     */
    private fun fetchAndOpenStory(url: String, srcLink: String) {
        progressBar.visibility = View.VISIBLE
        ViewModelProviders.of(this)
            .get(StoryViewModel::class.java)
            .getStoryBySlug(url)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object: ResultObserver<SlugStory> {
                override fun onSuccess(story: SlugStory) {
                    progressBar.visibility = View.GONE
                    launchStoryPager(url)
                }

                override fun onError(e: Throwable) {
                    progressBar.visibility = View.GONE
                }
            })
    }

    /**
     * The item is handled later through UiDispatcher, and false is returned at once, so the value
     * from super is not passed back to the caller. The home item assumes the activity is a
     * MainActivity and rebuilds its drawer.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        UiDispatcher.schedule({
            when {
                item.itemId == R.id.action_home_new -> {
                    Toast.makeText(requireContext(), "Home option is clicked ", Toast.LENGTH_SHORT)
                        .show()
                    (activity as MainActivity).setupDrawer()
                }
                else -> {
                    super.onOptionsItemSelected(item)
                }
            }
        })
        return false
    }

    /**
     * Opens StoryPagerActivity at position 0 of a one-story list. The list is pushed onto
     * StoryStack before the activity starts, because the pager receives only the position in its
     * bundle. CLEAR_TOP brings an existing pager in the task forward and removes the activities
     * above it.
     */
    private fun launchStoryPager(storySlug: String) {
        val slugStory = Story.getSlugStory(storySlug)
        val openingStories = ArrayList<Story>()
        openingStories.add(slugStory)
        val intent = Intent(requireContext(), StoryPagerActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val bundle = Bundle()
        bundle.putInt("spa_args_story_position", 0)
        StoryStack.getStack().push(openingStories)
        intent.putExtra("story_pager_activity_bundle", bundle)
        requireContext().startActivity(intent)
    }

    /**
     * Looks up the page type of a path and routes it to a native screen. url is the path, host
     * becomes the https base of the lookup, and srcLink is the full original link, which is passed
     * on to the collection and story helpers.
     */
    @SuppressLint("CheckResult")
    private fun resolveDeepLink(url: String, host: String, srcLink: String) {
        progressBar.visibility = View.VISIBLE
        val properties = HashMap<String, Any?>()

        // The click is logged to both trackers before the lookup, with an empty property map and
        // an empty bundle.
        AnalyticsTracker.getInstance().trackEvent(requireActivity(), TrackingSource.EVENT, "dynamic_deeplink_click", properties)
        val bundle=Bundle()

        AnalyticsTracker.getInstance().logFirebaseEvent("dynamic_deeplink_click", bundle);

        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the progress bar set above is hidden before routing.
        RouteApiClient.getInstance()
            .getPageType2(url, "https://"+host)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ response: JsonObject? ->
                progressBar.visibility = View.GONE
                if (response != null) {
                    try {
                        // A response without pageType is ignored.
                        if (response.get("pageType") != null) {
                            // Each page type picks a screen. Bundle pages are replaced directly
                            // with CollectionFragment. Section pages and unknown types go through
                            // openCollection, which can fall back to a story. The table type gets
                            // BulkTableFragment. All three magazine types open the same list
                            // through openFragment. Story and rasipalan pages fetch the story by
                            // its path.
                            when (response.get("pageType").asString) {
                                "bundle-page" -> {
                                    // Collection pages need data.collection to hold slug and name
                                    // strings. A missing field throws, the exception is caught
                                    // below, and nothing opens.
                                    val object_collection = response.getAsJsonObject("data")
                                        .getAsJsonObject("collection")

                                    val collectionSlug =
                                        object_collection.get("slug").asString
                                    val bundleName = object_collection.get("name").asString
                                    val collectionFragment = CollectionFragment()
                                    val bundle = Bundle()
                                    bundle.putString("HomeFragment.ExtraSlug", collectionSlug)
                                    bundle.putString(
                                        "EXTRA_COLLECTION_NAME",
                                        bundleName
                                    )
                                    collectionFragment.arguments = bundle
                                    callback?.replaceFragment(collectionFragment, collectionFragment.getScreenName(), "slide_left")
                                }
                                "section-page" -> {
                                    val object_collection = response.getAsJsonObject("data")
                                        .getAsJsonObject("collection")
                                    val collectionSlug =
                                        object_collection.get("slug").asString
                                    val bundleName = object_collection.get("name").asString
                                    openCollection(
                                        collectionSlug,
                                        bundleName,
                                        srcLink
                                    )

                                }
                                "gurupeyarchi-page" -> {
                                    val object_collection = response.getAsJsonObject("data")
                                        .getAsJsonObject("collection")

                                    val collectionSlug =
                                        object_collection.get("slug").asString
                                    val bundleName = object_collection.get("name").asString
                                    val gurupeyarchiFragment = BulkTableFragment()
                                    val bundle = Bundle()
                                    bundle.putString("HomeFragment.ExtraSlug", collectionSlug)
                                    gurupeyarchiFragment.arguments = bundle
                                    callback?.replaceFragment(gurupeyarchiFragment, gurupeyarchiFragment.getScreenName(), "slide_left")

                                }
                                "magazine-page" -> {
                                    // The action bar's custom view is turned off before the
                                    // magazine list is shown.
                                    requireActivity().actionBar?.setDisplayShowCustomEnabled(false)

                                    var magazineListFragment = MagazineListFragment.newInstance()
                                    callback?.openFragment(magazineListFragment, magazineListFragment.getScreenName(), "slide_left")


                                }
                                "magazine-listing-page" -> {
                                    requireActivity().actionBar?.setDisplayShowCustomEnabled(false)

                                    var magazineListFragment = MagazineListFragment.newInstance()
                                    callback?.openFragment(magazineListFragment, magazineListFragment.getScreenName(), "slide_left")


                                }
                                "magazine-archive-page" -> {
                                    requireActivity().actionBar?.setDisplayShowCustomEnabled(false)

                                    var magazineListFragment = MagazineListFragment.newInstance()
                                    callback?.openFragment(magazineListFragment, magazineListFragment.getScreenName(), "slide_left")


                                }
                                "story-page" -> {
                                    // The path itself is used as the story slug.
                                    fetchAndOpenStory(url, srcLink)

                                }
                                "rasipalan-page" -> {
                                    fetchAndOpenStory(url, srcLink)

                                }
                                else -> {
                                    // Any other type is treated as a collection and needs the same
                                    // data.collection shape.
                                    val object_collection = response.getAsJsonObject("data").getAsJsonObject("collection")

                                    val collectionSlug = object_collection.get("slug").asString
                                    val bundleName = object_collection.get("name").asString
                                    openCollection(collectionSlug, bundleName, srcLink)
                                }
                            }
                        }
                    } catch (e: TypeCastException) {
                        // malformed route data is ignored
                    } catch (e: JsonParseException) {
                    } catch (e: NullPointerException) {
                    } catch (e: Exception) {
                    }
                }
            }, { t: Throwable ->
                progressBar.visibility = View.GONE

            })
    }

    /**
     * Opens the system chooser with the text as the body, with a space appended, and an empty
     * subject. Nothing happens if the fragment is detached.
     */
    fun shareText( shareText:String) {

        val sharingIntent = Intent(Intent.ACTION_SEND)

        sharingIntent.type = "text/plain"

        val shareSub = ""
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
        val body = shareText + " "
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body)
        activity?.startActivity(Intent.createChooser(sharingIntent, "Share via"))

    }

    inner class JsBridge(private val context: Context) {
        @JavascriptInterface
        fun onSuccess(param: String?) {
            Toast.makeText(context, "onSuccess", Toast.LENGTH_SHORT).show()
            param?.equals("success", ignoreCase = true)
        }

        @JavascriptInterface
        fun onFailure(errorMessage: String) {
        }

        @JavascriptInterface
        fun showToast(toast: String) {
            toast.toString()
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
        }
        @JavascriptInterface
        fun share(shareText: String) {
            // Lets the page start the same share chooser as a native share.
            this@SpecialPageFragment.shareText(shareText)
        }

        @JavascriptInterface
        fun articleLink(storySlug: String) {
            // Lets the page open a story natively by its slug, through the same pager path as a
            // deep link.
            launchStoryPager(storySlug)
        }
    }

}
