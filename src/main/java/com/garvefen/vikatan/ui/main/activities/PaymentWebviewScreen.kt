/*
 * Loads a payment page in a WebView from the "url" extra with RequestParams' query string
 * appended, and exposes a JavaScript object named "Android" for the page to report the outcome.
 * Success text containing "success" goes back to the caller as the "RESULT" extra and closes the
 * screen, while a failure reloads the same URL. Back and Up each need a second press before a
 * timer ends. The first press sets the companion flag and starts BackPressTimer (1 s) or
 * HomeBackTimer (2 s), whose onFinish clears the flag again.
 */
package com.garvefen.vikatan.ui.main.activities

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
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.Toolbar
import base.BaseActivity
import com.garvefen.R
import app.state.RequestParams

class PaymentWebviewScreen : BaseActivity() {

    lateinit var webView: WebView

    lateinit var progressBar: ProgressBar

    lateinit var url: String

    private lateinit var countDownTimer: CountDownTimer

    lateinit var mtoolbar: Toolbar

    lateinit var mprogress_bar: ProgressBar

    lateinit var webview: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.webview_activity)
        mtoolbar = findViewById(R.id.webview_activity_toolbar)
        // the toolbar is only read here, it is not set up any further
        mtoolbar
        mprogress_bar = findViewById(R.id.progress_bar)
        webview = findViewById(R.id.webview)
        progressBar = mprogress_bar
        webView = webview
        // Reset here because the flag lives in the companion and would otherwise carry over from
        // an earlier screen.
        transactionInProgress = false

        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = intent.getStringExtra(PAGE_TITLE_KEY)
        }
        url = intent.getStringExtra("url").toString()
        url = "$url${RequestParams.buildQueryString()}"
        webView.loadUrl(url)
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(JavascriptBridge(this), "Android")
        webView.webChromeClient = WebChromeClient()
        // This client replaces the plain one set above; it hides the progress bar once any page
        // finishes, and returning false lets the WebView load every navigation itself.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
    }

    override fun onFragmentChanged() {

    }

    fun returnResult(message: String) {
        val intent = Intent()
        intent.putExtra("RESULT", message)
        setResult(RESULT_OK, intent)
        finish()
    }

    inner class JavascriptBridge internal constructor(private val mContext: Context) {
        @JavascriptInterface
        fun onSuccess(jsonString: String?) {
            // The check ignores case, so "SUCCESS" also passes; a null string or text without the
            // word, such as {"status":"failed"}, is ignored and the screen stays open.
            if (jsonString != null && jsonString.contains(
                    "success",
                    true
                )
            ) {
                returnResult(jsonString)
            }
        }

        @JavascriptInterface
        fun onFailure(errorMessage: String) {
            // Loading a URL has to happen on the UI thread, so the reload of the stored url is
            // posted there.
            runOnUiThread { reloadUrl(this@PaymentWebviewScreen) }
        }

        private fun reloadUrl(paymentWebviewScreen: PaymentWebviewScreen) {
            webView.loadUrl(paymentWebviewScreen.url)
        }
    }

    /**
     * A first press warns and opens a one-second window. A second press inside it cancels the
     * timer, clears the flag and closes the screen through the default back handling, without
     * setting a result.
     */
    override fun onBackPressed() {
        if (!transactionInProgress) {
            transactionInProgress = true
            Toast.makeText(
                this,
                "Transaction is in progress please press back again to cancel the transaction",
                Toast.LENGTH_SHORT
            ).show()
            countDownTimer = BackPressTimer().start()
        } else {
            countDownTimer.cancel()
            transactionInProgress = false
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Same two-press rule as back, but with a two-second window; the confirming press
                // closes the screen with RESULT_OK and "Okay" as the result.
                if (!transactionInProgress) {
                    transactionInProgress = true
                    Toast.makeText(
                        this,
                        "Transaction is in progress please press back again to cancel the transaction",
                        Toast.LENGTH_SHORT
                    ).show()
                    countDownTimer = HomeBackTimer().start()
                } else {
                    countDownTimer.cancel()
                    transactionInProgress = false
                    val intent = Intent()
                    intent.putExtra("RESULT", "Okay")
                    setResult(RESULT_OK, intent)
                    finish()
                }
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private var PAGE_TITLE_KEY = "page_title"
        private var transactionInProgress = false
        fun setTransactionInProgress(transactionInProgress: Boolean) {
            PaymentWebviewScreen.transactionInProgress = transactionInProgress
        }
    }
}
