/*
 * Shows a payment receipt. On creation it binds the layout's views, starts a ripple, shows the
 * price from the arguments and, three seconds later, posts the order through LoginViewModel. The
 * server's JSON reply, or an empty object when the call fails, goes to showReceipt, which fills
 * the receipt and picks success or failure by its status. The delayed tasks share one main-thread
 * handler, whose pending callbacks onDestroyView drops. The continue text leads to openApp, which
 * uses the link saved from a successful reply.
 */
package payment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import analytics.AnalyticsTracker
import analytics.AppUtils
import app.ui.fragments.BaseFragment
import app.viewmodels.LoginViewModel
import com.google.gson.JsonObject
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.utils.RippleBackground
import com.garvefen.vikatan.utils.RipplePulseRelativeLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Receipt shown after a payment made from the payment options screen. The order (and, for a Play
 * purchase, the purchase details) come in the arguments; the order is confirmed with the server,
 * whose answer decides whether the success or the failure receipt is shown.
 */
class PaymentResultFragment : BaseFragment() {

    /**
     * Looked up by id in onCreateView and used only through ?., so a view missing from the layout
     * is skipped instead of throwing.
     */
    private var mainLayout: ConstraintLayout? = null
    private var priceText: TextView? = null
    private var orderIdText: TextView? = null
    private var emailText: TextView? = null
    private var nameText: TextView? = null
    private var paymentTypeText: TextView? = null
    private var mobileText: TextView? = null
    private var continueText: TextView? = null
    private var quoteText: TextView? = null
    private var failMobileText: TextView? = null
    private var failEmailText: TextView? = null
    private var failIcon: ImageView? = null
    private var statusText: TextView? = null
    private var failDescriptionText: TextView? = null
    private var successLayout: ConstraintLayout? = null
    private var rippleBackground: RippleBackground? = null
    private var ripplePulseLayout: RipplePulseRelativeLayout? = null

    /**
     * Set in onCreateView and read by confirmOrder, which only runs from the delayed post made
     * after it is set.
     */
    private lateinit var viewModel: LoginViewModel
    /**
     * Main-looper handler for the delayed order request and the pulse stop; onDestroyView removes
     * every pending callback on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The link from a successful reply. It stays null before the reply or on failure, and openApp
     * then opens MainActivity.
     */
    private var navUrl: String? = null

    override fun getFragmentTag(): String {
        return javaClass.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_payment_success, container, false)
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        mainLayout = rootView.findViewById(R.id.success_fragment_main_layout)
        priceText = rootView.findViewById(R.id.success_fragment_payment_price_tv)
        orderIdText = rootView.findViewById(R.id.success_fragment_order_id)
        emailText = rootView.findViewById(R.id.success_fragment_email)
        nameText = rootView.findViewById(R.id.success_fragment_user_name)
        paymentTypeText = rootView.findViewById(R.id.success_fragment_payment_type)
        mobileText = rootView.findViewById(R.id.success_fragment_mobile)
        continueText = rootView.findViewById(R.id.success_fragment_continue_tv)
        quoteText = rootView.findViewById(R.id.success_fragment_quote_tv)
        failMobileText = rootView.findViewById(R.id.success_fragment_fail_mobile)
        failEmailText = rootView.findViewById(R.id.success_fragment_fail_email)
        failIcon = rootView.findViewById(R.id.success_page_alert_payment_fail)
        statusText = rootView.findViewById(R.id.success_fragment_payment_success_tv)
        failDescriptionText = rootView.findViewById(R.id.success_fragment_payment_fail_dec_tv)
        successLayout = rootView.findViewById(R.id.success_fragment_success_cl)
        rippleBackground = rootView.findViewById(R.id.success_fragment_ripple_bg)
        ripplePulseLayout = rootView.findViewById(R.id.success_fragment_ripple_view)

