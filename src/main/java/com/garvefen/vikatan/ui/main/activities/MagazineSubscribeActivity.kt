/*
 * Hosts the magazine subscription screen. onCreate copies the launch extras into fields, and
 * showSubscribeFragment hands them to a MagazineSubscribeFragment as arguments. Callbacks from the
 * payment options sheet (mode picked, dismissed) are forwarded to that fragment. Payment gateway
 * results arrive here: a success pushes a PaymentSuccessFragment carrying the payment data, the
 * shared order id and the user name, while an error is only logged. A RESULT_OK for request 1002
 * passes RESULT_OK back to the caller and closes the screen.
 */
package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import base.BaseActivity
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import app.dialogs.PaymentOptionsSheet
import app.ui.fragments.MagazineSubscribeFragment
import app.state.RequestParams
import app.subscribe.ui.PaymentSuccessFragment

class MagazineSubscribeActivity : BaseActivity(), PaymentResultWithDataListener, PaymentOptionsSheet.PaymentListener {

    /**
     * Assigned in showSubscribeFragment and null before that, so the forwarding callbacks do
     * nothing until onCreate has run.
     */
    private var subscribeFragment: MagazineSubscribeFragment? = null
    private var backArrow: ImageView? = null

    /**
     * onCreate fills the session, magazine and utm fields through string templates, so a missing
     * extra becomes the text "null" rather than null. The nullable fields below keep null as it
     * is.
     */
    private var sessionId: String = ""
    private var magazineId: String = ""
    private var utmSource: String = ""
    private var utmMedium: String = ""
    private var utmCampaign: String = ""
    private var storyId: String? = null
    private var paywallContent: String? = null
    private var paywallRequest: String? = null
    private var navigationUrl: String? = null

    fun onCancelled() {

    }

    override fun onDismissed() {
        subscribeFragment?.onDismissed()
    }

    override fun onPaymentModeSelected(value: String) {
        subscribeFragment?.onPaymentModeSelected(value)
    }

    companion object {
        /**
         * As a companion var, this value is shared by all instances and outlives any single
         * activity. onPaymentSuccess reads whatever was last assigned, which starts as empty.
         */
        var paymentOrderId: String = ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logdExt("Req code $requestCode, $resultCode ")
        // Both conditions must hold; any other result is only logged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun onBackArrowClick(view: View) = onBackPressed()

    private fun showSubscribeFragment() {
        subscribeFragment =
            MagazineSubscribeFragment().also { subscribeFragment ->
                subscribeFragment.arguments = Bundle().also { args ->
                    args.putString("sid", sessionId.toString())
                    args.putString("mid", magazineId)
                    args.putString("utm_source", utmSource)
                    args.putString("utm_medium", utmMedium)
                    args.putString("utm_campaign", utmCampaign)
                    args.putString("story_id", storyId)
                    args.putString("paywall_content", paywallContent)
                    args.putString("paywall_request", paywallRequest)
                    args.putString("navigationurl", navigationUrl)
                }
            }
        // The !! cannot fail here because the field was assigned just above on the same thread.
        addFragment(
            subscribeFragment!!,
            subscribeFragment?.screenName,
            "slide_left"
        )
        // The back arrow is wired only after the fragment is added; until then a tap does nothing.
        backArrow?.setOnClickListener(this::onBackArrowClick)
    }

    override fun onPaymentError(errorCode: Int, response: String?, paymentData: PaymentData?) {
        logdExt("onPaymentError ${paymentData?.data}")
    }

    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        logdExt("onPaymentSuccess $paymentData")
        val paymentSuccessFragment = PaymentSuccessFragment()
        paymentSuccessFragment.arguments= Bundle().also {
            it.putSerializable("payment_data", paymentData)
            it.putString("payment_order_id", paymentOrderId)
            it.putString(
                "payment_user_name",
                RequestParams.instance.userDetail.userName
            )
        }
        addFragment(
            paymentSuccessFragment,
            paymentSuccessFragment.screenName,
            "slide_up"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine_subscribe)
        backArrow = findViewById(R.id.activity_magazine_subscribe_left_arrow)
        sessionId = "${intent.getStringExtra("sid")}"
        magazineId = "${intent.getStringExtra("mid")}"
        utmSource = "${intent.getStringExtra("utm_source")}"
        utmMedium = "${intent.getStringExtra("utm_medium")}"
        utmCampaign = "${intent.getStringExtra("utm_campaign")}"
        storyId = intent.getStringExtra("story_id")
        paywallContent = intent.getStringExtra("paywall_content")
        paywallRequest = intent.getStringExtra("paywall_request")
        navigationUrl = intent.getStringExtra("navigationurl")
        // This must come last, because the fragment arguments are built from the fields set above.
        showSubscribeFragment()
    }
}
