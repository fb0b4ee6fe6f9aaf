/*
 * Shows a web page in a WebView and turns taps on known content links into native screens.
 * onCreate reads a title and URL from the intent, sets up the WebView and installs a client that
 * sends links and route-data requests to resolveDeepLink. resolveDeepLink asks RouteApiClient for
 * the page type of a path and picks a fragment or the story pager. The page's scripts can also
 * open a story through the JavascriptBridge, and file downloads go to the system DownloadManager.
 * loadingBar and progressBar are one view, shown when a load starts and hidden when it ends or
 * fails.
 */
package com.garvefen.vikatan.ui.main.activities

import analytics.AnalyticsTracker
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
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import io.reactivex.schedulers.Schedulers
import base.BaseActivity
import com.google.gson.JsonParseException
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.models.story.Story
import io.reactivex.android.schedulers.AndroidSchedulers
import app.ui.fragments.BulkTableFragment
import app.ui.fragments.CollectionFragment
import app.ui.fragments.CollectionFragment2
import app.ui.fragments.MagazineListFragment
import java.net.URL
import java.net.URLDecoder
import kotlin.TypeCastException
import observers.SlugStoryObserver
import app.data.remote.RouteApiClient
import app.stories.StoryStack
import app.state.UiDispatcher
import app.viewmodels.CollectionViewModel
import app.viewmodels.StoryViewModel
class WebActivity : BaseActivity() {

	lateinit var webView: WebView
	lateinit var progressBar: ProgressBar
	lateinit var leftArrow: ImageView
	lateinit var titleView: TextView
	lateinit var loadingBar: ProgressBar
	/**
	 * Intent extra keys for the toolbar title and the page URL. JvmName renames the generated
	 * getters because their default names would clash with the explicit getTitleExtraKey and
	 * getUrlExtraKey functions below.
	 */
	@get:JvmName("titleExtraKeyValue") val titleExtraKey = "page_title"
	@get:JvmName("urlExtraKeyValue") val urlExtraKey = "page_url"
	fun getTitleExtraKey() = titleExtraKey
	fun getUrlExtraKey() = urlExtraKey
	@Suppress("unused")
	inner class JavascriptBridge(private val context: Context) {


		@Suppress("UNUSED_PARAMETER")
        @JavascriptInterface
		fun articleLink(storySlug: String) {
			// Opens the slug in the native story pager instead of following the link inside the
			// WebView.
			launchStoryPager(storySlug)
		}

        @Suppress("UNUSED_PARAMETER")
        @JavascriptInterface
		fun onFailure(errorMessage: String) {

		}

        @Suppress("UNUSED_PARAMETER")
        @JavascriptInterface
		fun onSuccess(result: String?) {
			// A null result or any text other than "success" (case ignored) skips the empty block.
			if (null != result && result.equals("success", ignoreCase = true)) {

			}
		}

	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_web)

		loadingBar = findViewById(R.id.webactivity_progress_bar)
		leftArrow = findViewById(R.id.webactivity_activity_iv_left_arrow)
		titleView = findViewById(R.id.webactivity_activity_tv_title)
		webView = findViewById(R.id.activity_web)
		// progressBar and loadingBar point to the same view, so showing or hiding either one
		// changes what the user sees.
		progressBar = loadingBar
		leftArrow.setOnClickListener {
			onBackPressed()
		}

		val title = intent.getStringExtra(titleExtraKey)
		val url = intent.getStringExtra(urlExtraKey)

		titleView.text = title

		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
		// Stays visible until onPageFinished of the client below, or until a deep-link load hides
		// it.
		progressBar.visibility = View.VISIBLE
		// With no URL extra nothing is loaded, and the WebView stays blank under the given title.
		if (url != null) webView.loadUrl(url)
		webView.settings.javaScriptEnabled = true
		webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
		webView.settings.pluginState = WebSettings.PluginState.ON
		webView.settings.loadWithOverviewMode = true
		webView.webViewClient = WebViewClient()
		webView.webChromeClient = WebChromeClient()
		webView.addJavascriptInterface(JavascriptBridge(this), "Android")
		@Suppress("DEPRECATION")
		webView.settings.setAllowFileAccess(true)
		webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
		webView.settings.domStorageEnabled = true
		webView.settings.setAllowContentAccess(true)
		val cookieManager = CookieManager.getInstance()
		cookieManager.setAcceptThirdPartyCookies(webView, true)
		webView.addJavascriptInterface(JavascriptBridge(this), "Android")
		// This client replaces the plain WebViewClient set earlier, so it is the one WebView uses
		// for navigation and requests.
		webView.webViewClient = object : WebViewClient() {
			override fun onPageFinished(view: WebView, url: String) {
				progressBar.visibility = View.GONE
			}

			override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
				super.onPageStarted(view, url, favicon)
			}

