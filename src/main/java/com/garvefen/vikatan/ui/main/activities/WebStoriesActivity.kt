/*
 * Shows a web story page in a WebView and turns links tapped inside it into native app screens.
 * onCreate reads a page URL and an optional JSON-encoded Story from the intent, loads the URL and
 * sends analytics for the story. The WebViewClient catches route-data requests and portal links
 * and passes their path to resolveDeeplink. resolveDeeplink asks RouteApiClient for the page type,
 * then opens a story pager, a collection fragment or a magazine list. loadCollection falls back to
 * loadSlugStory when the collection request fails, and loadSlugStory ends in openStory, while
 * share and mail links leave the WebView as chooser intents.
 */
package com.garvefen.vikatan.ui.main.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.MailTo
import android.net.ParseException
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import app.data.remote.RouteApiClient
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.TrackingSource
import java.net.URL
import java.net.URLDecoder
import app.stories.StoryStack
import app.viewext.setClickListener
import base.BaseActivity
import app.viewmodels.CollectionViewModel
import viewmodels.SlugStoryViewModel
import app.state.UiDispatcher
import app.ui.fragments.BulkTableFragment
import app.ui.fragments.CollectionFragment
import app.ui.fragments.CollectionFragment2
import app.ui.fragments.MagazineListFragment

class WebStoriesActivity : BaseActivity() {

    /**
     * Kept empty, so a refresh request from the base class does nothing on this screen.
     */
    override fun refreshData() {
    }

