/*
 * Hosts an e-book preview fragment and forwards payment events to it. ebookId, categoryId and
 * orderId live in the companion, so start() can set them before launching an intent with no
 * extras. onCreate replaces the ids only when the intent has both extras, then shows the preview.
 * Payment-sheet callbacks go to the current fragment, and a Razorpay success reloads the preview
 * and pushes a success fragment.
 */
package com.garvefen.vikatan.ui.main.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.dialogs.PaymentOptionsSheet
import app.state.RequestParams
import app.subscribe.ui.PaymentSuccessFragment
import app.ui.fragments.EbookPreviewFragment
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import base.BaseActivity

class EBookPreviewActivity: BaseActivity(), PaymentResultWithDataListener, PaymentOptionsSheet.PaymentListener{

    /**
     * Null until loadEbookPreview runs with a non-empty id; the forwarding callbacks do nothing
     * while it is null.
     */
    private var ebookFragment: EbookPreviewFragment? = null

    companion object{
        private const val EXTRA_EBOOK_ID = "extra_ebook_id"
        private const val EXTRA_CATEGORY_ID = "extra_category_id"

        /**
         * Companion fields are shared by every instance and keep their values after the activity
         * closes, so the next launch reuses them unless they are set again.
         */
        private var categoryId: String? = null
        private var ebookId: String? = null
        private var orderId: String = ""

        /**
         * The ids are stored before startActivity, so onCreate finds them even though the intent
         * carries no extras.
         */
        fun start(context: Context, categoryId: String?, ebookId: String?){
            setEbookId(ebookId)
            setCategoryId(categoryId)
            context.startActivity(Intent(context, EBookPreviewActivity::class.java))
        }

        fun setCategoryId (categoryId: String?){
            this.categoryId = categoryId
        }

        fun setEbookId (ebookId: String?){
            this.ebookId = ebookId
        }

        fun categoryIdKey(): String = EXTRA_CATEGORY_ID
        fun ebookIdKey(): String = EXTRA_EBOOK_ID

        fun setOrderId(orderId: String){
            this.orderId = orderId
        }
        fun orderIdValue(): String = this.orderId
    }

    private fun loadEbookPreview() {
        // TextUtils.isEmpty is true for null and "", and in both cases no fragment is shown. Each
        // call creates and shows a new fragment.
        if (!TextUtils.isEmpty(ebookId)) {
            ebookFragment = EbookPreviewFragment.openEbook(categoryId, ebookId)
            showFragment(ebookFragment!!, ebookFragment?.screenName, "slide_up")
        }
    }

    override fun onDismissed() {
        if (ebookFragment != null) {
            ebookFragment?.onDismissed()
        }
    }

    fun onPaymentCancelled() {
    }

    override fun onPaymentModeSelected(option: String) {
        if (ebookFragment != null) {
            ebookFragment?.onPaymentModeSelected(option)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ebook_preview)

        // Both extras must be present; if only one is, neither replaces the stored values.
        if (intent != null && intent.hasExtra(EXTRA_EBOOK_ID) && intent.hasExtra(EXTRA_CATEGORY_ID)){
            ebookId = intent.getStringExtra(EXTRA_EBOOK_ID)
            categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID)
        }

        loadEbookPreview()
    }

    override fun onNewIntent(intent: Intent?){
        super.onNewIntent(intent)
        println("onNewIntent")
    }

    // RazorpayPayment Methods
    override fun onPaymentError(code: Int, response: String?, data: PaymentData?) {
        logdExt("onPaymentError ${data?.data}")
    }

    /**
     * The preview is reloaded before the success fragment is pushed. The bundle carries the
     * payment data, the companion orderId (empty unless setOrderId was called) and the current
     * user's name.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?, data: PaymentData?) {
        logdExt("onPaymentSuccess $data")

        loadEbookPreview()
        val paymentSuccessFragment = PaymentSuccessFragment()
        val bundle = Bundle()
        bundle.putSerializable("payment_data", data)
        bundle.putString("payment_order_id", Companion.orderId)
        bundle.putString("payment_user_name", RequestParams.getInstance().userDetail.userName)
        paymentSuccessFragment.arguments = bundle
        pushFragment(paymentSuccessFragment, paymentSuccessFragment.screenName, "slide_up")
    }
}
