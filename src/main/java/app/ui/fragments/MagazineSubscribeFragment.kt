/*
 * Shows a magazine's paywall offer and carries the user through buying it. The offer comes either
 * from paywall JSON passed in the fragment arguments or from a paywall request sent through
 * PaywallViewModel. A parsed SingleMagazineDetailModel fills one of two layouts: the
 * single-magazine cards through bindMagazineDetail, or, when it carries recommendedPacks, a
 * selectable plan list whose taps reach updateBuyPrice and store the order fields and price in
 * fragment state. Buying reads the stored Country preference: India opens PaymentOptionsSheet, and
 * any other non-empty value goes straight to Google-inapp. Both routes reach requestOrder, whose
 * status-1 reply either starts PaymentOptionActivity with the returned order ids or runs the Play
 * billing flow; a new purchase then moves on to PaymentSuccessFragment. onActivityCreated must
 * follow onCreateView, because it wires click listeners onto the views bound there and creates the
 * view models and the purchase listener that later steps use.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.subscribe.PaymentOptionActivity
import com.garvefen.vikatan.subscribe.SubscriptionHomeActivity
import com.garvefen.vikatan.subscribe.model.SubscriptionHomeResponse
import com.garvefen.vikatan.ui.main.activities.LoginActivity
import com.garvefen.vikatan.ui.main.activities.MagazineSubscribeActivity
import com.garvefen.vikatan.ui.main.models.PaywallResponseModel
import com.garvefen.vikatan.ui.main.models.SingleMagazineDetailModel
import com.wang.avi.AVLoadingIndicatorView
import com.webengage.sdk.android.WebEngage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.subscribe.AllMagazineSubscriptionsAdapter
import app.subscribe.SelectedIssuesAdapter
import core.Dispatcher
import app.state.RequestParams
import app.dialogs.PaymentOptionsSheet
import network.PingService
import app.subscribe.ui.PaymentSuccessFragment
import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.TrackingSource
import analytics.createVerticalLayoutManager
import analytics.encodeBase64
import utils.getAndroidId
import analytics.isNetworkAvailable
import analytics.trackEvent
import app.viewmodels.AccountViewModel
import app.viewmodels.PaywallViewModel
import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * The fragment is its own click listener, plan-selection callback and payment-sheet listener. Work
 * spans several asynchronous callbacks, so values chosen in one step (price, order fields, product
 * id, product type) are kept in the fields below and read again in later steps.
 */
class MagazineSubscribeFragment : BaseFragment(), View.OnClickListener, AllMagazineSubscriptionsAdapter.SelectionCallback, PaymentOptionsSheet.PaymentListener {

    /**
     * Holds the last parsed detail for the single-magazine layout. It is assigned only when the
     * response has no recommendedPacks.
     */
    private var magazineDetail: SingleMagazineDetailModel? = null
    private var storyId: String? = null
    /**
     * Raw JSON strings from the arguments. restoreFromArguments uses paywallRequest only when
     * paywallContent is null or empty.
     */
    private var paywallContent: String? = null
    private var paywallRequest: String? = null
    /**
     * Sent as navurl with an order only when it is non-empty.
     */
    private var navigationUrl: String? = null
    private var magazineId: String? = null
    /**
     * Both values come from the subs object: this one from subs.subsTitle and subscriptionDate
     * from subs.subsName. They are joined into the event string for the subscription tap.
     */
    var subscriptionName: String? = null
    var subscriptionDate: String? = null
    /**
     * Set from subs.subPrice whenever the single-magazine layout is bound.
     */
    var magazinePrice: Int? = null
    private lateinit var loginViewModel: AccountViewModel
    private lateinit var magazineDetailViewModel: PaywallViewModel
    /**
     * The prefered_payment object from the plans response. openPaymentOption adds it as JSON text
     * to the razorpay_preferred_payment extra, and only when it is non-null.
     */
    private var preferredPayment: JsonObject? = null
    /**
     * A blocking, non-cancelable spinner. requestOrder creates a new instance on every call. It is
     * dismissed on the VikPay hand-off, on a status-2 reply, on a request error, after the product
     * query returns, or when the billing service disconnects.
     */
    private var progressDialog: ProgressDialog? =null

    /**
     * Holds the plan list. showSubscriptionOffers sets its adapter, and taps come back through
     * onPositionSelected.
     */
    private var subscriptionRecycler: RecyclerView? = null

    private var featuresRecycler: RecyclerView? = null

    /**
     * Bound to the same view id as subscriptionButtonText. Its text shows the amount to pay, and
     * onDismissed makes it clickable again.
     */
    private var subscribeButton: TextView? = null

    private var offerTitleView: TextView? = null
    private var offerDescView: TextView? = null

    /**
     * Hidden when a zero-price plan is selected, and shown for any other price.
     */
    private var subscribeBtnLayout: CardView? = null

    /**
     * Play product of the selected plan. A null argument to updateBuyPrice leaves the earlier
     * value in place.
     */
    private var googleProductType: String? = ""
    private var googleProductId: String? = ""
    /**
     * Read from the sid argument and used only in the single-issue tap event.
     */
    private var issueId: String? = null
    /**
     * Read in onActivityCreated as getString(...).toString(), so a missing argument is stored as
     * the four-letter text null rather than as an empty string.
     */
    private var utmSource = ""
    private var utmMedium = ""
    private var utmCampaign = ""
    /**
     * Order fields of the selected plan. updateBuyPrice writes them only for a non-zero price, and
     * onPaymentModeSelected and onBuyClicked read them when an order is placed.
     */
    private var orderItems = ""
    private var orderTypeCode = ""
    private var orderMode = ""
    /**
     * Recommended packs from a response that carries them. showSubscriptionOffers, showFeatures
     * and onPositionSelected all read from it.
     */
    private var subscriptionHome: SubscriptionHomeResponse? = null
    /**
     * Price sent with an order. It keeps the last non-zero selection, while purchasePrice drops to
     * 0 when a zero-price plan is chosen.
     */
    private var issuePrice = 0
    /**
     * Passed to PaymentSuccessFragment as payment_price.
     */
    private var purchasePrice = 0

    /**
     * startBillingConnection builds a new client on each call. The connection is ended after a
     * cancelled or failed purchase result and in onDestroyView.
     */
    private var billingClient: BillingClient? = null
    /**
     * Assigned in onActivityCreated. startBillingConnection unwraps it with !!, so billing can
     * only start after that method has run.
     */
    private var purchaseListener: PurchasesUpdatedListener? = null
    /**
     * Either subs or inapp, set by launchPurchaseFlow and forwarded as product_type on success.
     */
    private var productType: String? = ""

