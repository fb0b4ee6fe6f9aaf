/*
 * Shows a payment page in a WebView and returns to the caller when the page's script reports
 * success. The page URL comes from the "url" extra plus the RequestParams query string. A script
 * bridge named "Android" lets the page finish the screen or reload it. Leaving needs two presses:
 * the first sets a shared flag, shows a toast and starts a timer (1 s for system back, 2 s for
 * toolbar home). The timer's onFinish clears the flag through setBackPressInProgress, and a second
 * press before then cancels the timer and leaves. The flag lives in the companion so those timer
 * classes can reset it.
 */
package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import analytics.AnalyticsTracker
import analytics.showShortToast
import app.state.RequestParams
import base.BaseActivity
import com.garvefen.R

class PaymentWebviewActivity : BaseActivity() {
    lateinit var mprogress_bar: ProgressBar
    lateinit var mwebview: WebView
    lateinit var webview_activity_iv_left_arrow: ImageView
    lateinit var webview_activity_tv_title: TextView
    lateinit var url: String

    private var subId = ""
    private var subPrice = ""
    private var subName = ""
    lateinit var progressBar: ProgressBar

    lateinit var webView: WebView

    /**
     * Assigned only on a first press; the second-press branches cancel it, which relies on the
     * flag being true only after a timer was started.
     */
    private lateinit var countDownTimer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_activity)
        mprogress_bar = findViewById(R.id.progress_bar)
        webview_activity_tv_title = findViewById(R.id.webview_activity_tv_title)
        progressBar = mprogress_bar
        mwebview = findViewById(R.id.webview)
        webview_activity_iv_left_arrow = findViewById(R.id.webview_activity_iv_left_arrow)
        // The flag is shared through the companion, so each new screen clears it; a leftover true
        // would send the first press to countDownTimer.cancel() before the timer was ever
        // assigned.
        backPressInProgress = false
        webView = mwebview

        webview_activity_iv_left_arrow.setOnClickListener {
            onBackPressed()

        }

        // The extra key is "page_title"; callers read it through getTitleExtraKey().
        webview_activity_tv_title.text = intent.getStringExtra(titleExtraKey)

        if (intent.getStringExtra("url") != null) {
            url = intent.getStringExtra("url")!!
        }
        if (intent.getStringExtra("subid") != null) {
            subId = intent.getStringExtra("subid")!!
        }
        if (intent.getStringExtra("subprice") != null) {
            subPrice = intent.getStringExtra("subprice")!!
        }
        if (intent.getStringExtra("subname") != null) {
            subName = intent.getStringExtra("subname")!!
        }
        // url is lateinit and set only when the "url" extra exists, so this check avoids reading
        // it unset. The appended query string is stored back into url, so later reloads reuse the
        // full address.
        if (::url.isInitialized) {
            url += RequestParams.buildQueryString()
            webView.loadUrl(url)
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.webViewClient = WebViewClient()
        // Page scripts reach WebAppInterface as Android.onSuccess(...) and Android.onFailure(...).
        webView.addJavascriptInterface(WebAppInterface(this), "Android")
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            // Returning false keeps every link inside this WebView instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Hidden when any page finishes; nothing here shows it again on reload.
                progressBar.visibility = View.GONE
            }
        }
        val analyticsBundle = Bundle()

        // Logged once per onCreate with an empty bundle.
        AnalyticsTracker.getInstance().logFirebaseEvent("appsubscriptionpage", analyticsBundle)
    }

    override fun onAttachViews() {
    }

    // getting the click event for left icon
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                // Example: a press at 0 ms starts the 2 s timer; a second press at 1500 ms
                // finishes with RESULT "Okay". If the second press comes at 2500 ms, the timer has
                // already cleared the flag, so it counts as a first press again.
                if (!backPressInProgress) {
                    backPressInProgress = true
                    val transaction = resources.getString(R.string.transaction_in_progress)
                    showShortToast(transaction)
                    countDownTimer = BackPressTimer2000().start()
                } else {
                    countDownTimer.cancel()
                    backPressInProgress = false
                    val resultIntent = Intent()
                    resultIntent.putExtra("RESULT", "Okay")
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
                return true
            }
        }
        // Other menu items go to the base handling.
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Return with result to the parent
     */
    fun finishWithResult(result: String) {
        // The parent receives RESULT_OK with the given text under the "RESULT" key.
        val resultIntent = Intent().apply {
            putExtra("RESULT", result)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Method for back press event
     */
    override fun onBackPressed() {
        // Uses a 1 s window. The second press falls through to the default back handling, which
        // sets no result here, unlike the toolbar path.
        if (!backPressInProgress) {
            backPressInProgress = true
            val transaction = resources.getString(R.string.transaction_in_progress)
            showShortToast(transaction)
            countDownTimer = BackPressTimer1000().start()
        } else {
            countDownTimer.cancel()
            backPressInProgress = false
            super.onBackPressed()
        }
    }


    /**
     * Javascript interface implementation
     */
    inner class WebAppInterface(
        private val context: Context
    ) {
        /**
         * Called from the page's JavaScript when the payment succeeds
         */
        @JavascriptInterface
        fun onSuccess(result: String?) {
            // Only a case-insensitive "success" finishes, and the page's own spelling becomes the
            // RESULT. For example, "SUCCESS" finishes with "SUCCESS", while "failed" or null do
            // nothing.
            result?.let {
                if (it.equals("success", true))
                    finishWithResult(it)
            }
        }

        /**
         * Called from the page's JavaScript when the payment fails; reloads the page
         */
        @JavascriptInterface
        fun onFailure(errorMessage: String) {
            // Script bridge calls arrive off the UI thread, and WebView calls such as loadUrl must
            // run on it.
            this@PaymentWebviewActivity.runOnUiThread {
                reloadUrl(this@PaymentWebviewActivity)
            }
        }

        private fun reloadUrl(activity: PaymentWebviewActivity) {
            // Reloads the stored url, which already carries the query string added in onCreate.
            activity.webView.loadUrl(activity.url)
        }
    }

    companion object {
        /**
         * Static, so it is shared by every instance and by the timer classes.
         */
        private var backPressInProgress: Boolean = false

        private var titleExtraKey: String = "page_title"


        fun getTitleExtraKey(): String {
            return titleExtraKey
        }

        fun setBackPressInProgress(backPressInProgress: Boolean) {
            PaymentWebviewActivity.backPressInProgress = backPressInProgress
        }


    }

}