        // The ripple plays while the order is pending and only showReceipt stops it; if
        // confirmOrder returns early, it keeps running.
        rippleBackground?.visibility = View.VISIBLE
        rippleBackground?.startRippleAnimation()
        // The price known on this side is shown at once; the server's answer replaces it.
        val price = arguments?.getInt("payment_price", 0) ?: 0
        // A missing or zero price leaves the layout's own text; a price of 499 shows as the
        // symbol_inr string followed by 499.
        if (price > 0) {
            priceText?.text = "${getString(R.string.symbol_inr)}$price"
        }
        continueText?.setOnClickListener { openApp() }
        // Waits three seconds before the request; if the view is destroyed first, onDestroyView
        // removes this callback.
        handler.postDelayed({ confirmOrder() }, 3000)
        logEvent("AppThanksPage")
        return rootView
    }

    /**
     * Sends the order id, plus the Play purchase fields when the payment came from Play billing,
     * and shows the receipt the server answers with.
     */
    private fun confirmOrder() {
        // Stops without a request when the fragment has lost its activity or is detached, as can
        // happen by the time the delayed call runs.
        val context = activity?.applicationContext ?: return
        if (!isAdded) return
        // With no connection only a toast is shown. Nothing retries, so no receipt appears.
        if (!NetworkUtils.isConnected(context)) {
            AppUtils.showToast(getString(R.string.no_internet), context)
            return
        }
        // Missing arguments fall back to an empty bundle, so each field is sent with its default:
        // an empty string or false.
        val args = arguments ?: Bundle()
        val request = JsonObject()
        request.addProperty("order_id", args.getString("payment_order_id", ""))
        val purchaseType = args.getString("payment_type", "")
        // A non-empty payment_type marks a Play purchase; only then are the purchase fields added
        // and purchase_sent_vikatan logged.
        if (!purchaseType.isNullOrEmpty()) {
            request.addProperty("purchase_type", purchaseType)
            request.addProperty("purchase_token", args.getString("purchase_token", ""))
            request.addProperty("product_id", args.getString("product_id", ""))
            request.addProperty("packageName", args.getString("packageName", ""))
            request.addProperty("purchaseTime", args.getString("purchaseTime", ""))
            request.addProperty("purchaseState", args.getString("purchaseState", ""))
            request.addProperty("quantity", args.getString("quantity", ""))
            request.addProperty("acknowledged", args.getBoolean("acknowledged", false))
            request.addProperty("developerPayload", args.getString("payload", ""))
            request.addProperty("inapp_orderid", args.getString("inapp_orderid", ""))
            request.addProperty("product_type", args.getString("product_type", ""))
            logEvent("purchase_sent_vikatan")
        }
        // Runs on the io scheduler and delivers on the main thread, as showReceipt touches views.
        // An error is handled as an empty reply, which gives the failure receipt. The subscription
        // is held in the base fragment's disposables.
        disposables.add(
            viewModel.getSubscriptionPlans(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> showReceipt(response) }, { showReceipt(JsonObject()) })
        )
    }

    private fun stopRipple() {
        rippleBackground?.stopRippleAnimation()
        rippleBackground?.visibility = View.GONE
    }

    private fun showReceipt(response: JsonObject) {
        // Swaps the waiting ripple for a 4.5-second pulse and reveals the main layout before
        // filling it.
        stopRipple()
        ripplePulseLayout?.startPulse()
        handler.postDelayed({ ripplePulseLayout?.stopPulse() }, 4500)
        mainLayout?.visibility = View.VISIBLE

        // Absent or null fields become empty text, so an empty reply blanks all five fields.
        nameText?.text = response.stringOrEmpty("name")
        paymentTypeText?.text = response.stringOrEmpty("bank")
        orderIdText?.text = response.stringOrEmpty("order_id")
        emailText?.text = response.stringOrEmpty("email")
        mobileText?.text = response.stringOrEmpty("mobile")

        val status = response.get("status")
        // Only a status reading "1" counts as success (a numeric 1 also reads as "1"). A "0", a
        // missing status or JSON null all give the failure receipt.
        val success = status != null && !status.isJsonNull && status.asString == "1"
        if (success) {
            navUrl = response.stringOrEmpty("navurl")
            val amount = response.stringOrEmpty("amount")
            // The server's amount replaces the price from the arguments only when it is non-empty.
            if (amount.isNotEmpty()) {
                priceText?.text = "${getString(R.string.symbol_inr)}$amount"
            }
        } else {
            // Failure hides the pulse, success block, continue text and quote, shows the fail
            // icon, description and contact fields, and sets the error_Payment status.
            ripplePulseLayout?.visibility = View.GONE
            failIcon?.visibility = View.VISIBLE
            statusText?.setText(R.string.error_Payment)
            failDescriptionText?.visibility = View.VISIBLE
            successLayout?.visibility = View.GONE
            continueText?.visibility = View.GONE
            quoteText?.visibility = View.GONE
            failMobileText?.visibility = View.VISIBLE
            failEmailText?.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the value at key as a string, or an empty string when the key is absent or holds
     * JSON null.
     */
    private fun JsonObject.stringOrEmpty(key: String): String {
        val value = get(key)
        return if (value == null || value.isJsonNull) "" else value.asString
    }

    /**
     * Opens the link the server sent with a successful order, or the main screen when there is none.
     */
    private fun openApp() {
        val host = activity ?: return
        val url = navUrl
        val intent = if (!url.isNullOrEmpty()) {
            // Restricting the view intent to this app's package keeps the link from going to other
            // apps.
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(host.packageName)
        } else {
            Intent(host, MainActivity::class.java)
        }
        // New-task plus clear-task starts a fresh task without the payment screens, and finish
        // also ends the host.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        host.finish()
    }

    /**
     * Each event name goes to both trackSimpleEvent and logFirebaseEvent, the latter with an empty
     * bundle.
     */
    private fun logEvent(event: String) {
        AnalyticsTracker.getInstance().trackSimpleEvent(event)
        AnalyticsTracker.getInstance().logFirebaseEvent(event, Bundle())
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