    /**
     * Shown while content loads or an order is created. Every success and error path hides it
     * again, except a status-0 detail, which keeps it visible.
     */
    var progressBar: AVLoadingIndicatorView? = null
    private var mainContentView: ConstraintLayout? = null
    private var buySingleIssueCard: CardView? = null
    private var buyEntityIssueCard: CardView? = null
    private var buyNowButton: Button? = null

    private var subscriptionButtonText: TextView? = null

    /**
     * Made visible only for responses that carry recommendedPacks.
     */
    var magazineContainer: ConstraintLayout? = null
    /**
     * Anchor for Snackbars. It is unwrapped with !!, so it must be bound before any error message
     * is shown.
     */
    var layoutContainer: ConstraintLayout? = null
    private var frequencyText: TextView? = null
    private var singleIssueContainer: CardView? = null
    private var magazineTitleText: TextView? = null
    private var descriptionText: TextView? = null
    private var coverImage: SimpleDraweeView? = null
    private var descriptionDivider: View? = null
    private var entityContainer: CardView? = null
    private var entityText: TextView? = null
    private var subscribeMagazineContainer: CardView? = null
    private var recentCoverImage1: SimpleDraweeView? = null
    private var recentCoverImage2: SimpleDraweeView? = null
    private var recentCoverImage3: SimpleDraweeView? = null
    private var recentCoverImage4: SimpleDraweeView? = null
    private var recentCoverImage5: SimpleDraweeView? = null
    private var singleIssueDateView: TextView? = null
    private var singleIssuePriceView: TextView? = null
    /**
     * Called from populateFaq with the prefered_payment object. Passing null clears it, and then
     * no preferred-payment extra is sent.
     */
    fun setMagazinePaywall(jsonObject: JsonObject?) {
        preferredPayment = jsonObject
    }

    /**
     * Fills the plan-list layout from subscriptionHome. The offer title and description are set
     * only when specialOffers is present, and a blank description hides its view.
     * allMagSubscription is unwrapped with !!, and showFeatures needs specialOffers.features, so a
     * pack response without either throws here.
     */
    private fun showSubscriptionOffers() {

        if (subscriptionHome?.specialOffers != null) {

            offerTitleView?.setText(subscriptionHome?.specialOffers?.title)

            if (subscriptionHome?.specialOffers?.description.isNullOrBlank()) {
                offerDescView?.visibility = View.GONE
            } else {
                offerDescView?.setText(subscriptionHome?.specialOffers?.description)
            }

        }

        // The fragment is passed as the SelectionCallback, so taps on a plan return through
        // onPositionSelected.
        val allMagazineSubscriptionsAdapter = AllMagazineSubscriptionsAdapter(
            subscriptionHome?.allMagSubscription!!,
            this,
            0,
            ""
        )
        subscriptionRecycler?.adapter = allMagazineSubscriptionsAdapter
        allMagazineSubscriptionsAdapter.notifyDataSetChanged()

        showFeatures()

    }

    /**
     * Converts the price text back to Int. Both callers pass issuePrice.toString(), so the value
     * makes the round trip unchanged; for example, 149 becomes "149" and then 149 again.
     */
    private fun placeOrder(
        orderItems: String?,
        price: String?,
        orderTypeCode: String,
        orderMode: String?,
        payMode: String
    ) {
        requestOrder(orderItems!!, price!!.toInt(), orderTypeCode, orderMode, payMode)
    }