			override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
				super.onReceivedError(view, request, error)
			}

			// WebView calls this overload off the UI thread, so stopping the page and routing are
			// handed to UiDispatcher instead of being done here.
			override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
				// Route data requests carry the target path in their query; open that page natively instead
				if (url != null && url.contains("route-data.json")) {
					val webUrl = URL(url)
					val host = webUrl.getHost()

					// A route-data URL with no query string is loaded normally.
					val query = webUrl.getQuery() ?: return super.shouldInterceptRequest(view, url)
					val delimiter = "&"
					val route_data = query.split(delimiter)
					// Only a query with a single parameter is routed. The list is turned into a
					// string, so brackets surround it: query "path=%2Fnews%2Fa" gives
					// "[path=%2Fnews%2Fa]", then splitting on "=" gives "[path" and
					// "%2Fnews%2Fa]", the "]" is cut, and decoding gives "/news/a".
					if (route_data.size == 1) {
						val route_path = route_data.toString().split("=")
						if (route_path.size > 1) {
							val converted_route_path = route_path.get(1).replace("]", "")
							val path = URLDecoder.decode(converted_route_path, "UTF-8")
							UiDispatcher.schedule(Runnable {
								webView.stopLoading()
								// The link's address is rebuilt as https plus the request's host
								// and the decoded path.
								resolveDeepLink(path, host.toString(), "https://" + host + path)
							})
							return null
						}
						// Without an "=", both brackets are stripped from the whole parameter
						// before decoding.
						if (route_path.size == 1) {
							val converted_route_path = route_path.get(0).replace("[", "").replace("]", "")
							val path = URLDecoder.decode(converted_route_path, "UTF-8")
							UiDispatcher.schedule(Runnable {
								webView.stopLoading()
								resolveDeepLink(path, host.toString(), "https://" + host + path)
							})
							return null
						}
					}
				}

				return super.shouldInterceptRequest(view, url)
			}

			// Returning true means the app handled the URL, and false lets WebView load it itself.
			// Web and chat-send links are handled here, tel links open the dialer, and any other
			// scheme is left to WebView.
			override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
				if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("whatsapp://send")) {
					// Login pages always load inside the WebView so the sign-in flow is not routed
					// away.
					if (url.contains("login.portal.example")) {
						return false
					}
					try {
						val webUrl = URL(url)
						val host = webUrl.getHost()
						val path = webUrl.getPath()
						val uri = Uri.parse(url)
						// Each of the three content hosts is matched with contains, so subdomains
						// and longer host names also match, and the matched host name is passed as
						// the router's host.
						if (host.contains("cinema.portal.example")) {
							resolveDeepLink(path, "cinema.portal.example", url)
						} else if (host.contains("sports.portal.example")) {
							resolveDeepLink(path, "sports.portal.example", url)
						} else if (host.contains("www.portal.example")) {
							resolveDeepLink(path, "www.portal.example", url)
						} else if (host.contains("api.whatsapp.com")) {
							openWhatsAppLink(url)
						} else {
							this@WebActivity.webView.loadUrl(url)
						}
						return true
					} catch (e: ParseException) {
						this@WebActivity.webView.loadUrl(url)
						return true
					} catch (e: Exception) {
						this@WebActivity.webView.loadUrl(url)
						return true
					}

				} else {
					if (url.startsWith("tel:")) {
						val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
						startActivity(intent)
						return true
					} else {
						return false
					}
				}
			}
		}
		// Downloads go to the system DownloadManager rather than the WebView. The page's cookies
		// and user agent are sent along so the server sees the same session, and the file name is
		// guessed from the URL, the Content-Disposition header and the MIME type, then saved in
		// the public Downloads folder.
		webView.setDownloadListener(DownloadListener { downloadUrl, userAgent, contentDisposition, mimetype, contentLength ->
			val request = DownloadManager.Request(Uri.parse(downloadUrl))
			request.setMimeType(mimetype)
			val cookies = CookieManager.getInstance().getCookie(downloadUrl)
			request.addRequestHeader("cookie", cookies)
			request.addRequestHeader("User-Agent", userAgent)
			request.setDescription("Downloading File...")
			request.setTitle(URLUtil.guessFileName(downloadUrl, contentDisposition, mimetype))
			request.allowScanningByMediaScanner()
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(downloadUrl, contentDisposition, mimetype))
			val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
			dm.enqueue(request)
			Toast.makeText(applicationContext, "Downloading File", Toast.LENGTH_LONG).show()
		})
	}

	override fun updateToolbarForFragment() {
	}

	/**
	 * Opens the link in the chat app's own package only if it is installed and can handle
	 * ACTION_VIEW for the URL; if no activity resolves, nothing happens and no message is shown.
	 */
	private fun openWhatsAppLink(url: String?) {
		if (isPackageInstalled("com.whatsapp")) {
			val intent = Intent(Intent.ACTION_MAIN)
			intent.action = Intent.ACTION_VIEW
			intent.setPackage("com.whatsapp")
			intent.data = Uri.parse(url)
			if (intent.resolveActivity(packageManager) != null) {
				startActivity(intent)
			}
		} else {
			Toast.makeText(this, "WhatsApp not available", Toast.LENGTH_SHORT).show()
		}
	}

	/**
	 * Builds a one-story list and pushes it onto StoryStack instead of putting it in the intent;
	 * the bundle tells the pager to start at position 0 of that list.
	 */
	private fun launchStoryPager(storySlug: String) {
		val story= Story.getSlugStory(storySlug)
		val stories = java.util.ArrayList<Story>()
		stories.add(story)
		val pagerIntent = Intent(this@WebActivity,
				StoryPagerActivity::class.java)
		val bundle = Bundle()
		bundle.putInt("spa_args_story_position", 0)

		StoryStack.getStack().push(stories)
		pagerIntent.putExtra("story_pager_activity_bundle", bundle)
		startActivity(pagerIntent)
	}

	@SuppressLint("CheckResult")
	private fun resolveDeepLink(path: String, host: String, url: String) {
		progressBar.visibility = View.VISIBLE
		AnalyticsTracker.getInstance().trackEvent(this,TrackingSource.EVENT,"dynamic_deeplink_click", HashMap())
		AnalyticsTracker.getInstance().logFirebaseEvent("dynamic_deeplink_click", Bundle())
		val routerUrl = "https://" + host
		RouteApiClient.getInstance().getPageType2(path, routerUrl)
				?.subscribeOn(Schedulers.io())
				?.observeOn(AndroidSchedulers.mainThread())
				?.subscribe({
					progressBar.visibility = View.GONE
					it?.let { jsonObject ->
						try {
							val pageType = jsonObject.get("pageType") ?: return@let
							// For example
							// {"pageType":"section-page","data":{"collection":{"slug":"s","name":"N"}}}
							// loads collection "s" named "N". Story and rasipalan pages use the
							// path itself as the story slug.
							when (pageType.asString) {
								"section-page" -> {
									val data = jsonObject.getAsJsonObject("data")
									val collectionObject = data.getAsJsonObject("collection")
									val slug = collectionObject.get("slug").asString
									val collectionName = collectionObject.get("name").asString
									loadCollectionBySlug(slug, collectionName, url)
								}
								"rasipalan-page" -> loadStoryBySlug(path, url)
								"story-page" -> loadStoryBySlug(path, url)
								"bundle-page" -> {
									val data = jsonObject.getAsJsonObject("data")
									val collectionObject = data.getAsJsonObject("collection")
									val slug = collectionObject.get("slug").asString
									val collectionName = collectionObject.get("name").asString
									val sectionPageFragment = CollectionFragment()

									val bundle = Bundle()
									bundle.putString("HomeFragment.ExtraSlug", slug)
									bundle.putString("EXTRA_COLLECTION_NAME", collectionName)
									sectionPageFragment.setArguments(bundle)
									addFragment(sectionPageFragment, sectionPageFragment.getScreenName(), "slide_left")
								}
								"magazine-archive-page" -> {
									// All three magazine page types open the same magazine list
									// and hide the up button; the path is not passed on.
									supportActionBar?.setDisplayHomeAsUpEnabled(false)
									val requestFragment = MagazineListFragment.newInstance()
									replaceFragment(requestFragment, requestFragment.getScreenName(), "slide_left")
								}
								"magazine-listing-page" -> {
									supportActionBar?.setDisplayHomeAsUpEnabled(false)
									val requestFragment = MagazineListFragment.newInstance()
									replaceFragment(requestFragment, requestFragment.getScreenName(), "slide_left")
								}
								"magazine-page" -> {
									supportActionBar?.setDisplayHomeAsUpEnabled(false)
									val requestFragment = MagazineListFragment.newInstance()
									replaceFragment(requestFragment, requestFragment.getScreenName(), "slide_left")
								}
								"gurupeyarchi-page" -> {
									val data = jsonObject.getAsJsonObject("data")
									val collectionObject = data.getAsJsonObject("collection")
									val slug = collectionObject.get("slug").asString
									val collectionName = collectionObject.get("name").asString
									// Only the slug is passed here; the collection name is read
									// but not put in the bundle.
									val sectionPageFragment = BulkTableFragment()

									val bundle = Bundle()
									bundle.putString("HomeFragment.ExtraSlug", slug)
									sectionPageFragment.setArguments(bundle)
									addFragment(sectionPageFragment, sectionPageFragment.getScreenName(), "slide_left")
								}
								else -> {
									// Any other page type is opened like a section page
									try {
										val data = jsonObject.getAsJsonObject("data")
										val collectionObject = data.getAsJsonObject("collection")
										val slug = collectionObject.get("slug").asString
										val collectionName = collectionObject.get("name").asString
										loadCollectionBySlug(slug, collectionName, url)
									} catch (e: NullPointerException) {
										Toast.makeText(this@WebActivity, "Unable to open link", Toast.LENGTH_SHORT).show()
									}
								}
							}
						} catch (e: TypeCastException) {
							// A missing field or a value of the wrong JSON type ends up in one of
							// these handlers and shows the same message.
							Toast.makeText(this@WebActivity, "Unable to open link", Toast.LENGTH_SHORT).show()
						} catch (e: JsonParseException) {
							Toast.makeText(this@WebActivity, "Unable to open link", Toast.LENGTH_SHORT).show()
						} catch (e: Exception) {
							Toast.makeText(this@WebActivity, "Unable to open link", Toast.LENGTH_SHORT).show()
						}
					}
				}, {
					progressBar.visibility = View.GONE
				})
	}

	/**
	 * Lists the installed applications and looks for an exact package name match.
	 */
	private fun isPackageInstalled(packageName: String): Boolean {
		val packageManager = packageManager
		val packages = packageManager.getInstalledApplications(0)
		for (packageInfo in packages) {
			if (packageInfo.packageName == packageName) {
				return true
			}
		}
		return false
	}

	private fun loadCollectionBySlug(slug: String,collectionName: String?,url:String) {
		progressBar.visibility = View.VISIBLE
		val application = application
		// The ViewModel is stored under the slug as its key, so each collection slug gets its own
		// instance, built by the factory with that slug. The load is started with arguments 0 and
		// 10.
		ViewModelProviders.of(this, CollectionViewModel.CollectionViewModelFactory(application, slug)).get(slug, CollectionViewModel::class.java).loadCollection(0, 10, object : ErrorHandler {
			override fun onAPISuccess() {
				progressBar.visibility = View.GONE
				if (!TextUtils.isEmpty(slug)) {
					val sectionPageFragment = CollectionFragment2()
					val bundle = Bundle()
					bundle.putString("HomeFragment.ExtraSlug", slug)
					bundle.putString("EXTRA_COLLECTION_NAME", collectionName)
					sectionPageFragment.setArguments(bundle)
					// The first collection screen is added, and later ones replace the current
					// fragment.
					if (getCurrentFragment() == null) {
						addFragment(sectionPageFragment, sectionPageFragment.getScreenName(), "slide_left")
					} else {
						replaceFragment(sectionPageFragment, sectionPageFragment.getScreenName(), "slide_left")
					}
				}
			}

			// If the slug cannot be loaded as a collection, it is tried as a story slug with the
			// same URL.
			override fun onAPIFailure() {
				progressBar.visibility = View.GONE
				loadStoryBySlug(slug,url)
			}
		})
	}

	/**
	 * The fetched story is only used to confirm the slug loads. On success the pager is opened by
	 * slug through launchStoryPager, and on error the progress bar is just hidden.
	 */
	private fun loadStoryBySlug(slug: String,url:String) {
		progressBar.visibility = View.VISIBLE
		val storyViewModel = ViewModelProviders.of(this).get(StoryViewModel::class.java)
		storyViewModel.getStoryBySlug(slug)
				.subscribeOn(Schedulers.io())
				?.observeOn(AndroidSchedulers.mainThread())
				?.subscribe(object : SlugStoryObserver<SlugStory> {
					override fun onNext(value: SlugStory) {
						progressBar.visibility = View.GONE
						launchStoryPager(slug)
					}

					override fun onError(e: Throwable) {
						progressBar.visibility = View.GONE
					}
				})
	}


}
