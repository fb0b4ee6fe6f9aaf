/*
 * A WebView client for Razorpay whose two page callbacks only forward to RazorpayWebViewClient, so
 * the base handling always runs.
 */
package com.garvefen.vikatan.subscribe

import android.graphics.Bitmap
import android.webkit.WebView
import com.razorpay.Razorpay
import com.razorpay.RazorpayWebViewClient

/**
 * The Razorpay instance may be null and is passed unchanged to the base class.
 */
class PaymentOptionWebViewClient(razorpay: Razorpay?) : RazorpayWebViewClient(razorpay) {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

}