    /**
     * Builds a paywall query from the request JSON (its result, segments, auth.loggedIn and
     * abGroup) and the stored ev_sid and ev_did preferences, then fetches it. The response content
     * is parsed as SingleMagazineDetailModel and routed the same way restoreFromArguments routes
     * paywall_content.
     */
    private fun loadPaywallContent(data: JsonObject?) {
        var vikatanSubscriptionType = ""
        // The ev_ss preference is sent only for a logged-in user; otherwise the subscription type
        // goes out as an empty string.
        if (GarveFen.instance.isUserLoggedIn) {
            vikatanSubscriptionType = AppUtils.getStringPref(requireContext(), "ev_ss")

        }

        val vikatanSubId = AppUtils.getStringPref(requireContext(), "ev_sid")
        val vikatanAccountId = AppUtils.getStringPref(requireContext(), "ev_did")

        val displayOn = data?.get("result")?.asString
        val segments = data?.getAsJsonArray("segments")
        val auth = data?.getAsJsonObject("auth")

        // A request without an auth object counts as logged out.
        val loggedIn = if (auth != null) auth.get("loggedIn").asBoolean else false

        data?.get("result")?.asString.equals("ALLOW_ACCESS")

        // count and total are always sent as 0.
        val params = JsonObject()
        params.addProperty("count", 0)
        params.addProperty("total", 0)
        // displayOn is added only for a non-empty result; for example, a result of ALLOW_ACCESS is
        // sent as displayOn ALLOW_ACCESS.
        if (!displayOn.isNullOrEmpty()) {
            params.addProperty("displayOn", data?.get("result")?.asString)
        }
        params.add("segments", segments)
        params.addProperty("groupName", "AndroidAPP")
        params.addProperty("loggedIn", loggedIn)
        params.addProperty("brand", "vikatan")

        // The A/B group name and value are copied unchanged when abGroup is present.
        val abGroupObject = data?.getAsJsonObject("abGroup")
        if (abGroupObject != null) {
            params.add("abGroupName", abGroupObject.asJsonObject.get("name"))
            params.add("abGroupValue", abGroupObject.asJsonObject.get("value"))
        }

        // The fetch runs on the io scheduler and its result is handled on the main thread. The
        // subscription is kept in the inherited disposables.
        disposables.add(
            magazineDetailViewModel.getPaywall(
                vikatanSubId,
                vikatanAccountId,
                vikatanSubscriptionType,
                params
            )
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response: PaywallResponseModel? ->
                    try {
                        val gson = Gson()
                        // The response content is itself a JSON string, so it is parsed a second
                        // time into the detail model.
                        val singleMagazineDetailResponse: SingleMagazineDetailModel? = gson.fromJson(response?.content, object: TypeToken<SingleMagazineDetailModel>(){}.type)

                        if (singleMagazineDetailResponse != null) {
                            // When recommendedPacks is null, the single-magazine cards are bound;
                            // otherwise the plan list is shown.
                            if (singleMagazineDetailResponse.recommendedPacks == null) {

                                bindMagazineDetail(singleMagazineDetailResponse)
                                subscriptionName = singleMagazineDetailResponse.subs?.subsTitle
                                subscriptionDate = singleMagazineDetailResponse.subs?.subsName
                                magazinePrice = singleMagazineDetailResponse.subs?.subPrice
                                magazineDetail = singleMagazineDetailResponse

                                progressBar?.visibility = View.GONE

                            } else {
                                magazineContainer?.visibility = View.VISIBLE
                                subscriptionHome = singleMagazineDetailResponse.recommendedPacks
                                showSubscriptionOffers()
                                progressBar?.visibility = View.GONE
                            }
                        }
                    } catch (e: NullPointerException) {
                        logdExt("error from  evolok Event Api info === $e")
                        progressBar?.visibility = View.GONE
                    } catch(e: Exception) {
                        logdExt("error from  evolok Event Api info === $e")
                        progressBar?.visibility = View.GONE
                    }
                }, { throwable ->
                    logdExt("error from  evolok Event Api info === $throwable")
                    progressBar?.visibility = View.GONE
                    logdExt("error for singleMagazineDetailResponse is ==== $throwable")
                    // A network failure shows an indefinite Snackbar, which stays on screen until
                    // it is dismissed.
                    Snackbar.make(
                        layoutContainer!!,
                        resources.getString(R.string.request_failed_msg),
                        Snackbar.LENGTH_INDEFINITE
                    ).show()
                })!!
        )
    }


    /**
     * subid is used as the price. For example, subid 199 gives button text of pay, two spaces, the
     * rupee symbol and 199; sets issuePrice and purchasePrice to 199; stores the order fields; and
     * shows the button. subid 0 sets purchasePrice to 0 and hides the button, but leaves
     * issuePrice and the order fields as they were. In both cases a non-null product id or type
     * replaces the stored one.
     */
    private fun updateBuyPrice(
        subid: Int,
        orderItems: String,
        orderTypeCode: String,
        recurring: Boolean,
        orderMode: String,
        googleProductId: String?,
        googleProductType: String?
    ) {
        if (subid == 0) {
            subscribeButton?.text = resources.getString(R.string.pay).toString()
            purchasePrice = 0
            subscribeBtnLayout?.visibility = View.GONE
            if (googleProductId != null) {
                this.googleProductId = googleProductId
            }
            if (googleProductType != null) {
                this.googleProductType = googleProductType
            }
        } else {
            this.issuePrice = subid
            subscribeButton?.text =
                resources.getString(R.string.pay) + "  " + resources.getString(R.string.symbol_inr) + subid
            purchasePrice = subid
            this.orderItems = orderItems
            this.orderTypeCode = orderTypeCode
            this.orderMode = orderMode
            subscribeBtnLayout?.visibility = View.VISIBLE
            if (googleProductId != null) {
                this.googleProductId = googleProductId
            }
            if (googleProductType != null) {
                this.googleProductType = googleProductType
            }
        }
    }

    /**
     * Creates the order on the server, and only when a network is available. The user id from
     * RequestParams.userDetail is Base64-encoded without line wraps and unwrapped with !!, so the
     * user must be logged in; handleClick checks this before any buy path.
     */
    private fun requestOrder(
        orderItems: String,
        price: Int,
        orderTypeCode: String,
        orderMode: String?,
        payMode: String
    ) {
        if (isNetworkAvailable(requireActivity())) {
            progressDialog = ProgressDialog(context)

            progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog?.setMessage("Please wait ...")
            progressDialog?.setCancelable(false)
            progressDialog?.show()

            progressBar?.visibility = View.VISIBLE
            val requestParams = JsonObject()
            requestParams.addProperty("order_type", orderMode)
            requestParams.addProperty(
                "user_id",
                Base64.encodeToString(
                    RequestParams.userDetail.userId!!.toByteArray(),
                    Base64.NO_WRAP
                )
            )
            requestParams.addProperty("order_items", orderItems)
            requestParams.addProperty(
                "platform",
                RequestParams.installationDetails?.platform
            )
            requestParams.addProperty("version", "5.6.4.3")
            requestParams.addProperty("coupon", "")
            requestParams.addProperty("mode", "live")
            requestParams.addProperty("utm_source", utmSource)
            requestParams.addProperty("utm_medium", utmMedium)
            requestParams.addProperty("utm_campaign", utmCampaign)
            requestParams.addProperty("aid", storyId)
            // payment_mode is added only for Google-inapp; a VikPay order is sent without it.
            if (payMode.isNotEmpty() && payMode == "Google-inapp") {
                requestParams.addProperty("payment_mode", "Google-inapp")
            }

            if (navigationUrl.isNullOrEmpty().not()) {
                requestParams.addProperty("navurl", navigationUrl)
            }

            // The order is created through AccountViewModel.updateProfile. The reply is handled on
            // the main thread, and the subscription goes into disposables.
            disposables.add(
                loginViewModel.updateProfile(requestParams)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: JsonObject ->
                        progressBar?.visibility = View.GONE
                        // Only status 1 (order created) and status 2 (message for the user) have
                        // branches.
                        when (response["status"].asInt) {
                            1 -> {
                                val raz_orderId =
                                    response.get("razorpay_order_id").asString
                                MagazineSubscribeActivity.paymentOrderId = response.get("order_id").asString
                                val CustomerId = response.get("customer_id").asString
                                var authId = response.get("auth_id").asString

                                // The payment key is derived by decoding the Base64 auth_id as
                                // UTF-8 text and trimming trailing whitespace. It reaches
                                // PaymentOptionActivity as razorpay_key.
                                val key = String(
                                    Base64.decode(
                                        authId,
                                        Base64.DEFAULT
                                    ),
                                    StandardCharsets.UTF_8
                                ).trimEnd()

                                // razor_sub_id is optional; when it is absent, an empty string is
                                // passed on.
                                var razorPaySubId = ""
                                if (response.get("razor_sub_id") != null) {
                                    razorPaySubId = response.get("razor_sub_id").asString

                                }

                                // VikPay hands off to PaymentOptionActivity and dismisses the
                                // spinner here. Any other mode connects to Play billing, and the
                                // spinner stays up until the product query returns.
                                if (payMode == "VikPay") {
                                    progressDialog?.dismiss()
                                    openPaymentOption(
                                        key,
                                        MagazineSubscribeActivity.paymentOrderId,
                                        raz_orderId,
                                        CustomerId,
                                        price,
                                        orderItems,
                                        orderTypeCode,
                                        razorPaySubId
                                    )

                                } else {
                                    startBillingConnection()
                                }
                            }
                            // Status 2 carries a message that is shown in a dialog the user must
                            // close with OK.
                            2 -> {
                                progressDialog?.dismiss()
                                val responseMsg = response["msg"].toString()
                                showDialog(responseMsg)
                            }
                        }
                    }) { throwable: Throwable? ->
                        progressDialog?.dismiss()
                        progressBar?.visibility = View.GONE
                        logdExt("error")
                    }
            )
        }
    }

    /**
     * Runs only when online and logged in. It requests the subscription plans and stores their
     * prefered_payment object through setMagazinePaywall, so a later VikPay hand-off can forward
     * it. Errors are only logged.
     */
    private fun populateFaq() {
        if (isNetworkAvailable(requireActivity()) && GarveFen.instance.isUserLoggedIn) {
            val params = JsonObject()
            params.addProperty("user_id", encodeBase64(RequestParams.userDetail.userId!!))
            disposables.add(
                loginViewModel.getSubscriptionPlans(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { responseList: JsonObject ->
                            setMagazinePaywall(responseList.get("prefered_payment").asJsonObject)
                        }
                    ) { throwable: Throwable? -> logdExt("error") }
            )
        }
    }

    /**
     * Maps the stored product type for Play billing: SUBS becomes subs, and anything else,
     * including an empty string, becomes inapp. It then queries that product id with surrounding
     * whitespace trimmed.
     */
    private fun launchPurchaseFlow() {
        productType = if (googleProductType == "SUBS") {
            "subs"
        } else {
            "inapp"
        }

        logdExt("productType : $productType")
        logdExt("product :$googleProductId")
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(googleProductId!!.toString().trim())
                            .setProductType(productType)
                            .build()
                    )
                )
                .build()
        // An empty result shows a toast. Otherwise the first product found is launched, and the
        // spinner is closed either way.
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult,
                                                                             productDetailsList ->
            if (productDetailsList.size == 0) {
                progressDialog?.dismiss()
                AppUtils.showToast("Product not available", requireContext())
            } else {
                val productDetails = productDetailsList[0]
                launchBillingPurchase(productDetails)
                progressDialog?.dismiss()
            }
        }

        // Runs straight after the query is started, before its result arrives.
        progressBar?.visibility = View.GONE
    }

    /**
     * Builds a fresh client bound to purchaseListener and connects. The product query starts only
     * when setup returns OK; other setup codes lead to no further step.
     */
    private fun startBillingConnection() {
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(purchaseListener!!)
            .enablePendingPurchases()
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    launchPurchaseFlow()
                }
            }

            // A lost service connection only dismisses the spinner; no reconnect is tried.
            override fun onBillingServiceDisconnected() {
                progressDialog?.dismiss()
            }
        })
    }

    /**
     * Records the pay-now analytics event and then starts PaymentOptionActivity.
     * orderResponseAuthId is the key decoded in requestOrder, paymentOrderId is the app's order
     * id, and orderId is the razorpay_order_id from the reply.
     */
    private fun openPaymentOption(
        orderResponseAuthId: String,
        paymentOrderId: String,
        orderId: String,
        customerId: String,
        price: Int,
        orderItems: String,
        orderTypeCode: String,
        razorPaySubId: String?
    ) {
        trackPayNowEvent("PG PayNow", orderItems, price, orderTypeCode, paymentOrderId)
        val intent = Intent(requireActivity(), PaymentOptionActivity::class.java).apply {
            putExtra("final_amount", price)
            putExtra("final_product_list", orderItems)
            putExtra("final_subscription_list", orderTypeCode)
            putExtra("order_id", paymentOrderId)
            putExtra("razorpay_key", orderResponseAuthId)
            putExtra("razorpay_order_id", orderId)
            putExtra("razorpay_customer_id", customerId)
            putExtra("razorpay_recurring_sub_id", razorPaySubId)
            putExtra("google_product_id", googleProductId)
            putExtra("google_product_type", googleProductType)
            preferredPayment?.let {
                putExtra(
                    "razorpay_preferred_payment",
                    Gson().toJson(it)
                )
            }
        }
        startActivity(intent)
    }

    /**
     * magazine_id is added only when it is non-empty, so the buy-now path, which passes an empty
     * string, opens the home screen without it.
     */
    private fun openSubscriptionHome(magazineId: String?) {
        val intent = Intent(requireActivity(), SubscriptionHomeActivity::class.java)
        if (magazineId.isNullOrEmpty().not()) {
            intent.putExtra("magazine_id", magazineId)
        }
        intent.putExtra("utm_source", utmSource)
        intent.putExtra("utm_medium", utmMedium)
        activity?.startActivity(intent)
    }

    /**
     * Passes the purchase to PaymentSuccessFragment through arguments. product_id is the first
     * product of the purchase. payment_type is always inapp, while product_type carries subs or
     * inapp from launchPurchaseFlow. The fragment swap goes through the host callback with the
     * slide_up animation.
     */
    private fun onPurchaseSuccess(purchase: Purchase) {
        Gson().toJson(purchase)
        val paymentsuccessfragment = PaymentSuccessFragment()
        var args = Bundle()
        args.putString("payment_from", "storepage")
        args.putInt("payment_price", purchasePrice)
        args.putString("payment_order_id", MagazineSubscribeActivity.paymentOrderId)
        args.putString("payment_user_name", RequestParams.userDetail.userName)
        args.putString("payment_type", "inapp")
        args.putString("purchase_token", purchase.purchaseToken)
        args.putString("product_id", purchase.products[0])
        args.putString("inapp_orderid", purchase.orderId)
        args.putString("packageName", purchase.packageName)
        args.putString("purchaseTime", purchase.purchaseTime.toString())
        args.putString("purchaseState", purchase.purchaseState.toString())
        args.putString("quantity", purchase.quantity.toString())
        args.putBoolean("acknowledged", purchase.isAcknowledged)
        args.putString("payload", purchase.developerPayload)
        args.putString("product_type", productType)

        paymentsuccessfragment.arguments = args
        callback?.replaceFragment(
            paymentsuccessfragment,
            paymentsuccessfragment.getScreenName(),
            "slide_up"
        )

    }

    /**
     * The payment sheet reports the chosen mode here, and the order is placed with the stored plan
     * fields.
     */
    override fun onPaymentModeSelected(paymode: String) {
        placeOrder(orderItems, issuePrice.toString(), orderTypeCode, orderMode, paymode)
    }

    /**
     * Reads the tapped plan from subscriptionHome. subid, orderItems, orderTypeCode and orderMode
     * are unwrapped with !!, so every plan must carry them, while the Play product id and type may
     * be null.
     */
    override fun onPositionSelected(position: Int) {
        updateBuyPrice(
            subscriptionHome?.allMagSubscription?.get(position)?.subid!!,
            subscriptionHome?.allMagSubscription?.get(position)?.orderItems!!,
            subscriptionHome?.allMagSubscription?.get(position)?.orderTypeCode!!,
             false,
            subscriptionHome?.allMagSubscription?.get(position)?.orderMode!!,
            subscriptionHome?.allMagSubscription?.get(position)?.googleProductId,
            subscriptionHome?.allMagSubscription?.get(position)?.googleProductType
        )
    }

    /**
     * Only a PURCHASED, not-yet-acknowledged purchase goes on to the success screen; an already
     * acknowledged one is passed over without notice. PENDING and any other state show a toast.
     */
    private fun handlePurchaseState(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                onPurchaseSuccess(purchase)
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            AppUtils.showToast("Purchase pending", requireContext())
        } else {
            AppUtils.showToast("Purchase state unspecified ", requireContext())
        }
    }

    /**
     * An OK result with a purchase list handles each purchase in turn. A user cancel, any other
     * code, and an OK result with a null list show the debug message when it is non-empty and end
     * the billing connection.
     */
    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        logeExt("purchaseupdatelistner")

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            logeExt("purchaseupdatelistner : ${billingResult.responseCode}")
            for (purchase in purchases) {
                handlePurchaseState(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            logeExt("purchaseupdatelistner : ${billingResult.responseCode} : USER_CANCELED")
            if (billingResult.debugMessage.length > 0) {
                showDialog(billingResult.debugMessage)
            }
            billingClient?.endConnection()
        } else {
            logeExt("purchaseupdatelistner : ${billingResult.responseCode} : other error code")
            if (billingResult.debugMessage.length > 0) {
                showDialog(billingResult.debugMessage)
            }
            billingClient?.endConnection()
        }
    }

    /**
     * Chooses the payment route from the stored Country preference. India opens the payment
     * options sheet, any other value orders directly as Google-inapp, and an empty or missing
     * value does nothing.
     */
    private fun onBuyClicked() {
        val sharedPrefs = AppUtils.getStringPref(requireContext(), "Country")
        if (!sharedPrefs.isNullOrEmpty()) {
            if (sharedPrefs == "India") {
                val paymentSheet = PaymentOptionsSheet()
                paymentSheet.setListener(this)
                paymentSheet.show(childFragmentManager, paymentSheet.tag)
            } else {
                placeOrder(
                    orderItems,
                    issuePrice.toString(),
                    orderTypeCode,
                    orderMode,
                    "Google-inapp"
                )
            }
        }
    }

    /**
     * Wraps the one queried product in flow parameters and launches the Play purchase screen on
     * the host activity.
     */
    private fun launchBillingPurchase(productDetails: ProductDetails) {
        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken("")
                    .build()
            )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        billingClient?.launchBillingFlow(requireActivity(), billingFlowParams)
    }

    override fun onClick(view: View?) {
        // Debounced; the click is handled on the dispatcher's default delay
        Dispatcher.schedule({ handleClick(view) })
    }

    /**
     * A logged-out user is sent to LoginActivity instead. Because the activity starts it for a
     * result with request code 1001, the result goes to the activity, not to this fragment.
     */
    private fun handleClick(view: View?) {

        if (GarveFen.instance.isUserLoggedIn) {
            when (view?.id) {

                R.id.magazine_subscribe_fragment_btn_buy_single_issue -> {
                    // Send Click Event to Webengage
                    val eventObjectSingleIssue = "SingleIssue-" + magazineId + "-" + issueId + "-[" + RequestParams.userDetail.userId + "]-" + getAndroidId(view!!.context)
                    val params = Bundle()
                    params.putString("action", "TappedBuySingleIssue")
                    params.putString("utm_source", utmSource)
                    params.putString("utm_medium", utmMedium)
                    params.putString("utm_campaign", utmCampaign)
                    trackEvent(view.context, TrackingSource.EVENT, "[Subcribe] ", params, eventObjectSingleIssue)

                    // Fire Click Event to Firebase
                    params.putString("Magazine_Id", magazineId)
                    params.putString("Issue_Id", issueId)
                    AnalyticsTracker.getInstance().logFirebaseEvent("TappedBuySingleIssue", params)
                    // Open the Magazine Payment
                    onBuyClicked()
                }

                R.id.magazine_subscribe_fragment_btn_buy_entity_issue -> {
                    // Send Click Event to Webengage
                    val eventObjectBuyEntity = subscriptionDate + "-" + subscriptionName + "-[" + RequestParams.userDetail.userId + "]-" + getAndroidId(view!!.context)
                    val params = Bundle()
                    params.putString("action", "TappedBuySubscription")
                    params.putString("utm_source", utmSource)
                    params.putString("utm_medium", utmMedium)
                    params.putString("utm_campaign", utmCampaign)
                    trackEvent(view.context, TrackingSource.EVENT, "[Subcribe] ", params, eventObjectBuyEntity)

                    // Fire Click Event to Firebase
                    params.putString("Magazine_Id", magazineId)
                    params.putString("Issue_Id", issueId)
                    AnalyticsTracker.getInstance().logFirebaseEvent("TappedBuySubscription", params)
                    // Open the Magazine Payment
                    openSubscriptionHome(magazineId!!)
                }

                // Opens the subscription home without a magazine id.
                R.id.magazine_subscribe_fragment_btn_buy_now -> {
                    // Open the Magazines
                    openSubscriptionHome("")
                }

                // The plan-list pay button follows the same payment route as the single-issue
                // card.
                R.id.single_magazine_subscription_btn -> {
                    onBuyClicked()
                }
            }
        } else {
            val intent = Intent(activity, LoginActivity::class.java)
            requireActivity().startActivityForResult(intent, 1001)
        }
    }

    /**
     * Sends one of two event shapes. openPaymentOption always passes PG PayNow, which selects the
     * detailed order payload; any other funnel name sends only the utm fields. Exceptions from
     * either analytics library are swallowed, so the ping event is still sent afterwards.
     */
    private fun trackPayNowEvent(
        funnel: String,
        orderItems: String,
        price: Int,
        orderTypeCode: String,
        orderID: String
    ) {
        try {
            val analytics = WebEngage.get().analytics()
            val pageEvent: MutableMap<String, Any> = HashMap()
            val params = Bundle()

            if (funnel != "PG PayNow") {
                pageEvent["utm_source"] = utmSource
                pageEvent["utm_medium"] = utmMedium
                pageEvent["utm_campaign"] = utmCampaign
                params.putString("utm_source", utmSource)
                params.putString("utm_medium", utmMedium)
                params.putString("utm_campaign", utmCampaign)
                AnalyticsTracker.getInstance().logFirebaseEvent(funnel, params)
                analytics.track(funnel, pageEvent)
            } else {
                try {
                    pageEvent["ProductCategory"] = orderTypeCode
                    pageEvent["Product"] = orderTypeCode
                    pageEvent["SubID"] = orderItems
                    pageEvent["Amount"] = price
                    pageEvent["ActualPrice"] = price
                    // OrderID reads the shared paymentOrderId that requestOrder stored, while
                    // Order_type receives the orderID argument.
                    pageEvent["OrderID"] = MagazineSubscribeActivity.paymentOrderId
                    pageEvent["CouponCode"] = ""
                    pageEvent["Order_type"] = orderID
                    pageEvent["utm_source"] = utmSource
                    pageEvent["utm_medium"] = utmMedium
                    pageEvent["utm_campaign_name"] = utmCampaign
                    params.putString("ProductCategory", orderTypeCode)
                    params.putString("Product", orderTypeCode)
                    params.putString("SubID", orderItems)
                    params.putString("Amount", price.toString())
                    params.putString("ActualPrice", price.toString())
                    params.putString("OrderID", MagazineSubscribeActivity.paymentOrderId)
                    params.putString("CouponCode", "")
                    params.putString("Order_type", orderID)
                    params.putString("utm_source", utmSource)
                    params.putString("utm_medium", utmMedium)
                    params.putString("utm_campaign_name", utmCampaign)
                    // The Firebase event is always logged, while the WebEngage event is tracked
                    // only when WebEngage reports that it is engaged.
                    AnalyticsTracker.getInstance()
                        .logFirebaseEvent("AppPG-PayNow", params)
                    val webEngage = WebEngage.isEngaged()
                    if (webEngage) {
                        analytics.track(funnel, pageEvent)
                    }
                } catch (exe: Exception) {
                }
            }
        } catch (e: Exception) {
        }
        sendPingEvent(funnel, orderItems, price, orderTypeCode, orderID)
    }

    /**
     * Shows the feature list of the special offer. features is unwrapped with !!, so specialOffers
     * and its features must be present.
     */
    private fun showFeatures() {
        featuresRecycler?.visibility = View.VISIBLE
        val selectedIssuesAdapter = SelectedIssuesAdapter()
        featuresRecycler?.adapter = selectedIssuesAdapter
        selectedIssuesAdapter.setItems(subscriptionHome?.specialOffers?.features!!)
        selectedIssuesAdapter.notifyDataSetChanged()
    }


    /**
     * A status of 0 hides the content, keeps the spinner spinning and shows an indefinite oops
     * Snackbar. Any other status fills the cards. desc must be non-null there, because a null desc
     * makes hasDesc null and the !! throws.
     */
    @SuppressLint("SetTextI18n")
    private fun bindMagazineDetail(singleMagazineDetailResponse: SingleMagazineDetailModel?) {
        magazineId = singleMagazineDetailResponse?.magazineId
        val magazineTitle = singleMagazineDetailResponse?.mag
        val magazineFrequency = singleMagazineDetailResponse?.frequency
        val desc = singleMagazineDetailResponse?.desc

        if (singleMagazineDetailResponse?.status.equals("0")) {
            mainContentView?.visibility = View.GONE
            progressBar?.visibility = View.VISIBLE
            Snackbar.make(layoutContainer!!, resources.getString(R.string.oops), Snackbar.LENGTH_INDEFINITE)
                .show()
        } else {
            progressBar?.visibility = View.GONE
            mainContentView?.visibility = View.VISIBLE
            frequencyText?.text = magazineFrequency?.trim()
            magazineTitleText?.text = magazineTitle?.trim()
            val hasDesc = desc?.trim()?.isNotEmpty()
            if (hasDesc!!) {
                descriptionText?.text = desc?.trim()
                descriptionText?.visibility = View.VISIBLE
                descriptionDivider?.visibility = View.VISIBLE
            } else {
                descriptionText?.visibility = View.GONE
                descriptionDivider?.visibility = View.GONE
            }

            // The single-issue card is shown only when issues is present; its price reads as the
            // rupee symbol followed by subprice.
            singleMagazineDetailResponse?.issues?.let { items ->
                val coverImageUrl = items.wrapperUrl
                val primaryDate = items.issDate
                val subPrice = items.subprice
                singleIssueContainer?.visibility = View.VISIBLE
                coverImage?.setImageURI(coverImageUrl)
                singleIssueDateView?.text = primaryDate
                singleIssuePriceView?.text = resources.getString(R.string.symbol_inr) + subPrice
            } ?: run {
                singleIssueContainer?.visibility = View.GONE
            }

            // The subscription card is hidden for a subPrice of 0 and shown for any other value,
            // including a null subPrice, because null is not equal to 0.
            singleMagazineDetailResponse?.subs?.let { item ->
                val subscriptionName = item.subsName
                val subPrice = singleMagazineDetailResponse.subs?.subPrice

                if (subPrice == 0) {
                    entityContainer?.visibility = View.GONE
                } else {
                    entityContainer?.visibility = View.VISIBLE
                }
                entityText?.text = subscriptionName
            } ?: run {
                entityContainer?.visibility = View.GONE
            }

            // Loads up to five recent covers into fixed image slots when magazineWrapper is
            // present.
            if (singleMagazineDetailResponse?.magazineWrapper != null) {
                val items = singleMagazineDetailResponse?.magazineWrapper
                val wrapper1Url = items?.wrapper1
                val wrapper2Url = items?.wrapper2
                val wrapper3Url = items?.wrapper3
                val wrapper4Url = items?.wrapper4
                val wrapper5Url = items?.wrapper5
                subscribeMagazineContainer?.visibility = View.VISIBLE
                recentCoverImage1?.setImageURI(wrapper1Url)
                recentCoverImage2?.setImageURI(wrapper2Url)
                recentCoverImage3?.setImageURI(wrapper3Url)
                recentCoverImage4?.setImageURI(wrapper4Url)
                recentCoverImage5?.setImageURI(wrapper5Url)
            } else {
                subscribeMagazineContainer?.visibility = View.GONE
            }
        }
    }

    /**
     * Shows a message dialog that cannot be cancelled and has only an OK button.
     */
    private fun showDialog(s: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Hi")
        builder.setCancelable(false)
        builder.setMessage(s)
        builder.setNegativeButton(android.R.string.ok, null)
        builder.setIcon(R.mipmap.ic_launcher_round)
        builder.show()
    }

    /**
     * Reads every argument first, because restoreFromArguments and the order request depend on the
     * stored ids, utm values, story id and navigation URL.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        magazineId = arguments?.getString("mid")
        issueId = arguments?.getString("sid")
        utmSource = arguments?.getString("utm_source").toString()
        utmMedium = arguments?.getString("utm_medium").toString()
        utmCampaign = arguments?.getString("utm_campaign").toString()
        storyId = arguments?.getString("story_id")
        paywallContent = arguments?.getString("paywall_content")
        paywallRequest = arguments?.getString("paywall_request")
        navigationUrl = arguments?.getString("navigationurl")

        // AccountViewModel comes from the fragment's ViewModelProvider, while PaywallViewModel is
        // created directly, so only the first is kept in the fragment's ViewModelStore.
        loginViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        magazineDetailViewModel =
            PaywallViewModel()

        progressBar?.visibility = View.VISIBLE
        mainContentView?.visibility = View.GONE

        // Must run after both view models exist, since the paywall_request path calls
        // magazineDetailViewModel at once.
        restoreFromArguments()

        buySingleIssueCard?.setOnClickListener(this)
        buyEntityIssueCard?.setOnClickListener(this)
        buyNowButton?.setOnClickListener(this)
        subscriptionButtonText?.setOnClickListener(this)

        populateFaq()
        // Billing only starts after an order reply, so setting the listener here, after the click
        // wiring, still comes before any use of it.
        purchaseListener =
            PurchasesUpdatedListener { billingResult, purchases -> onPurchasesUpdated(billingResult, purchases) }
    }

    /**
     * paywall_content is bound directly without a network call. When it is empty, a non-empty
     * paywall_request is parsed into a JsonObject and fetched instead; with neither, the spinner
     * stays visible and the content stays hidden.
     */
    private fun restoreFromArguments() {
        if (!paywallContent.isNullOrEmpty()) {
            var singleMagazineDetailResponse: SingleMagazineDetailModel? = Gson().fromJson(paywallContent, object: TypeToken<SingleMagazineDetailModel>(){}.type)
            singleMagazineDetailResponse?.let {
                if (it.recommendedPacks == null) {
                    bindMagazineDetail(it)
                    subscriptionName = it.subs?.subsTitle
                    subscriptionDate = it.subs?.subsName
                    magazinePrice = it.subs?.subPrice

                    magazineDetail = it

                    progressBar?.visibility = View.GONE

                } else {
                    magazineContainer?.visibility = View.VISIBLE
                    subscriptionHome = it.recommendedPacks
                    showSubscriptionOffers()
                    progressBar?.visibility = View.GONE
                }
            }
        } else if (!paywallRequest.isNullOrEmpty()) {
            // paywall_request is parsed into a JsonObject before the fetch.
            loadPaywallContent(Gson().fromJson(paywallRequest, object: TypeToken<JsonObject>(){}.type))
        }

    }

    /**
     * Inflates the layout and binds every view reference. subscribeButton and
     * subscriptionButtonText resolve to the same view id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.magazine_subscribe_fragment, container, false)

        subscriptionRecycler = view.findViewById(R.id.single_magazine_subscription_rv)

        progressBar = view.findViewById(R.id.magazine_subscribe_fragment_progress_bar)
        mainContentView = view.findViewById(R.id.magazine_subscribe_fragment_cl_main_container)
        buySingleIssueCard = view.findViewById(R.id.magazine_subscribe_fragment_btn_buy_single_issue)
        buyEntityIssueCard = view.findViewById(R.id.magazine_subscribe_fragment_btn_buy_entity_issue)
        buyNowButton = view.findViewById(R.id.magazine_subscribe_fragment_btn_buy_now)
        subscriptionButtonText = view.findViewById(R.id.single_magazine_subscription_btn)

        magazineContainer = view.findViewById(R.id.magazine_main_container)
        layoutContainer = view.findViewById(R.id.magazine_subscribe_fragment_ll_main_container)
        frequencyText = view.findViewById(R.id.magazine_subscribe_fragment_tv_magazine_frequency)
        singleIssueContainer = view.findViewById(R.id.magazine_subscribe_fragment_cv_single_issue_container)
        descriptionText = view.findViewById(R.id.magazine_subscribe_fragment_tv_magazine_description)
        coverImage = view.findViewById(R.id.magazine_subscribe_fragment_iv_cover_image)
        descriptionDivider = view.findViewById(R.id.magazine_subscribe_fragment_v_magazine_description)
        entityContainer = view.findViewById(R.id.magazine_subscribe_fragment_cv_entity_container)
        entityText = view.findViewById(R.id.magazine_subscribe_fragment_tv_entity_text)
        subscribeMagazineContainer = view.findViewById(R.id.magazine_subscribe_fragment_cv_subscribe_magazine_container)
        recentCoverImage1 = view.findViewById(R.id.magazine_subscribe_fragment_iv_recent_cover_image_1)
        recentCoverImage2 = view.findViewById(R.id.magazine_subscribe_fragment_iv_recent_cover_image_2)
        recentCoverImage3 = view.findViewById(R.id.magazine_subscribe_fragment_iv_recent_cover_image_3)
        recentCoverImage4 = view.findViewById(R.id.magazine_subscribe_fragment_iv_recent_cover_image_4)
        recentCoverImage5 = view.findViewById(R.id.magazine_subscribe_fragment_iv_recent_cover_image_5)
        singleIssueDateView = view.findViewById(R.id.magazine_subscribe_fragment_tv_single_issue_date)
        singleIssuePriceView = view.findViewById(R.id.magazine_subscribe_fragment_tv_single_issue_price)

        // Both lists get a vertical layout manager from createVerticalLayoutManager.
        subscriptionRecycler?.layoutManager = subscriptionRecycler?.let { createVerticalLayoutManager(it) }

        featuresRecycler = view.findViewById(R.id.single_magazine_sub_features_rv)
        featuresRecycler?.layoutManager = featuresRecycler?.let { createVerticalLayoutManager(it) }

        subscribeButton = view.findViewById(R.id.single_magazine_subscription_btn)

        subscribeBtnLayout = view.findViewById(R.id.single_magazine_subscribe_btn_layout)

        offerTitleView = view.findViewById(R.id.single_magazine_offer_title)
        offerDescView = view.findViewById(R.id.single_magazine_offer_desc)

        return view
    }

    /**
     * Ends the Play billing connection along with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        billingClient?.endConnection()
    }


    /**
     * Re-enables the subscribe view each time the payment options sheet is dismissed.
     */
    override fun onDismissed() {
        subscribeButton?.isClickable = true
    }

    /**
     * Builds a JSON body of the form data with user, event and device, and posts it through
     * PingService. It is sent only when the stored config has ping set to Y and a non-empty
     * base_url. timeInMillis is epoch milliseconds whatever time zone the Calendar uses.
     */
    fun sendPingEvent(eventName: String, subId: String, price: Int, subName: String, orderType: String) {
        val ipAddress = AppUtils.getStringPref(requireContext(), "pulbic_ip_address")
        val rfmScore = AppUtils.getStringPref(requireContext(), "user_rfm_score")
        var rfm = JsonObject()
        if (!rfmScore.isNullOrEmpty()) {
            rfm = Gson().fromJson(rfmScore, JsonObject::class.java)
        }

        val event = JsonObject()
        event.addProperty("timestamp", Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")).timeInMillis)
        val eventAttributes = JsonObject()
        var ping = ""
        if (eventName == "PG PayNow") {
            // Maps the order type to a category: Single_Issue_Product becomes Single Issue,
            // Online_Subscription becomes Single Magazine, and any other code leaves
            // ProductCategory out.
            if (subName == "Single_Issue_Product") {
                eventAttributes.addProperty("ProductCategory", "Single Issue")
            } else if (subName == "Online_Subscription") {
                eventAttributes.addProperty("ProductCategory", "Single Magazine")
            }
            eventAttributes.addProperty("Product", subName)
            eventAttributes.addProperty("SubID", subId)
            eventAttributes.addProperty("Amount", price)
            eventAttributes.addProperty("ActualPrice", price)
            eventAttributes.addProperty("OfferPrice", "")
            eventAttributes.addProperty("Mobile", RequestParams.userDetail.mobile)
            eventAttributes.addProperty("Email", RequestParams.userDetail.email)
            eventAttributes.addProperty("OrderID", MagazineSubscribeActivity.paymentOrderId)
            eventAttributes.addProperty("Platform", "Android App")
            eventAttributes.addProperty("UtmSource", "vikatan_androidapp")
            eventAttributes.addProperty("UtmMedium", utmMedium)
            // UtmCampaign carries the installed app's version name, and installationDetails is
            // unwrapped with !!.
            eventAttributes.addProperty("UtmCampaign", RequestParams.installationDetails!!.appVersionName)
            eventAttributes.addProperty("CouponCode", "")
            event.addProperty("type", "AppPG-PayNow")
        } else {
            eventAttributes.addProperty("PageTitle", "Vikatan App Subscription")
            eventAttributes.addProperty("PagePath", "")
            eventAttributes.addProperty("domain", "")
            eventAttributes.addProperty("UtmSource", "vikatan_androidapp")
            eventAttributes.addProperty("UtmMedium", utmMedium)
            eventAttributes.addProperty("UtmCampaign", RequestParams.installationDetails!!.appVersionName)
            event.addProperty("type", eventName)
        }
        event.add("eventattribute", eventAttributes)

        val device = JsonObject()
        device.addProperty("devicetype", "mobile")
        device.addProperty("CookieID", getAndroidId(requireContext()))
        device.addProperty("AppVersion", "5.6.4.3")
        device.addProperty("AppId", "com.garvefen")
        device.addProperty("Platform", RequestParams.installationDetails?.platform!!)
        device.addProperty("lpId", "")
        device.addProperty("ip", ipAddress)
        device.addProperty("city", "")
        device.addProperty("country", Locale.getDefault().country)
        device.addProperty("SessionID", AppUtils.getStringPref(requireContext(), "app_session_id"))
        // rfm is the stored user_rfm_score parsed as JSON, or an empty object when that preference
        // is empty.
        device.add("rfm", rfm)

        val customer = JsonObject()
        val userId: String
        // Logged-in users send their profile fields and user id; otherwise every customer field
        // and the user id are empty strings.
        if (GarveFen.instance.isUserLoggedIn) {
            userId = RequestParams.userDetail.userId!!
            customer.addProperty("userId", RequestParams.userDetail.userId)
            customer.addProperty("username", RequestParams.userDetail.userName)
            customer.addProperty("userType", RequestParams.userDetail.userType)
            customer.addProperty("userEmail", RequestParams.userDetail.email)
            customer.addProperty("userJoinDate", RequestParams.userDetail.joinDate)
        } else {
            customer.addProperty("userId", "")
            customer.addProperty("username", "")
            customer.addProperty("userType", "")
            customer.addProperty("userEmail", "")
            customer.addProperty("userJoinDate", "")
            userId = ""
        }
        customer.addProperty("lpId", "")
        customer.addProperty("ip", ipAddress)
        customer.addProperty("city", "")
        customer.addProperty("country", Locale.getDefault().country)

        val user = JsonObject()
        user.addProperty("cookie", getAndroidId(requireContext()))
        user.add("customer", customer)

        val data = JsonObject()
        data.add("user", user)
        data.add("event", event)
        data.add("device", device)

        val body = JsonObject()
        body.add("data", data)

        // The ping switch and target URL come from a stored JSON config
        val pingConfig = AppUtils.getStringPref(requireContext(), "vikatan_ping_base_url")
        var baseUrl = ""
        if (!TextUtils.isEmpty(pingConfig)) {
            val jsonObject: JsonObject? = Gson().fromJson(pingConfig, object: TypeToken<JsonObject>(){}.type)
            if (jsonObject != null) {
                // Once the config parses, both ping and base_url must exist, since each is
                // unwrapped with !!.
                ping = jsonObject.get("ping")!!.asString
                baseUrl = jsonObject.get("base_url")!!.asString
            }
        }
        if (ping == "Y" && baseUrl.isNotEmpty()) {
            // The send is fire-and-forget: its reply and errors are ignored, and the subscription
            // is not added to disposables.
            PingService().sendEvent(userId, body, baseUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: JsonObject -> }, { throwable: Throwable -> })
        }
    }

}
