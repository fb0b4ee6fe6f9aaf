// Stand-in for the Razorpay custom-UI SDK, which no registry serves: only the members this app calls.
package com.razorpay;

import android.webkit.WebViewClient;

/**
 * The web view client for the pages a payment opens, tied to the Razorpay instance that opens
 * them.
 */
public class RazorpayWebViewClient extends WebViewClient {
    private final Razorpay razorpay;

    public RazorpayWebViewClient(Razorpay razorpay) {
        this.razorpay = razorpay;
    }
}