    /**
     * The three views are bound in onCreate right after setContentView; reading them before that
     * throws for an uninitialized lateinit.
     */
    lateinit var webstoriesProgressBar: ProgressBar
    lateinit var webstoriesWebview: WebView
    lateinit var imgClose: ImageView
    /**
     * Intent extra keys; onCreate reads only pageUrlKey and currentStoryKey.
     */
    val  pageTitleKey="page_title"
    val  pageUrlKey="page_url"
    val currentStoryKey="current_story"
    /**
     * Set in onCreate to the same view as webstoriesProgressBar, so both names show and hide one
     * spinner; every loader below uses this name.
     */
    lateinit var progressBar:ProgressBar;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webstories)

        webstoriesProgressBar = findViewById(R.id.webstories_progress_bar)
        webstoriesWebview = findViewById(R.id.webstories_webview)
        imgClose = findViewById(R.id.westories_img_close)

        val spinner=webstoriesProgressBar
        progressBar=spinner;
        // A missing page_url extra leaves url null, and then nothing is loaded into the WebView.
        val url = if(intent.getStringExtra(pageUrlKey)!=null){
            intent.getStringExtra(pageUrlKey).toString()
        }else{
            null
        }
        val currentStory:Story?
        if(intent.getStringExtra(currentStoryKey)!=null){
            val stringStory=intent.getStringExtra(currentStoryKey)
            val jsonSerializer = Gson()
            // The current_story extra holds a Story serialized to JSON; Gson rebuilds it through a
            // TypeToken and the result is cast back to Story for the analytics below.
            currentStory = jsonSerializer.fromJson<Any>(stringStory, object : TypeToken<Story>() {}.type) as Story
        }else{
            currentStory=null;
        }
        // The spinner starts visible and is hidden by onPageFinished or by a deeplink loader when
        // it finishes.
        spinner.visibility=View.VISIBLE
        val webSettings = webstoriesWebview.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setPluginState(WebSettings.PluginState.ON)
        webstoriesWebview.settings.loadWithOverviewMode = true
        webstoriesWebview.webViewClient = WebViewClient()

        webstoriesWebview.webChromeClient = WebChromeClient()
        if (url != null) {
            webstoriesWebview.loadUrl(url)
        }
        // This client replaces the plain WebViewClient set above, so it is the one that sees later
        // requests and navigations.
        webstoriesWebview.webViewClient = object : WebViewClient() {
            // Hides the spinner whenever any page finishes loading, including pages reached
            // through later navigation.
            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }

            // Android calls this for every resource request, off the UI thread; returning null
            // lets the WebView fetch the resource itself.
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                // if the url is whatsapp:// or mailto: let the webview render
                if (url != null && (url.contains("whatsapp://send") || url.contains("mailto:"))) {
                    return null; // Let the webview render the redirection
                }
                // A route-data.json request is read as a navigation: its query holds the page
                // path, which is then resolved natively instead of inside the page.
                if(url!=null&&url.contains("route-data.json")){
                    val urlObj=URL(url);
                    val host=urlObj.host;
                    // A request with no query string is passed to the default handling unchanged.
                    val query=urlObj.query ?: return super.shouldInterceptRequest(view, url)
                    // Only a query with exactly one parameter is handled; any other query falls
                    // through to the default handling at the end.
                    val params=query.split("&");
                    if(params!=null&&params.size==1){
                        // The list's toString adds brackets, so for query "path=%2Fnews%2Fx" the
                        // string is "[path=%2Fnews%2Fx]", splitting on "=" gives "[path" and
                        // "%2Fnews%2Fx]", and removing "]" then decoding yields "/news/x".
                        val values=params.toString().split("=");
                        if(values.size>1){
                            val urlVal=values[1].replace("]","")
                            val path=URLDecoder.decode(urlVal,"UTF-8")
                            // The stop and the resolve are handed to UiDispatcher rather than run
                            // on the interception thread; resolveDeeplink receives the decoded
                            // path, the request host and an https URL built from both.
                            UiDispatcher.schedule({
                                webstoriesWebview.stopLoading();
                                resolveDeeplink(path,host.toString(),"https:"+"//"+host+path)
                            })
                            return null;
                        }else if(values.size==1){
                            val urlVal=values[0].replace("[","").replace("]","")
                            val path=URLDecoder.decode(urlVal,"UTF-8")
                            UiDispatcher.schedule({
                                webstoriesWebview.stopLoading();
                                resolveDeeplink(path,host.toString(),"https:"+"//"+host+path)
                            })
                            return null;
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url)
            }

            // Returning true means the link was handled here and the WebView does not navigate;
            // returning false lets the WebView load it itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("whatsapp://send") || url.startsWith("mailto:")) {
                    if (url.startsWith("whatsapp://") || url.startsWith("mailto:")) {
                        if (url.startsWith("whatsapp://")) {
                            try {
                                val uri = Uri.parse(url)

                                // Get the text parameter from the URL
                                val text = uri.getQueryParameter("text")

                                // getQueryParameter returns the text parameter already decoded
                                val decodedText = text!!

                                logdExt("whatsapp url text = $decodedText")
                                // The share intent is pinned to whatsAppPackage, so the package
                                // must be installed; otherwise only a toast is shown and the link
                                // is still consumed.
                                if (isAppInstalled(whatsAppPackage)) {
                                    shareViaWhatsApp(decodedText)
                                } else {
                                    val toast = Toast.makeText(applicationContext,"WhatsApp not available",Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                            } catch (e: Exception) {
                                // Any failure here drops the link without a message. This includes
                                // a missing text parameter, because a null text throws above.
                                return true
                            }
                        } else {
                            // Only the subject and body of the mail link are passed on to
                            // sendMailIntent; the recipient part of the link is not used.
                            logdExt("mailto: = $url")
                            // Parse the mailto link using MailTo class
                            val mailTo = MailTo.parse(url)

                            // Extract subject and body
                            val subject = mailTo.subject
                            val body = mailTo.body

                            // MailTo.parse returns the subject and body already decoded
                            val decodedSubject = subject ?: ""
                            // A link without subject or body sends empty strings rather than null
                            // extras.
                            val decodedBody = body ?: ""
                            logdExt("decodedSubject = $decodedSubject")
                            logdExt("decodedBody = $decodedBody")
                            sendMailIntent(decodedSubject, decodedBody)


                        }
                        // Both share and mail links return true, so the WebView never tries to
                        // load a non-web scheme.
                        return true
                    } else {
                        // Links whose URL contains the login host return false, so the WebView
                        // loads them in place.
                        if (url.contains("login.newsportal.example")) {
                            return false
                        } else {
                            // Hosts are matched by substring: a link to any of the three portal
                            // hosts is resolved natively by its path, with that host passed as the
                            // source, and all other web links are loaded in the same WebView.
                            try {
                                val webUrl = URL(url)
                                val host = webUrl.host
                                val path = webUrl.path
                                if (host.contains("cinema.newsportal.example")) {
                                    resolveDeeplink(path, "cinema.newsportal.example", url)
                                } else if (host.contains("sports.newsportal.example")) {
                                    resolveDeeplink(path, "sports.newsportal.example", url)
                                } else if (host.contains("www.newsportal.example")) {
                                    resolveDeeplink(path, "www.newsportal.example", url)
                                } else {
                                    webstoriesWebview.loadUrl(url)
                                }

                                // Reached after any of the four branches, so both a matched host
                                // and a plain load count as handled.
                                return true
                            } catch (e: ParseException) {
                                // If URL parsing throws, the link is loaded in the WebView and the
                                // method falls through to return false.
                                webstoriesWebview.loadUrl(url)
                            } catch (e: Exception) {
                                webstoriesWebview.loadUrl(url)
                            }
                        }
                    }
                }
                // Schemes other than http, https, the share scheme and mailto are not handled
                // here.
                return false
            }


        }
        // The close button finishes the activity, returning to whatever screen started it.
        if (imgClose != null) {
            imgClose!!.setClickListener {
                finish();
            }
        }
        // Analytics are sent only when a story was passed in; any exception while building the
        // properties skips both events without a message.
        try {
            val properties = java.util.HashMap<String, String>()
            if(currentStory!=null){
                if (currentStory.id != null) {
                    // Each optional field is added only when present, so a story without author or
                    // tags still yields events with the remaining keys.
                    properties.put(AppConstants.getArticleIdKey(), currentStory.id())
                }
                if (currentStory.headline != null) {
                    properties.put(AppConstants.getArticleTitleKey(), currentStory.headline()!!)
                }
                if (currentStory.sections != null) {
                    if (currentStory.sections.isNotEmpty() && currentStory.sections.size > 0) {
                        // The Category property comes from the first section only.
                        properties.put("Category", currentStory.sections()[0].getName().toString())
                    }
                }
                if (currentStory.authorName != null) {
                    properties.put(AppConstants.getAuthorKey(), currentStory.authorName())
                }
                // The article type is always recorded as "Free" on this screen.
                properties.put(AppConstants.getArticleTypeKey(), "Free")
                val atype = currentStory.template
                if (atype != null) {
                    properties.put("atype", atype)
                }
                if (currentStory.tags() != null) {
                    properties.put(AppConstants.getTagsKey(), currentStory.tags().toString())
                }

                // The same property map feeds both a screen event and an article view event.
                AnalyticsTracker.instance
                    .trackEvent(this, TrackingSource.SCREEN, "NewsArticleScreen", properties)
                AnalyticsTracker.instance
                    .trackEvent(this, TrackingSource.EVENT, "Article View", properties)

            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Builds a one-item list holding a story made from the slug and starts the pager, which is
     * told through its bundle to open position 0.
     */
    private fun openStory(slug: String){
        val slugStory= Story.getSlugStory(slug)
        val storyList = ArrayList<Story>()
        storyList.add(slugStory)
        val pagerIntent = Intent(this, StoryPagerActivity::class.java)
        // With CLEAR_TOP, an existing StoryPagerActivity in the task has the activities above it
        // cleared instead of a second pager being stacked.
        pagerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val bundle = Bundle()
        bundle.putInt("spa_args_story_position", 0)
        // The list travels through StoryStack, not as an intent extra; only the position goes into
        // the bundle.
        StoryStack.getStack().push(storyList)
        pagerIntent.putExtra("story_pager_activity_bundle", bundle)
        startActivity(pagerIntent)
    }

    /**
     * Sends plain text to the app named by whatsAppPackage; the caller checks isAppInstalled
     * first, because setPackage limits the intent to that one package.
     */
    private fun shareViaWhatsApp(text: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.setPackage(whatsAppPackage)

        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        // whatsAppLabel serves as the chooser title.
        startActivity(Intent.createChooser(shareIntent, whatsAppLabel))
    }

    /**
     * On API failure the path is retried as a story slug. On success the collection is shown.
     */
    private fun loadCollection(path: String, name: String, url: String) {

        // The spinner is shown while the request runs and hidden in both callbacks.
        progressBar.visibility = View.VISIBLE

        val application = application
        // The ViewModel is stored under the path as its key, so each collection path gets its own
        // instance while repeated visits to one path reuse it within this activity.
        val factory = CollectionViewModel.CollectionViewModelFactory(application, path)
        val collectionRequestModel = ViewModelProviders.of(this, factory).get(
            path, CollectionViewModel::class.java
        )

        collectionRequestModel.loadCollection(0,10, object : ErrorHandler {
            override fun onAPIFailure() {
                progressBar.visibility = View.GONE
                // A failed collection request gives the same path a second try as a story slug,
                // with the original URL.
                loadSlugStory(path, url)
            }
            override fun onAPISuccess() {
                progressBar.visibility = View.GONE
                // An empty path opens nothing even when the request succeeds.
                if (!TextUtils.isEmpty(path)) {
                    val collectionFragment = CollectionFragment2()
                    val args = Bundle()
                    args.putString("HomeFragment.ExtraSlug",path)
                    args.putString("EXTRA_COLLECTION_NAME", name)
                    collectionFragment.arguments = args
                    // The new CollectionFragment2 gets the slug and the collection name and is
                    // passed to addFragment with its screen name and slide_left.
                    addFragment(collectionFragment, collectionFragment.screenName, "slide_left")
                }
            }
        })


    }

    /**
     * Fetches the story for the path on an io thread and observes on the main thread, so both
     * callbacks can touch views.
     */
    private fun loadSlugStory(path: String, url: String) {
        progressBar.visibility = View.VISIBLE
        ViewModelProviders.of(this).get(SlugStoryViewModel::class.java)
            .fetchSlugStory(path)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : DisposableSingleObserver<SlugStory>() {
                // The fetched SlugStory is not used; openStory rebuilds the story from the path
                // alone.
                override fun onSuccess(t: SlugStory) {
                    progressBar.visibility = View.GONE
                    openStory(path)
                }

                // Errors only hide the spinner; the user stays on the web story with no message.
                override fun onError(e: Throwable) {
                    progressBar.visibility = View.GONE
                }
            })
    }

    /**
     * Used together by the share flow: isAppInstalled checks the package, and shareViaWhatsApp
     * pins the intent to it and titles the chooser with the label.
     */
    private val whatsAppLabel = "WhatsApp"
    private val whatsAppPackage = "com.whatsapp"


    /**
     * Builds a send intent with the given subject and body and lets the user pick an app through a
     * chooser titled "Send mail".
     */
    private fun sendMailIntent(mailSubject: String, mailBody: String) {
        // Handle mailto: with BODY -- only email clients do that
        val mailtoUri = "mailto:"
        val mailTitle = "Send mail"
        val cta = "Share via"
        val type = "message/rfc822"
        val action = Intent.ACTION_SEND
        val sendIntent = Intent(action)
        sendIntent.data = Uri.parse(mailtoUri)
        sendIntent.type = type
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject)
        sendIntent.putExtra(Intent.EXTRA_TEXT, mailBody)
        startActivity(Intent.createChooser(sendIntent, mailTitle))
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    private fun resolveDeeplink(path: String, source: String, url: String) {
        // The click is counted before the route request, once through trackEvent with empty
        // properties and once as a Firebase event with an empty bundle.
        progressBar.visibility = View.VISIBLE

        val properties = java.util.HashMap<String, String>()
        AnalyticsTracker.instance.trackEvent(
            this,
            TrackingSource.EVENT,
            "dynamic_deeplink_click",
            properties
        )

        val bundle = Bundle()
        AnalyticsTracker.instance.logFirebaseEvent("dynamic_deeplink_click", bundle)

        RouteApiClient.getInstance().getPageType2("$path", "https://$source")
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { route ->
                    progressBar.visibility = View.GONE
                    // A null route, or one without pageType, does nothing beyond hiding the
                    // spinner.
                    if (route != null) {
                        try {
                            if (route["pageType"] != null) {
                                // Story-type pages go to loadSlugStory, section and unknown types
                                // to loadCollection, gurupeyarchi and bundle pages add a fragment
                                // directly, and the three magazine types replace the content with
                                // the magazine list.
                                when (route["pageType"].asString) {
                                    "story-page" -> {
                                        loadSlugStory(path, url)
                                    }
                                    "rasipalan-page" -> {
                                        loadSlugStory(path, url)
                                    }

                                    "section-page" -> {
                                        // For "section-page", a route whose data.collection is
                                        // {slug: "politics", name: "Politics"} becomes
                                        // loadCollection("politics", "Politics", url); a missing
                                        // data, collection, slug or name throws and is caught
                                        // below.
                                        var data = route.getAsJsonObject("data")
                                        var collection = data.getAsJsonObject("collection")
                                        val slug = collection["slug"].asString
                                        val name = collection["name"].asString
                                        loadCollection(slug, name, url)
                                    }
                                    "gurupeyarchi-page" -> {
                                        val data = route.getAsJsonObject("data")
                                        val collection = data.getAsJsonObject("collection")
                                        // This path shadows the method parameter, so the fragment
                                        // receives the collection slug, not the tapped path; the
                                        // name read next is not passed to BulkTableFragment.
                                        val path = collection["slug"].asString
                                        val name = collection["name"].asString
                                        val bulkTableFragment = BulkTableFragment()
                                        val args = Bundle()
                                        args.putString("HomeFragment.ExtraSlug", path)
                                        bulkTableFragment.arguments = args
                                        addFragment(
                                            bulkTableFragment,
                                            bulkTableFragment.screenName,
                                            "slide_left"
                                        )
                                    }
                                    "bundle-page" -> {
                                        val data = route.getAsJsonObject("data")
                                        val collection = data.getAsJsonObject("collection")
                                        val path = collection["slug"].asString
                                        val name = collection["name"].asString
                                        // Bundle pages skip loadCollection and its slug-story
                                        // fallback and add CollectionFragment directly with the
                                        // slug and name.
                                        val collectionFragment = CollectionFragment()
                                        val args = Bundle()
                                        args.putString("HomeFragment.ExtraSlug", path)
                                        args.putString("EXTRA_COLLECTION_NAME", name)
                                        collectionFragment.arguments = args
                                        addFragment(
                                            collectionFragment,
                                            collectionFragment.screenName,
                                            "slide_left"
                                        )
                                    }
                                    "magazine-page" -> {
                                        // Magazine pages turn off the custom action bar view and
                                        // replace rather than add, passing no arguments to the
                                        // list.
                                        val actionBar = supportActionBar
                                        actionBar?.setDisplayShowCustomEnabled(false)
                                        val magazineListFragment = MagazineListFragment.newInstance()
                                        replaceFragment(
                                            magazineListFragment,
                                            magazineListFragment.screenName, "slide_left"
                                        )
                                    }
                                    "magazine-archive-page" -> {
                                        val actionBar = supportActionBar
                                        actionBar?.setDisplayShowCustomEnabled(false)
                                        val magazineListFragment = MagazineListFragment.newInstance()
                                        replaceFragment(
                                            magazineListFragment, magazineListFragment.screenName,
                                            "slide_left"
                                        )
                                    }
                                    "magazine-listing-page" -> {
                                        val actionBar = supportActionBar
                                        actionBar?.setDisplayShowCustomEnabled(false)
                                        val magazineListFragment = MagazineListFragment.newInstance()
                                        replaceFragment(
                                            magazineListFragment,
                                            magazineListFragment.screenName, "slide_left"
                                        )
                                    }
                                    else -> {
                                        // Any other page type is treated like a section, so it
                                        // gets the collection request and its story fallback.
                                        val data = route.getAsJsonObject("data")
                                        val collection = data.getAsJsonObject("collection")
                                        val slug = collection["slug"].asString
                                        val name = collection["name"].asString
                                        loadCollection(slug, name, url)
                                    }
                                }
                            }
                        } catch (exception: Exception) {
                            // Any parse or fragment failure in the branches above ends in a short
                            // toast.
                            Toast.makeText(applicationContext, "Unable to open link", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            { _ ->
                progressBar.visibility = View.GONE
            }
    }

    /**
     * Walks the installed application list and returns true on the first exact package-name match;
     * an empty list or no match returns false.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        val packageManager = packageManager
        // Flag 0 requests the plain list with no extra metadata.
        val installedPackages = packageManager.getInstalledApplications(0)

        for (packageInfo in installedPackages) {
            if (packageInfo.packageName == packageName) {
                return true
            }
        }

        return false
    }
}
