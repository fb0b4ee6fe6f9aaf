/*
 * Shows a story's comment thread in a WebView and picks one of two comment widgets by whether
 * AppUtils().getMetypeComment returns "Y". onCreate reads the story from a Gson-encoded intent
 * extra, then either loads comments or shows a retry panel when offline. loadComments parses the
 * stored key list, applies WebView settings, subscribes to login and logout events and installs a
 * WebViewClient, which ends by building and loading the page URL. In the non-"Y" widget, a console
 * message that the widget is ready triggers either a signed login with the user's email or a
 * sign-up dialog whose registration recreates the activity.
 */
package com.garvefen.vikatan.ui.main.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.VuukleApiKeys

import analytics.AppConstants
import analytics.AppUtils
import analytics.encodeBase64
import analytics.isNetworkAvailable
import analytics.isValidEmail

import base.BaseActivity
import app.events.LoginEventLogger
import app.events.LogoutEventLogger
import app.preferences.LocalPreferenceManager
import app.data.remote.AccountService
import app.state.RequestParams
import app.state.UiDispatcher
import app.viewmodels.AccountViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class CommentsActivity : BaseActivity() {

    /**
     * Assigned in onCreate to the same view as comments_progress_bar, so showing or hiding it
     * through either name changes one ProgressBar.
     */
    lateinit var progressBar: ProgressBar
    var webView: WebView? = null
        private set
    /**
     * Stays null until loadComments finds a non-empty "vuukle_keys" preference; only the element
     * at index 0 is ever read.
     */
    var vuukleApiKeys: ArrayList<VuukleApiKeys>? = null
        private set
    /**
     * Stays null when the intent has no comment_story extra, and loadCommentsPage then loads no
     * page at all.
     */
    private var mStory: Story? = null
    private lateinit var mLoginViewModel: AccountViewModel
    private lateinit var comments_progress_bar: ProgressBar
    private var backArrow: ImageView? = null
    private var titleView: TextView? = null
    var mainContainer: ConstraintLayout? = null
        private set
    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null

    override fun noOp() {}
    private val pageTitleKey = "page_title"
    private val commentStoryKey = "comment_story"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        retryContainer = findViewById(R.id.retry_container)
        errorMessage = findViewById(R.id.error_message)
        retryButton = findViewById(R.id.retry_button)
        comments_progress_bar = findViewById(R.id.comments_progress_bar)
        progressBar = comments_progress_bar
        backArrow = findViewById(R.id.webactivity_activity_iv_left_arrow)
        titleView = findViewById(R.id.webactivity_activity_tv_title)
        mainContainer = findViewById(R.id.comments_main_container)

        mLoginViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)

        backArrow?.setOnClickListener {
            onBackPressed()
        }

        val pageTitle = intent.getStringExtra(pageTitleKey)
        // The story is parsed only when the extra is present, so mStory keeps its null default
        // otherwise.
        if (intent.getStringExtra(commentStoryKey) != null) {
            val storyJson = intent.getStringExtra(commentStoryKey)
            mStory = Gson().fromJson(storyJson, object : TypeToken<Story>() {}.type)
        }

        titleView?.text = pageTitle

        webView = findViewById(R.id.webview_comments)
        // When offline, nothing is configured or subscribed here; the retry button in showError is
        // the only later way to call loadComments.
        if (isNetworkAvailable(this))  loadComments() else showError(getString(R.string.no_internet))
    }
    /**
     * The keys must be parsed before configureWebView, because loadCommentsPage reads
     * vuukleApiKeys to decide whether the non-"Y" widget can be loaded.
     */
    private fun loadComments(){
        val components = AppUtils.getStringPref(this, "vuukle_keys")

        // An empty preference leaves vuukleApiKeys unchanged, which on a first call means null and
        // no page in the non-"Y" branch.
        if(!TextUtils.isEmpty(components)) {
            val type = object : TypeToken<ArrayList<VuukleApiKeys>>() {}.type
            vuukleApiKeys = Gson().fromJson(components, type)
        }

        configureWebSettings(webView)
        subscribeLoginState()
        configureWebView()
    }
    /**
     * The retry click hides the panel and reruns loadComments through UiDispatcher.schedule
     * without checking the network again.
     */
    private fun showError(message: CharSequence) {
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message
        retryButton?.setOnClickListener {
            UiDispatcher.schedule({
                retryContainer?.visibility = View.GONE
                loadComments()
            })
        }
    }

    /**
     * Each login or logout event rebuilds the WebViewClient and reloads the comments page, so the
     * widget follows the app's new sign-in state.
     */
    fun subscribeLoginState() {
        // Held until onDestroy, so the bus lets this activity go with it.
        compositeDisposable.add(GarveFen.instance.rxEventBus.observe().subscribe { event ->

            if(event is LoginEventLogger || event is LogoutEventLogger){
                configureWebView()
            }
        })
    }
    /**
     * Returns the SHA-512 digest of the input as 128 lowercase hex characters; the result is the
     * signature sent with the widget login.
     */
    private fun hashSha512(input: String): String {
        return try {
            val bytes = MessageDigest.getInstance("SHA-512").digest(input.toByteArray())

            // convert message digest into hex value
            val hashtext = StringBuilder(BigInteger(1, bytes).toString(16))
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0A prints as
            // 127 characters and gets one "0" prepended to reach 128 (64 bytes times 2).
            while (hashtext.length < 128) {
                hashtext.insert(0, "0")
            }
            hashtext.toString()
        } catch (e: NoSuchAlgorithmException) {
            // Wraps the checked exception as unchecked so callers need no try block.
            throw RuntimeException(e)
        }
    }

    /**
     * Registers the entered name and email with the account service and recreates the activity
     * afterwards so the page reloads with the new details.
     */
    private fun registerUser(userName: String?, email: String?) {
        progressBar?.visibility = View.VISIBLE
        if (userName != null && email != null) {
            // A logged-in user must have a non-null authToken here, or the !! throws; logged-out
            // users send an empty string.
            val authToken = if (GarveFen.instance.isUserLoggedIn()) RequestParams.userDetail.authToken!!.encodeBase64() else ""

            val disposable = mLoginViewModel.registerUser(
                    userName,
                    email,
                    RequestParams.userDetail.userId,
                    AppConstants.getAndroidId(this),
                    RequestParams.installationDetails?.deviceType,
                    AppConstants.getAndroidId(this),
                    "com.garvefen",
                    authToken,
                    "5.6.4.3",
                    AccountService.platform,
                    AppConstants.getOsVersion()
            )
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({
                        progressBar?.visibility = View.GONE
                        // Success is the status string "1"; only then are email and userName
                        // stored in RequestParams.userDetail, which the console handler checks on
                        // the next load to choose signed login over the dialog.
                        if (it.status == "1") {
                            RequestParams.userDetail.email = email
                            RequestParams.userDetail.userName = userName
                            Toast.makeText(this@CommentsActivity, it.msg.toString(), Toast.LENGTH_LONG).show()
                            recreate()
                        } else {
                            progressBar?.visibility = View.GONE
                            Toast.makeText(this@CommentsActivity, it.msg.toString(), Toast.LENGTH_LONG).show()
                            recreate()
                        }
                    }, {
                        // Network or parsing failures only hide the progress bar and show a toast;
                        // the activity is not recreated.
                        progressBar?.visibility = View.GONE
                        Toast.makeText(this@CommentsActivity, "update profile unsuccessfully", Toast.LENGTH_LONG).show()
                        ("error : " + it.localizedMessage).logdExt()
                    })

            // Added to compositeDisposable so the pending request is tied to the activity's
            // lifetime.
            compositeDisposable.add(disposable!!)

        } else {
            progressBar?.visibility = View.GONE
            Toast.makeText(this, "update profile unsuccessfully", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Installs one of two WebViewClients depending on getMetypeComment, then always reloads the
     * page, which is why login events can simply call this again.
     */
    private fun configureWebView() {

        if (AppUtils().getMetypeComment(this) != "Y") {

            webView?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    "onPageFinished and the new url is == $url".logdExt()
                    // The WebView is hidden while each page loads and shown again only when
                    // loading finishes.
                    progressBar?.visibility = View.GONE
                    webView?.visibility = View.VISIBLE
                    webView?.visibility = View.VISIBLE
                    super.onPageFinished(webView, url)
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

                    "onPageStarted and the new url is == $url".logdExt()



                    progressBar?.visibility = View.VISIBLE
                    webView?.visibility = View.GONE
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Returning true keeps every link out of this WebView; the URL opens in a
                    // custom tab instead.
                    AppUtils().openInChromeTab(this@CommentsActivity, Uri.parse(url))
                    return true
                }
            }
            webView?.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back steps through WebView history on key-up only; returning false leaves
                    // the event unconsumed.
                    if (webView?.canGoBack()!! && event.action == KeyEvent.ACTION_UP) {
                        webView?.goBack()
                    }
                }
                false
            }
        } else {
            webView?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    "onPageFinished and the new url is == $url".logdExt()
                    progressBar?.visibility = View.GONE
                    webView?.visibility = View.VISIBLE
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

                    "onPageStarted and the new url is == $url".logdExt()


                    // A page URL that starts with the metype_url resource and contains
                    // "&action=login" launches LoginActivity with request code 1001, while the
                    // current load still proceeds.
                    if (url.startsWith(resources.getString(R.string.metype_url)) && url.contains("&action=login")){

                        AppUtils.putStringPref(view.context as Activity, "previousScreenName", "storyCommentView")
                        LoginActivity.LAUNCHER.launch(view.context as Activity, 1001)

                    }

                    progressBar?.visibility = View.VISIBLE
                    webView?.visibility = View.GONE
                }
            }

        }

        loadCommentsPage(webView)
    }

    /**
     * Builds a name and email dialog whose submit button validates the input and passes it to
     * registerUser.
     */
    private fun showSignUpDialog() {
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        dialog?.setCancelable(true)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val inflater = LayoutInflater.from(this)
        val customLayout = inflater.inflate(R.layout.vuukle_sign_up_layout, null)
        val username = customLayout.findViewById<EditText>(R.id.edit_username)
        val email = customLayout.findViewById<EditText>(R.id.edit_email)
        val btnSubmit = customLayout.findViewById<LinearLayout>(R.id.ll_submit)
        builder.setView(customLayout)

        btnSubmit.setOnClickListener {
            val enteredUsername = username.text.toString()

            // Checks run in order (empty name, empty email, email format) and stop at the first
            // failure, so only one field shows an error at a time.
            if (enteredUsername.isEmpty()) {
                username.error = "Please Enter Username"
                return@setOnClickListener
            }
            val enteredEmail = email.text.toString()

            if (enteredEmail.isEmpty()) {
                email.error = "Please Enter email"
                return@setOnClickListener
            }

            if (!email.isValidEmail()) {
                email.error = "Invalid Email Id"
                return@setOnClickListener
            }
            dialog?.dismiss()
            registerUser(username.text.toString(), email.text.toString())
        }

        dialog = builder.create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutParams = dialog?.window?.attributes

        layoutParams?.windowAnimations = R.style.DialogTheme2

        dialog?.show()
    }

    /**
     * Enables JavaScript and DOM storage, exposes this activity to page scripts as "MyApp", and
     * for the non-"Y" widget adds a WebChromeClient that handles login and pop-up windows.
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun configureWebSettings(mainWebView: WebView?) {
        mainWebView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        mainWebView?.settings?.javaScriptEnabled = true
        mainWebView?.settings?.loadWithOverviewMode = true
        mainWebView?.settings?.useWideViewPort = true
        mainWebView?.settings?.domStorageEnabled = true
        webView?.addJavascriptInterface(this, "MyApp")

        if (AppUtils().getMetypeComment(this) != "Y") {

            mainWebView?.webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    // Widget readiness is detected only through this console text; other console
                    // messages pass through untouched.
                    val commentsLoadedMessage = "Comments widget initialized!"
                    if (consoleMessage?.message()!!.contains(commentsLoadedMessage)) {
                        if (RequestParams.userDetail.email != null && RequestParams.userDetail.email.toString().isNotEmpty()) {
                            if (vuukleApiKeys != null && vuukleApiKeys?.size!! > 0) {
                                val signature = hashSha512(RequestParams.userDetail.email.toString() + "-" + vuukleApiKeys!![0].secretKey)

                                val jsonObject = "{ \"username\": \"" + RequestParams.userDetail.username + "\", \"email\": \"" + RequestParams.userDetail.email + "\", \"public_key\": \"" + vuukleApiKeys!![0].publicKey + "\", \"signature\": \"" + signature + "\" }"


                                val plainBytes = jsonObject.toByteArray(charset("UTF-8"))
                                // The hand-built JSON is Base64-encoded with Base64.DEFAULT and
                                // passed as a string argument to the page's vuukleLogin function.
                                val value = Base64.encodeToString(plainBytes, android.util.Base64.DEFAULT)
                                mainWebView?.loadUrl("javascript:vuukleLogin('$value')")
                            }
                        } else {

                            mainWebView?.loadUrl("javascript:(function () { \" +\n" +
                                    "                           \"setVariable(\"facebook: true,google: true,twitter: true,disqus: true,password: true,vuukle: true\");\" +\n" +
                                    "                           \"})()")


                            // With no stored email, the page's login is called without arguments
                            // and the native sign-up dialog is shown alongside it.
                            mainWebView?.loadUrl("javascript:vuukleLogin()")
                            showSignUpDialog()
                        }
                    }
                    return super.onConsoleMessage(consoleMessage)
                }

                // Handles pages that open a new window by creating a pop-up WebView inside
                // mainContainer, returning it through the WebViewTransport and returning true to
                // report the window was created.
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
                ): Boolean {
                    val popup = WebView(this@CommentsActivity)

                    popup.settings?.javaScriptEnabled = true
                    popup.settings.pluginState = WebSettings.PluginState.ON



                    popup.layoutParams = view?.layoutParams

                    popup.settings?.allowFileAccessFromFileURLs = false
                    popup.settings?.allowUniversalAccessFromFileURLs = false
                    popup.settings?.allowFileAccess = false
                    popup.settings?.allowContentAccess = false
                    // Strips "; wv" from the user agent string, so the pop-up does not send that
                    // WebView marker.
                    popup.settings.userAgentString = popup.settings.userAgentString.replace("; wv","")


                    popup.webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                            // URLs containing "auth" stay in the pop-up; any other URL is loaded
                            // in the main WebView, the pop-up is removed, and returning false lets
                            // the pop-up's own load continue.
                            if (url!!.contains("auth")) {

                                popup.loadUrl(url)
                                return true
                            } else {
                                mainWebView?.loadUrl(url)

                                mainContainer?.removeView(popup)
                            }
                            return false
                        }
                    }

                    popup.webChromeClient = object : WebChromeClient() {
                        // Closing from the page removes the pop-up view from the layout.
                        override fun onCloseWindow(window: WebView?) {
                            mainContainer?.removeView(window)
                        }
                    }

                    mainContainer?.addView(popup)
                    val transport = resultMsg?.obj as WebView.WebViewTransport
                    transport.webView = popup
                    // sendToTarget hands the new WebView back to the engine, which then loads the
                    // requested window into it.
                    resultMsg.sendToTarget()

                    return true
                }
            }
        }
    }

    /**
     * Loads nothing unless mStory has a storyUrl; the story URL is Base64-encoded for the "Y"
     * widget's page_url parameter.
     */
    private fun loadCommentsPage(view: WebView?) {
        try {
            // Holds the story URL first and is reused for the built widget URL in the non-"Y"
            // branch.
            var vuukleURL: String
            if (mStory?.storyUrl != null) {
                vuukleURL = mStory!!.storyUrl
                val data: ByteArray = vuukleURL.toByteArray(charset("UTF-8"))

                val base64 = android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT)
                if (AppUtils().getMetypeComment(this) == "Y") {
                    var meTypeURL = resources.getString(R.string.metype_url)
                    val meTypeAccountId = resources.getString(R.string.metype_account_id)

                    meTypeURL += "iframe?account_id=$meTypeAccountId&primary_color=IzMzMw==&bg_color=I2Y0ZjRmNA==&font_color=IzMzMw==&windowHeight=731&screenWidth=411&mobile=true\n&jwt=" +
                            LocalPreferenceManager.getInstance(view?.context as Context).getString("SP_JWT_KEY_FOR_USER") +
                            "&page_url=$base64"
                    // the user's JWT stays out of the log
                    "meTypeURL is == ${meTypeURL.substringBefore("&jwt=")}".logdExt()
                    // The Referer header is set to the base_url resource for the "Y" widget
                    // request only.
                    val extraHeaders: MutableMap<String, String> = HashMap()
                    extraHeaders["Referer"] = resources.getString(R.string.base_url)

                    view.loadUrl(meTypeURL, extraHeaders)
                } else {
                    // The non-"Y" page needs at least one key; without keys the WebView stays
                    // empty and the progress bar keeps its last state.
                    if (vuukleApiKeys != null && vuukleApiKeys?.size!! > 0) {
                        val commentStaticValues = AppUtils.getStringPref(this, "vuukle_comments_static_values")
                        val baseUrl = resources.getString(R.string.vuukle_base_url)
                        val apiKey = vuukleApiKeys!![0].publicKey
                        val id = mStory!!.id
                        val imageName = LocalPreferenceManager.getInstance(this).getString("SP_CDN_IMAGE_NAME")
                        val imgUrl = mStory!!.heroImageS3Key
                        val title = URLEncoder.encode(mStory!!.headline, "UTF-8")
                        val url = mStory!!.storyUrl

                        // Only the headline is URL-encoded; the image parameter joins the stored
                        // image name and the story's S3 key directly, and the stored static values
                        // string follows the raw story URL with no separator added.
                        vuukleURL = "${baseUrl}amp.html?apiKey=$apiKey" +
                                "&id=$id" +
                                "&img=$imageName$imgUrl" +
                                "&title=$title" +
                                "&url=$url$commentStaticValues"
                        "vuukleURL is == $vuukleURL".logdExt()

                        view?.loadUrl(vuukleURL)
                    }
                }
            }
        } catch (e: UnsupportedEncodingException) {
            // A UTF-8 encoding failure is only logged, leaving the page unloaded.
            e.printStackTrace()
            "error from openURL == $e".logdExt()
        }
    }
}
