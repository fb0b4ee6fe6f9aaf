package com.garvefen.vikatan.subscribe.deeplink

import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import com.android.billingclient.api.BillingClient
import com.garvefen.vikatan.subscribe.SubscriptionHomeActivity

/**
 * Entry point of subscription deep links and offer banners. It opens the subscription screen with
 * the link's extras (utm_source, utm_medium, utm_campaign, offer_code, promo_code) and closes.
 */
class SubscriptionDeeplink : BaseActivity() {

    /**
     * The billing connection of a purchase made on this screen. Purchases run on the
     * subscription screen it opens, so none is made here and it stays null.
     */
    var billingClient: BillingClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val subscription = Intent(this, SubscriptionHomeActivity::class.java)
        intent.extras?.let { subscription.putExtras(it) }
        startActivity(subscription)
        finish()
    }
}
