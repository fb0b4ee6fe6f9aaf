/*
 * Runs a subscription store screen: it loads plan, coupon, offer and FAQ data from a paywall
 * service, shows the plans in two tabs, and takes the chosen plan through coupon and coin
 * discounts to payment. Loading is a chain: trackScreenView sends a tracking request, its reply
 * triggers fetchPaywall, and the parsed reply is stored in response and drawn by renderContent.
 * Picking a plan runs updatePriceButton, which sets the shared selection fields (subId,
 * actualPrice, finalAmount, orderType, Google product id and type). The coupon, coin, order and
 * analytics code all read those fields. Paying goes through checkBillingCountry, then createOrder,
 * then either a Razorpay payment activity or a Google Play Billing flow, and both end by showing
 * PaymentSuccessFragment.
 */
package com.garvefen.vikatan.subscribe

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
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
import com.google.android.material.tabs.TabLayout
import com.google.common.collect.ImmutableList
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.subscribe.model.AllMagSubscription
import com.garvefen.vikatan.subscribe.model.AvailableCoupon
import com.garvefen.vikatan.subscribe.model.SingleIssueAccessResponse
import com.garvefen.vikatan.subscribe.model.SingleMagazine
import com.garvefen.vikatan.subscribe.model.SubscriptionHomeResponse
import com.garvefen.vikatan.ui.main.models.PaywallResponseModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.wang.avi.AVLoadingIndicatorView
import com.webengage.sdk.android.Analytics
import com.webengage.sdk.android.WebEngage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import analytics.AnalyticsTracker
import analytics.AppUtils
import utils.DeviceInfo
import analytics.OnViewClickListener
import analytics.TrackingSource
import analytics.createGridLayoutManager
import analytics.createHorizontalLayoutManager
import analytics.createVerticalLayoutManager
import analytics.encodeBase64
import analytics.isNetworkAvailable
import app.subscribe.AllMagazineSubscriptionsAdapter
import app.subscribe.AvailableCouponAdapter
import app.subscribe.FaqAdapter
import adapters.OfferFeaturesAdapter
import app.subscribe.SingleIssueAdapter
import app.subscribe.ui.CouponPopupFragment
import app.subscribe.ui.PaymentSuccessFragment
import app.dialogs.PaymentOptionsSheet
import app.state.RequestParams
import app.state.UiDispatcher
import app.preferences.LocalPreferenceManager
import app.preferences.PreferenceStore
import repository.EventRepository
import extensions.setSafeOnClickListener
import app.viewmodels.AccountViewModel

import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import base.BaseActivity

/**
 * Acts as its own listener for Razorpay results, grid item clicks, plan selection, coupon chips
 * and the payment options sheet, so every callback updates the same mutable selection fields
 * below. The Parcelable part carries only response.
 */
class SubscriptionHomeActivity() : BaseActivity(), Parcelable, PaymentResultWithDataListener, OnViewClickListener, AllMagazineSubscriptionsAdapter.SelectionCallback, AvailableCouponAdapter.CouponCallback, PaymentOptionsSheet.PaymentListener {
    private lateinit var mLoginViewModel: AccountViewModel
    private var subscriptionRecycler: RecyclerView? = null
    private var subscriptionAdapter: SingleIssueAdapter? = null
    private var couponsRecycler: RecyclerView? = null
    private var featuresRecycler: RecyclerView? = null
    private var faqRecycler: RecyclerView? = null
    private var tabLayout: TabLayout? = null
    private var subscribeBtnLayout: CardView? = null
    private var subscriptionBtn: TextView? = null
    private var loadingIndicator: AVLoadingIndicatorView? = null
    private var offerTitle: TextView? = null
    private var offerDesc: TextView? = null
    private var subPlanOfferLayout: LinearLayout? = null
    private var nestedScrollView: NestedScrollView? = null
    private var couponMainLayout: ConstraintLayout? = null
    private var couponApplyLayout: ConstraintLayout? = null
    private var applyOrChooseCouponTv: TextView? = null
    private var applyCouponTv: TextView? = null
    private var couponEditText: EditText? = null
    private var closeCouponTv: TextView? = null
    private var applyCouponLayout: LinearLayout? = null
    /**
     * Plan code of the selected plan. Empty means nothing is selected, and the coupon, coin and
     * apply handlers refuse to act in that case. It is sent as sub_id when checking a coupon and
     * as order_items when creating an order.
     */
    private var subId = ""
    /**
     * Title of the selected plan. It is reported as Product in analytics and passed to the payment
     * activity as final_product_list.
     */
    private var productList = ""
    /**
     * Starts as "Online_Subscription" or "Single_Issue_Product" depending on the tab. Whenever a
     * plan is picked, updatePriceButton overwrites it with that plan's displayName or
     * selectedItem. It is sent as order_type in createOrder.
     */
    private var orderType = ""
    /**
     * List price of the selected plan, or 0 when nothing is selected. The coupon and coin
     * discounts are computed from it, and resetting restores finalAmount to it.
     */
    private var actualPrice = 0
    /**
     * Holds the coupon's offer_amount, which applyCoupon uses as the price after the coupon, not
     * as the amount taken off. The saving shown is actualPrice minus this value.
     */
    private var couponDiscount = 0
    /**
     * Amount shown on the pay button and passed to the success fragment and the payment activity.
     * It equals actualPrice until a coupon or coin redemption lowers it.
     */
    private var finalAmount = 0
    private var couponCode = ""
    private var couponAdapter: AvailableCouponAdapter? = null
    private var orderId = ""
    private var productCategory = ""
    /**
     * Position of the last selected tab. fetchCoupon sends tabIndex + 1 as source, so the first
     * tab sends 1 and the second sends 2.
     */
    private var tabIndex = 0
    private var singleMagazines: ArrayList<SingleMagazine> = ArrayList()
    private var magazineId = ""
    private var utmSource = ""
    private var utmMedium = ""
    private var utmCampaign = ""
    /**
     * Filled by fetchPreferredPayment. openRazorpay forwards it as JSON only when it is non-null.
     */
    var preferredPayment: JsonObject? = null
    private var subscriptionBtn1: TextView? = null
    private var subscriptionBtn2: TextView? = null
    private var subscriptionTv1: TextView? = null
    private var subscriptionTv2: TextView? = null
    private var subscriptionLayout1: LinearLayout? = null
    private var subscriptionLayout2: LinearLayout? = null
    private var selectedSubRecycler: RecyclerView? = null
    /**
     * True while the overlay list backed by selectedSubscriptions is open. In that state
     * onPositionSelected reads plans from the overlay list instead of the first-tab plans, and
     * Back closes the overlay instead of the screen.
     */
    private var isSelectionMode = false
    /**
     * Entries shown in the overlay list: the subscriptions linked to a tapped single issue,
     * followed by an entry built for the issue itself. Tab changes clear it.
     */
    private var selectedSubscriptions: ArrayList<AllMagSubscription> = ArrayList()
    private var progressDialog: Dialog? = null
    /**
     * Parsed paywall content. It is null until fetchPaywall succeeds, and most of the drawing and
     * selection code dereferences it with !!.
     */
    private var response: SubscriptionHomeResponse? = null
    private var bannerImage: SimpleDraweeView? = null
    private var coinRedeemCheckbox: CheckBox? = null
    private var coinRedeemLayout: ConstraintLayout? = null
    private var coinRedeemPayText: TextView? = null
    private var coinInfoIcon: ImageView? = null
    var tabTitle1: TextView? = null
        private set
    var tabTitle2: TextView? = null
        private set
    private var storyId: String? = null
    /**
     * Number of rupees the user can redeem, computed in fetchCoinBalance as total_coins divided by
     * coins_worth. The coin checkbox treats it as a rupee amount.
     */
    var redeemCoins = 0
    var widgetName: String? = null
    /**
     * Google Play product id of the selected plan, used by startPurchaseFlow to query the product.
     * It is also passed to the Razorpay activity.
     */
    private var googleProductId = ""
    /**
     * Product type from the plan data. Only the exact value "SUBS" maps to a subscription query;
     * anything else is queried as an in-app product.
     */
    private var googleProductType = ""
    var billingClient: BillingClient? = null
        private set
    private var purchasesListener: PurchasesUpdatedListener? = null
    /**
     * Product type ("subs" or "inapp") used for the last product query. It is reported to the
     * success fragment as product_type.
     */
    private var billingType = ""
    var magazine_subscribe_gradient_view: View? = null
    var retryContainer: LinearLayout? = null
        private set
    var mainContainer: ConstraintLayout? = null
        private set
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null
    private var navigationUrl: String? = null

    /**
     * Rebuilds the object from a parcel by reading back the one value writeToParcel writes,
     * response. The order of reads must match the order of writes.
     */
    constructor(parcel: Parcel) : this() {
        response = parcel.readParcelable(SubscriptionHomeResponse::class.java.classLoader)
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_home)
        // Copied only when the extra exists, so magazineId otherwise stays empty. A non-empty
        // value makes renderContent open the second tab and is sent as contentId by
        // trackScreenView.
        if (intent.getStringExtra("magazine_id") != null)
            magazineId = intent.getStringExtra("magazine_id").toString()

        //UTM parameters
        try {
            // Calling toString on a nullable extra turns a missing value into the text "null".
            // These fields then hold "null", not an empty string, in analytics and in the order
            // request.
            utmSource = intent.getStringExtra("utm_source").toString()
            utmMedium = intent.getStringExtra("utm_medium").toString()
            utmCampaign = intent.getStringExtra("utm_campaign").toString()
            this.storyId = intent.getStringExtra("story_id")

            navigationUrl = intent.getStringExtra("navigationurl")
        } catch (e: Exception) {
        }

        mLoginViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        tabLayout = findViewById(R.id.tab_layout)
        subscriptionBtn = findViewById(R.id.magazine_subscription_btn)
        subscribeBtnLayout = findViewById(R.id.magazine_subscribe_btn_layout)
        loadingIndicator = findViewById(R.id.magazine_subscription_progress)
        offerTitle = findViewById(R.id.magazine_offer_title)
        offerDesc = findViewById(R.id.magazine_offer_desc)
        subPlanOfferLayout = findViewById(R.id.magazine_sub_plan_offer_layout)
        nestedScrollView = findViewById(R.id.magazine_nested_scrollView)
        couponsRecycler = findViewById(R.id.magazine_coupons_rv)
        couponMainLayout = findViewById(R.id.coupon_main_layout)
        couponApplyLayout = findViewById(R.id.coupon_apply_layout)
        applyOrChooseCouponTv = findViewById(R.id.apply_or_choose_coupon_tv)
        applyCouponTv = findViewById(R.id.apply_coupon_tv)
        couponEditText = findViewById(R.id.enter_coupon_et)
        closeCouponTv = findViewById(R.id.close_coupon_tv)
        applyCouponLayout = findViewById(R.id.apply_coupon_ll)

        faqRecycler = findViewById(R.id.magazine_faq_rv)
        faqRecycler?.layoutManager = faqRecycler?.createVerticalLayoutManager()
        featuresRecycler = findViewById(R.id.magazine_sub_features_rv)
        featuresRecycler?.layoutManager = featuresRecycler?.createVerticalLayoutManager()

        subscriptionRecycler = findViewById(R.id.magazine_subscription_rv)
        subscriptionRecycler?.layoutManager = subscriptionRecycler?.createVerticalLayoutManager()

        subscriptionBtn1 = findViewById(R.id.magazine_subscription_btn1)
        subscriptionBtn2 = findViewById(R.id.magazine_subscription_btn2)
        subscriptionLayout1 = findViewById(R.id.magazine_subscription_layout1)
        subscriptionLayout2 = findViewById(R.id.magazine_subscription_layout2)

        subscriptionTv1 = findViewById(R.id.magazine_subscription_tv1)
        subscriptionTv2 = findViewById(R.id.magazine_subscription_tv2)
        bannerImage = findViewById(R.id.page_banner_image)

        coinRedeemCheckbox = findViewById(R.id.coin_redeem_checkbox)
        coinRedeemLayout = findViewById(R.id.coin_redeem_layout)
        coinRedeemPayText = findViewById(R.id.coin_redeem_pay_tv)
        coinInfoIcon = findViewById(R.id.coin_info)

        magazine_subscribe_gradient_view = findViewById(R.id.magazine_subscribe_gradient_view)

        retryContainer = findViewById(R.id.retry_container)
        mainContainer = findViewById(R.id.magazine_main_container)
        errorMessage = findViewById(R.id.error_message)
        retryButton = findViewById(R.id.retry_button)

        selectedSubRecycler = findViewById(R.id.magazine_selected_sub_rv)
        selectedSubRecycler?.layoutManager = selectedSubRecycler?.createVerticalLayoutManager()

        // The scrolling content stays hidden until fetchPaywall succeeds and renderContent has
        // filled it.
        nestedScrollView?.visibility = View.GONE
        // The tabs must exist before data arrives, because renderContent writes tabTitle1 and
        // tabTitle2 and may select tab index 1.
        setupTabs()
        // Starts the load chain: a tracking request, then fetchPaywall from its reply, then
        // renderContent.
        trackScreenView()

        if (AppUtils.getStringPref(this, "show_coins_flag").equals("true")){
            fetchCoinBalance()
        }

        // Only logged-in users go further; for anyone else the tap does nothing. After an order
        // flow starts, the button is made non-clickable so a second tap cannot start another.
        // onDismissed, the createOrder callbacks and updatePriceButton make it clickable again.
        subscriptionBtn?.setSafeOnClickListener {
            if (GarveFen.instance.isUserLoggedIn()) {
                AppUtils.putBooleanPref(this@SubscriptionHomeActivity, "purchaseHistory", true)
                // Position 0 goes straight to payment. The other positions first check for the
                // label "Continue", which updatePriceButton sets for a plan with price 0 and
                // applyCoupon sets on tab 1. With that label the tap opens the overlay list
                // instead of paying, and with any other label it pays with its own product
                // category.
                when (tabLayout?.selectedTabPosition) {
                    0 -> {
                        this.productCategory = "All Magazine"
                        checkBillingCountry()
                        subscriptionBtn?.isClickable = false
                    }
                    1 -> {
                        if (subscriptionBtn?.text.toString()
                                .lowercase(Locale.getDefault()) == "continue"
                        ) {
                            // The third argument is selectedSubscriptions.size - 1, the index of
                            // the entry onViewClick appends last (the single issue itself). With
                            // an empty list the value is -1.
                            val magazineAdapter = AllMagazineSubscriptionsAdapter(
                                selectedSubscriptions,
                                this@SubscriptionHomeActivity,
                                selectedSubscriptions.size - 1, ""
                            )
                            selectedSubRecycler?.adapter = magazineAdapter
                            magazineAdapter.notifyDataSetChanged()
                            selectedSubRecycler?.visibility = View.VISIBLE
                            isSelectionMode = true
                            magazine_subscribe_gradient_view?.visibility = View.VISIBLE

                            // Tapping the dimmed gradient behind the overlay closes it through
                            // hideSubscriptionList.
                            magazine_subscribe_gradient_view?.setOnClickListener {
                                hideSubscriptionList()
                            }
                        } else {
                            this.productCategory = "Single Magazine"
                            checkBillingCountry()
                            subscriptionBtn?.isClickable = false
                        }
                    }
                    2 -> {
                        if (subscriptionBtn?.text.toString()
                                .lowercase(Locale.getDefault()) == "continue"
                        ) {
                            val magazineAdapter = AllMagazineSubscriptionsAdapter(
                                selectedSubscriptions,
                                this@SubscriptionHomeActivity,
                                selectedSubscriptions.size - 1, ""
                            )
                            selectedSubRecycler?.adapter = magazineAdapter
                            magazineAdapter.notifyDataSetChanged()
                            selectedSubRecycler?.visibility = View.VISIBLE
                            isSelectionMode = true
                            magazine_subscribe_gradient_view?.visibility = View.VISIBLE
                            magazine_subscribe_gradient_view?.setOnClickListener {
                                hideSubscriptionList()
                            }
                        } else {
                            this.productCategory = "Single Issue"
                            checkBillingCountry()
                            subscriptionBtn?.isClickable = false
                        }
                    }
                }
            }
        }

        // Switches the coupon area from the list of coupon chips to manual code entry.
        applyOrChooseCouponTv?.setSafeOnClickListener {
            applyCouponLayout?.visibility = View.GONE
            closeCouponTv?.visibility = View.VISIBLE
            couponApplyLayout?.visibility = View.VISIBLE
            couponsRecycler?.visibility = View.GONE
        }

        closeCouponTv?.setSafeOnClickListener {
            applyCouponLayout?.visibility = View.VISIBLE
            closeCouponTv?.visibility = View.GONE
            couponApplyLayout?.visibility = View.GONE
            couponsRecycler?.visibility = View.VISIBLE
            // applyCoupon renames this link to "Remove coupon", so the same link either clears an
            // applied coupon or, when it still reads "Close", only returns to the chip list.
            if (closeCouponTv?.text!! == "Remove coupon") {
                resetCouponState()
            }
        }

        applyCouponTv?.setSafeOnClickListener {
            // An empty code is ignored without a message. A plan must be selected first because
            // the validation request carries sub_id.
            if (couponEditText?.text!!.length > 0) {
                if (subId.isEmpty()) {
                    Toast.makeText(
                        this@SubscriptionHomeActivity,
                        "Please select any pack",
                        Toast.LENGTH_LONG
                    ).show()
                    return@setSafeOnClickListener
                }
                fetchCoupon(couponEditText?.text!!.toString(), true)
            }
        }

        coinInfoIcon?.setOnClickListener {
            showCoinsInfoDialog()
        }

        // Tapping anywhere on the row flips the checkbox, which fires the listener below, so the
        // row and the box share one code path.
        coinRedeemLayout?.setOnClickListener {
            coinRedeemCheckbox?.isChecked = !coinRedeemCheckbox?.isChecked!!
        }

        // Checking the box lowers finalAmount by the coins, with the discount capped as noted
        // below. Unchecking restores actualPrice. Neither branch looks at an applied coupon; both
        // work from actualPrice.
        coinRedeemCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (redeemCoins > 0){
                    if (subId.isNotEmpty()){
                        // The coin discount is capped at 20% of the plan price
                        var discountPercentage = actualPrice * 0.2
                        // toInt truncates the cap, so a price of 499 gives 99 (from 99.8). With
                        // actualPrice 500 the cap is 100: redeemCoins 30 gives 470, while
                        // redeemCoins 150 exceeds 100 and gives 400.
                        var discountedAmount = discountPercentage.toInt()
                        var finalAmountPlaceHolder = actualPrice - redeemCoins
                        if (discountedAmount < redeemCoins) {
                            finalAmountPlaceHolder = actualPrice - discountedAmount
                        }
                        subscriptionBtn?.text =
                            resources.getString(R.string.pay) + "  " + resources.getString(R.string.symbol_inr) + finalAmountPlaceHolder
                        finalAmount = finalAmountPlaceHolder
                    }else{
                        Toast.makeText(this@SubscriptionHomeActivity, "Please select any pack", Toast.LENGTH_LONG).show()
                        setActionsClickable(true)
                    }
                }else{
                    // Without coins, the box is unchecked again right away. That nested change
                    // re-enters this listener with isChecked false.
                    setActionsClickable(true)
                    coinRedeemCheckbox?.isChecked = false
                    Toast.makeText(this@SubscriptionHomeActivity, "You don't have enough coins to redeem", Toast.LENGTH_LONG).show()
                }
            } else {
                // Also runs when resetCouponState clears a box that was checked. If no plan is
                // selected at that moment, the toast appears.
                if (subId.isNotEmpty()){
                    subscriptionBtn?.text =
                        resources.getString(R.string.pay) + "  " + resources.getString(R.string.symbol_inr) + actualPrice
                    finalAmount = actualPrice
                }else{
                    Toast.makeText(this@SubscriptionHomeActivity, "Please select any pack", Toast.LENGTH_LONG).show()
                }
            }
        }

        // Receives Google Play Billing results. An OK result with purchases sends each purchase to
        // handlePurchase. Any other result shows the debug message, if there is one, and closes
        // the client; launchGoogleBilling builds a new client for the next attempt.
        purchasesListener =
            PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase>? ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    trackEvent("purchase_received_success", "", "")
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                } else {
                    if (billingResult.debugMessage.isNotEmpty()) {
                        showAlert(billingResult.debugMessage)
                    }
                    billingClient?.endConnection()
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the billing connection if a client was ever built.
        billingClient?.endConnection()
    }

    /**
     * Razorpay reports failures here, and the code only logs them; the selection and button state
     * are left as they are.
     */
    override fun onPaymentError(i: Int, s: String?, paymentData: PaymentData?) {
        logdExt("onPaymentError " + paymentData?.data.toString())
    }

    /**
     * Razorpay success callback. It hands the payment data, finalAmount, the orderId saved by
     * createOrder and the user name to PaymentSuccessFragment, which slides up.
     */
    override fun onPaymentSuccess(s: String?, paymentData: PaymentData?) {
        logdExt("onPaymentSuccess $paymentData")
        logdExt("onPaymentSuccess 1  " + paymentData?.data.toString())
        val useFragment = PaymentSuccessFragment()
        val bundle = Bundle()
        bundle.putSerializable("payment_data", paymentData)
        bundle.putInt("payment_price", finalAmount)
        bundle.putString("payment_order_id", orderId)
        bundle.putString("payment_user_name", RequestParams.userDetail.userName)
        useFragment.arguments = bundle
        showFragment(useFragment, useFragment.getFragmentTag(), "slide_up")
    }

    /**
     * Draws the screen from response, so it must run after response is assigned. The order is: tab
     * titles, first-tab plans, banner and offer text, features, FAQ, tab choice and coupons, then
     * a refresh of single-issue access, a cleared price button and the preferred payment lookup. A
     * missing field makes a !! throw; called from fetchPaywall's subscriber, RxJava passes that
     * throw to the error handler, which shows the retry panel.
     */
    private fun renderContent() {
        tabTitle1?.let {
            // tabheadlines is read at indexes 0 and 1, one title for each of the two tabs built in
            // setupTabs.
            it.text = response?.tabheadlines?.get(0).toString().uppercase(Locale.getDefault())
        }
        tabTitle2?.let {
            it.text = response?.tabheadlines?.get(1).toString().uppercase(Locale.getDefault())
        }
        // Initialize adapters and set up RecyclerView
        val magazineSubscriptionsAdapter = AllMagazineSubscriptionsAdapter(response?.allMagSubscription!!, this@SubscriptionHomeActivity, 0, "")
        subscriptionRecycler?.adapter = magazineSubscriptionsAdapter
        magazineSubscriptionsAdapter.notifyDataSetChanged()
        // The pay bar stays hidden until a plan is picked; updatePriceButton shows it.
        subscribeBtnLayout?.visibility = View.GONE
        couponMainLayout?.visibility = View.VISIBLE

        bannerImage?.setImageURI(response?.specialOffers?.banner)
        offerTitle?.text = AppUtils.fromHtml(response?.specialOffers?.title!!)
        offerDesc?.text = AppUtils.fromHtml(response?.specialOffers?.description!!)
        if (response?.specialOffers?.features!!.isNotEmpty()) {
            populateOffers()
        }

        if (response?.faqModel!!.isNotEmpty()) {
            faqRecycler?.visibility = View.VISIBLE
            populateFaq()
        } else {
            faqRecycler?.visibility = View.GONE
        }
        orderType = "Online_Subscription"
        // Opening with a magazine id selects the second tab
        if (magazineId.isNotEmpty()) {
            // select fires onTabSelected, which runs showTabContent(1). The call below then fills
            // the coupon list with the single-magazine coupons.
            val tab = tabLayout?.getTabAt(1)
            tab?.select()
            populateCoupons(false, 1)
        } else {
            populateCoupons(false, 0)
        }
        // Replaces response.singleIssue with the server's copy. The grid adapter is refreshed only
        // if it already exists, which happens once tab 1 has been shown.
        fetchSingleIssueAccess()
        // Clears the price button and selection for whichever tab is now active.
        updateTabState()
        // Loads the preferred payment ahead of time so openRazorpay can forward it.
        fetchPreferredPayment()
    }

    /**
     * Builds the two tabs by inflating the same custom layout twice, so each tab gets its own
     * title view. The listener is attached only after both addTab calls, so selecting the first
     * tab automatically does not fire it. For that reason the first tab's selected colour is set
     * by hand.
     */
    private fun setupTabs() {
        var customTabLayout = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as ConstraintLayout
        tabTitle1 = customTabLayout.findViewById<View>(R.id.custom_tab_title) as TextView
        tabTitle1?.typeface = Typeface.create("lato_bold", Typeface.BOLD)
        tabLayout?.let { tabLayout ->
            val newTab = tabLayout.newTab()?.setCustomView(customTabLayout)
            tabLayout.addTab(newTab!!)
        }
        tabTitle1?.setTextColor(ContextCompat.getColor(this,R.color.Subscribe_home_tab_select))

        customTabLayout = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as ConstraintLayout
        tabTitle2 = customTabLayout.findViewById<View>(R.id.custom_tab_title) as TextView
        tabTitle2?.typeface = Typeface.create("lato_bold", Typeface.BOLD)
        tabTitle2?.setTextColor(ContextCompat.getColor(this,R.color.Subscribe_home_tab_unselect))
        tabLayout?.let { tabLayout ->
            val newTab = tabLayout.newTab()?.setCustomView(customTabLayout)
            tabLayout.addTab(newTab!!)
        }

        // On every tab change it closes the overlay, clears the overlay entries, rebuilds the tab
        // content, records tabIndex, recolours the titles and reports a plan click three ways:
        // Firebase, the ping endpoint and AnalyticsTracker. Position 0 reports "all_magazine" and
        // any other position reports "single_issue".
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                magazine_subscribe_gradient_view?.visibility = View.GONE
                selectedSubRecycler?.visibility = View.GONE
                isSelectionMode = false
                selectedSubscriptions.clear()
                // showTabContent does not read tabIndex, so updating tabIndex afterwards is enough
                // for the later coupon request.
                showTabContent(tab?.position!!)
                tabIndex = tab?.position!!

                // Set text color based on tab position
                when (tab.position) {
                    0 -> {
                        tabTitle1?.setTextColor(ContextCompat.getColor(this@SubscriptionHomeActivity,R.color.Subscribe_home_tab_select))
                        tabTitle2?.setTextColor(ContextCompat.getColor(this@SubscriptionHomeActivity,R.color.Subscribe_home_tab_unselect))
                        trackPlanClick("app_store_plan_click", "all_magazine")
                        sendPlanClickEvent("app_store_plan_click", "all_magazine")
                        val all_maga = HashMap<String, Any>()

                        all_maga["app_store_plan_click"] = "all_magazine"
                        AnalyticsTracker.getInstance()
                            .trackEvent(this@SubscriptionHomeActivity, TrackingSource.EVENT,
                                "app_store_plan_click", all_maga)
                    }
                    else -> {
                        tabTitle1?.setTextColor(ContextCompat.getColor(this@SubscriptionHomeActivity,R.color.Subscribe_home_tab_unselect))
                        tabTitle2?.setTextColor(ContextCompat.getColor(this@SubscriptionHomeActivity,R.color.Subscribe_home_tab_select))
                        trackPlanClick("app_store_plan_click", "single_issue")
                        sendPlanClickEvent("app_store_plan_click", "single_issue")
                        val single_issue = HashMap<String, Any>()

                        single_issue["app_store_plan_click"] = "single_issue"
                        AnalyticsTracker.getInstance()
                            .trackEvent(this@SubscriptionHomeActivity, TrackingSource.EVENT,
                                "app_store_plan_click", single_issue)
                    }
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // No action needed
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // No action needed
            }
        })
    }

    /**
     * Position 0 shows the first-tab plans in a vertical list with index 0 passed to the adapter,
     * plus the all-magazine coupons. Position 1 shows single issues in a three-column grid and
     * hides the coupon section. Both end with updateTabState, which clears any previous selection;
     * other positions change nothing.
     */
    private fun showTabContent(tabPosition: Int) {

        if (tabPosition == 0) {
            // Setup for All Magazine tab
            subscriptionRecycler?.layoutManager = subscriptionRecycler?.createVerticalLayoutManager()
            val allMagAdapter = AllMagazineSubscriptionsAdapter(
                response?.allMagSubscription!!,
                this,
                0, ""
            )
            subscriptionRecycler?.adapter = allMagAdapter
            allMagAdapter.notifyDataSetChanged()
            subscribeBtnLayout?.visibility = View.GONE
            couponMainLayout?.visibility = View.VISIBLE
            populateCoupons(false, tabPosition)
            orderType = "Online_Subscription"
            updateTabState()
        } else if (tabPosition == 1) {
            // Setup for Single Issue tab
            subscriptionRecycler?.layoutManager = subscriptionRecycler?.createGridLayoutManager(3)
            subscriptionAdapter = SingleIssueAdapter(this)
            subscriptionRecycler?.adapter = subscriptionAdapter
            subscriptionAdapter?.setItems(response?.singleIssue!!)
            subscriptionAdapter?.notifyDataSetChanged()
            subscribeBtnLayout?.visibility = View.GONE
            couponsRecycler?.visibility = View.GONE
            couponMainLayout?.visibility = View.GONE
            // With isSingleIssue true, populateCoupons only empties the coupon list.
            populateCoupons(true, tabPosition)
            orderType = "Single_Issue_Product"
            updateTabState()
        }
    }

    /**
     * Sends the plan click to Firebase as an event with "action" and "Plan" parameters.
     */
    private fun trackPlanClick(eventName: String, planType: String) {
        val bundle = Bundle()
        bundle.putString("action", eventName)
        bundle.putString("Plan", planType)
        AnalyticsTracker.getInstance().logFirebaseEvent(eventName, bundle)
    }

    /**
     * Called by the plan adapters with the tapped position. It reads the plan from the overlay
     * list while isSelectionMode is true, otherwise from the first-tab plans, and applies it
     * through updatePriceButton. mid falls back to an empty string, and the position must be
     * within the list it reads from.
     */
    override fun onPositionSelected(position: Int) {
        if (isSelectionMode) {
            val price = selectedSubscriptions.get(position)?.offerPrice!!
            val planCode = selectedSubscriptions.get(position)?.selectedItem!!
            val planType = selectedSubscriptions.get(position)?.articleTitleName!!
            val planOrderType = selectedSubscriptions.get(position)?.displayName!!
            val productId = selectedSubscriptions.get(position)?.googleProductId
            val productType = selectedSubscriptions.get(position)?.googleProductType
            val midType = selectedSubscriptions.get(position)?.mid ?: ""
            updatePriceButton(price, planCode, planType, false, planOrderType, productId, productType, midType)
        } else {
            val price = response?.allMagSubscription?.get(position)?.offerPrice!!
            val planCode = response?.allMagSubscription?.get(position)?.selectedItem!!
            val planType = response?.allMagSubscription?.get(position)?.articleTitleName!!
            val planOrderType = response?.allMagSubscription?.get(position)?.displayName!!
            val productId = response?.allMagSubscription?.get(position)?.googleProductId
            val productType = response?.allMagSubscription?.get(position)?.googleProductType
            val midType = response?.allMagSubscription?.get(position)?.mid ?: ""
            updatePriceButton(price, planCode, planType, false, planOrderType, productId, productType, midType)
        }
    }

    /**
     * Detaches the old adapter first, so the previous tab's coupons disappear even when no new
     * ones are shown. Only with isSingleIssue false does it fill the list: index 0 uses the
     * all-magazine coupons and index 1 the single-magazine coupons. A null or empty list leaves it
     * blank, and a new adapter starts with selection disabled until updatePriceButton enables it.
     */
    private fun populateCoupons(isSingleIssue: Boolean, index: Int) {
        couponsRecycler?.visibility = View.VISIBLE
        couponsRecycler?.adapter = null
        if (!isSingleIssue) {
            // populate all magazine coupons
            if (index == 0) {
                if (response?.availableCoupons?.allMagCoupons != null) {
                    if (response?.availableCoupons?.allMagCoupons!!.size > 0) {
                        couponAdapter = AvailableCouponAdapter(this)
                        couponsRecycler?.layoutManager =
                            couponsRecycler?.createHorizontalLayoutManager()
                        couponsRecycler?.adapter = couponAdapter
                        couponAdapter?.setItems(response?.availableCoupons?.allMagCoupons!!)
                        couponAdapter?.setSelectionEnabled(false)
                        couponAdapter?.notifyDataSetChanged()
                    }
                }
            }
            // populate single magazine coupons
            else if (index == 1) {
                if (response?.availableCoupons?.singleMagCoupons != null) {
                    if (response?.availableCoupons?.singleMagCoupons!!.size > 0) {
                        couponAdapter = AvailableCouponAdapter(this)
                        couponsRecycler?.layoutManager =
                            couponsRecycler?.createHorizontalLayoutManager()
                        couponsRecycler?.adapter = couponAdapter
                        couponAdapter?.setItems(response?.availableCoupons?.singleMagCoupons!!)
                        couponAdapter?.setSelectionEnabled(false)
                        couponAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onCouponSelected(position: Int, couponItem: AvailableCoupon) {
        // A tapped coupon chip goes through the same server validation as a typed code.
        fetchCoupon(couponItem.couponCode!!, false)
    }

    override fun onCouponUnselected(position: Int, couponItem: AvailableCoupon) {
        // Deselecting a chip removes the coupon and restores the plan price.
        resetCouponState()
    }

    override fun onDismissed() {
        // Called when the payment options sheet closes, making the pay button usable again.
        subscriptionBtn?.isClickable = true
    }

    fun onSelectionReset() {

    }

    /**
     * Sends the coupon, the Base64-encoded user id, source and sub_id for validation. The progress
     * dialog closes when the reply arrives. Status 1 turns the reply into an AvailableCoupon and
     * passes it to applyCoupon; status 2 shows the server message and clears the coupon; any other
     * status only closes the dialog. When offline, nothing happens.
     */
    private fun fetchCoupon(couponCode: String, isAllMag: Boolean) {
        if (isNetworkAvailable(this)) {
            showProgressDialog()
            val loginObject = JsonObject()
            loginObject.addProperty("coupon", couponCode)
            val userId = RequestParams.userDetail.userId
            loginObject.addProperty("customer_id", encodeBase64(userId!!))
            // Example: on the second tab tabIndex is 1, so source is 2.
            loginObject.addProperty("source", tabIndex + 1)
            loginObject.addProperty("sub_id", this.subId)
            val compositeDisposable = compositeDisposable()
            compositeDisposable.add(
                mLoginViewModel.validateCoupon(loginObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: JsonObject ->
                        dismissProgress()
                        when (response.get("status").asInt) {
                            1 -> {
                                // Apply coupon logic
                                val availableCoupon = AvailableCoupon().apply {
                                    this.couponCode = response.get("coupon_code").asString
                                    offerPercentage = response.get("offer_percentage").asString
                                    offerAmount = response.get("offer_amount").asInt
                                }
                                applyCoupon(availableCoupon, isAllMag)
                            }
                            2 -> {
                                // Handle coupon error
                                val errorMessage = response.get("msg").asString
                                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
                                resetCouponState()
                            }
                        }
                    }, { error: Throwable ->
                        showError("Error fetching subscriptions.")
                        logdExt("error")
                    })
            )
        }
    }

    /**
     * Asks the server which single issues the user can access, overwrites response.singleIssue and
     * redraws the grid. userId is dereferenced with !!, so a user id must be present.
     */
    private fun fetchSingleIssueAccess() {
        if (isNetworkAvailable(this)) {
            val loginObject = JsonObject()

            loginObject.addProperty("user_id", encodeBase64(RequestParams.userDetail.userId!!))
            val compositeDisposable = compositeDisposable()
            compositeDisposable.add(
                mLoginViewModel.checkIssueAccess(loginObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ accessResponse: SingleIssueAccessResponse ->
                        this.response?.singleIssue = accessResponse.singleIssue
                        subscriptionAdapter?.setItems(this.response?.singleIssue!!)
                        subscriptionAdapter?.notifyDataSetChanged()
                    }, { error: Throwable ->
                        showError("Error fetching subscriptions.")
                        logdExt("error")
                    })
            )
        }
    }

    /**
     * Runs only when evGuid is set. The redeemable amount is total_coins divided by coins_worth
     * with integer division: 250 and 10 give 25, while 25 and 10 give 2. A bad number or a zero
     * coins_worth is caught and leaves redeemCoins unchanged. The coin row is shown only for a
     * positive result, and request errors are ignored.
     */
    private fun fetchCoinBalance() {
        val evGuid = RequestParams.userDetail.evGuid
        if (evGuid != null) {
            val loginObject = JsonObject()
            loginObject.addProperty("uid", RequestParams.userDetail.evGuid)
            val compositeDisposable = compositeDisposable()
            val requestsingle = mLoginViewModel.getCoinsByUid(loginObject)
            val disposable = requestsingle
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response: JsonObject ->
                    logdExt("success")
                    try {
                        if (response.get("vikatan_coins") != null) {
                            val vikatanCoin =
                                response.get("vikatan_coins").asString
                            val rupeesWorth =
                                response.get("rupees_worth").asString
                            val coinsWorth =
                                response.get("coins_worth").asString
                            val totalCoins =
                                response.get("total_coins").asString
                            try {
                                redeemCoins = totalCoins.toInt() / coinsWorth.toInt()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                            if (redeemCoins > 0) {
                                coinRedeemLayout?.visibility = View.VISIBLE
                            } else {
                                coinRedeemLayout?.visibility = View.GONE
                            }
                        } else {
                            coinRedeemLayout?.visibility = View.GONE
                        }
                    } catch (ex: java.lang.Exception) {
                    }
                }, { })
            compositeDisposable.add(disposable!!)
        }
    }

    /**
     * Only for logged-in users with a network connection. It stores the "prefered_payment" object
     * from the reply, and errors are ignored.
     */
    private fun fetchPreferredPayment() {
        if (isNetworkAvailable(this) && GarveFen.instance.isUserLoggedIn()) {
            val loginObject = JsonObject()

            val userId = RequestParams.userDetail.userId
            loginObject.addProperty("user_id", encodeBase64(userId!!))
            val compositeDisposable = compositeDisposable()
            compositeDisposable.add(
                mLoginViewModel.getPreferredPayment(loginObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: JsonObject ->
                        preferredPayment = response.get("prefered_payment").asJsonObject
                    }, { })
            )
        }
    }

    /**
     * Builds the paywall request from the tracking reply and asks for the store page content. On
     * success the content string is parsed into SubscriptionHomeResponse, the retry panel is
     * swapped for the main container, and response is assigned before renderContent reads it. With
     * no network, the retry panel is shown instead.
     */
    private fun fetchPaywall(loginResponse: JsonObject?) {
        if (isNetworkAvailable(this)) {
            // The "ev_ss" preference is sent only for a logged-in user; otherwise an empty value
            // goes out.
            val evSS: String = if (GarveFen.instance.isUserLoggedIn()) {
                AppUtils.getStringPref(
                    this@SubscriptionHomeActivity,
                    "ev_ss"
                )
            } else {
                ""
            }
            val evSiteId = AppUtils.getStringPref(this, "ev_sid")
            val evDomainId =
                AppUtils.getStringPref(this, "ev_did")
            val result: String? = loginResponse?.get("result")?.asString
            val segments: JsonArray? = loginResponse?.getAsJsonArray("segments")
            val auth = loginResponse?.getAsJsonObject("auth")
            // loggedIn is false when the reply has no auth object.
            val loggedIn: Boolean = if (auth != null) auth.get("loggedIn").asBoolean else false
            val allowAccess2: String? = loginResponse?.get("result")?.asString
            val abTest: Boolean = allowAccess2.equals("ALLOW_ACCESS")
            val paywallRequest = JsonObject()
            paywallRequest.addProperty("count", 0)
            paywallRequest.addProperty("total", 0)
            // displayOn is added only when the reply's result is non-empty.
            if (!result.isNullOrEmpty()) {
                paywallRequest.addProperty("displayOn", loginResponse?.get("result")?.asString)
            }
            paywallRequest.add("segments", segments)
            paywallRequest.addProperty("groupName", "AndroidAPP")
            paywallRequest.addProperty("loggedIn", loggedIn)
            paywallRequest.addProperty("brand", "vikatan")
            val abGroup: JsonElement? = loginResponse?.getAsJsonObject("abGroup")
            // The A/B group's name and value are copied only when the reply carries an abGroup
            // object.
            if (abGroup != null) {
                paywallRequest.add("abGroupName", abGroup.asJsonObject.get("name"))
                paywallRequest.add("abGroupValue", abGroup.asJsonObject.get("value"))
            }
            // The spinner stays visible until the reply is drawn or showError hides it.
            loadingIndicator?.visibility = View.VISIBLE
            val compositeDisposable = compositeDisposable()
            compositeDisposable.add(
                mLoginViewModel.getPaywallDetails(
                    evSiteId,
                    evDomainId,
                    evSS,
                    paywallRequest
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ paywallResponse: PaywallResponseModel ->
                        val homeResponse: SubscriptionHomeResponse? = Gson().fromJson(
                            paywallResponse?.content,
                            object : TypeToken<SubscriptionHomeResponse>() {}.type
                        )
                        retryContainer?.visibility = View.GONE
                        mainContainer?.visibility = View.VISIBLE
                        response = homeResponse
                        renderContent()
                        nestedScrollView?.visibility = View.VISIBLE
                        loadingIndicator?.visibility = View.GONE
                        // The widget name is stored for later; createOrder and the PayNow events
                        // send it.
                        trackEvent("AppStoreView", paywallResponse.widgetName, "")
                        widgetName = paywallResponse.widgetName
                    }, { error: Throwable ->
                        showError("Error fetching subscriptions.")
                        logdExt("error")
                    })
            )
        } else {
            showError("Error fetching subscriptions.")
        }
    }

    /**
     * Creates a new modal dialog on each call and replaces the saved reference, so dismissProgress
     * closes only the most recent one.
     */
    private fun showProgressDialog() {
        progressDialog = ProgressDialog.show(this, "", "Please wait...")
        progressDialog?.setCancelable(false)
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    /**
     * Replaces the main container with the retry panel and message. The retry listener is set
     * again on every call.
     */
    private fun showError(message: CharSequence) {
        loadingIndicator?.visibility = View.GONE
        mainContainer?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message
        retryButton?.setOnClickListener { view: View? -> onRetryClicked(view) }
    }

    private fun onRetryClicked(view: View?) {
        // Reloading is handed to UiDispatcher instead of running directly inside the click
        // handler.
        UiDispatcher.schedule({ reloadContent() })
    }

    /**
     * Reruns the whole load chain through trackScreenView, and the coin fetch when the flag is on.
     * The main container becomes visible again only when fetchPaywall succeeds.
     */
    private fun reloadContent() {
        retryContainer?.visibility = View.GONE
        trackScreenView()
        if (AppUtils.getStringPref(this, "show_coins_flag").equals("true")){
            fetchCoinBalance()
        }
    }

    /**
     * Returns the price, coupon fields and coupon UI to the state with no coupon, using the
     * current actualPrice. Unchecking the coin box fires its listener only if the box was checked.
     * updatePriceButton calls this before it changes subId.
     */
    private fun resetCouponState() {
        coinRedeemCheckbox?.isChecked = false
        finalAmount = actualPrice
        couponDiscount = 0
        couponCode = ""
        subscriptionBtn?.text =
            resources.getString(R.string.pay) + "  " + resources.getString(R.string.symbol_inr) + actualPrice
        // Clears the coupon price and percentage from every first-tab plan; other tabs are left
        // alone.
        applyCouponToPlans(false, 0, 0)
        couponAdapter?.clearSelection()
        couponAdapter?.notifyDataSetChanged()

        applyCouponLayout?.visibility = View.VISIBLE
        closeCouponTv?.visibility = View.GONE
        couponApplyLayout?.visibility = View.GONE

        couponEditText?.setText("")
        couponEditText?.isEnabled = true

        applyCouponTv?.text = "APPLY"
        applyCouponTv?.setTextColor(resources.getColor(R.color.orange))
        applyCouponTv?.isClickable = true
        closeCouponTv?.text = "Close"
        closeCouponTv?.paintFlags = Paint.UNDERLINE_TEXT_FLAG
    }

    // Shows the coupon price on the matching plan of the first tab, or clears it from all plans
    private fun applyCouponToPlans(isApplied: Boolean, offerPercentage: Int, offerAmount: Int) {
        // Only the first tab's plans carry coupon prices, so the adapter is refreshed only for
        // position 0.
        when (tabLayout?.selectedTabPosition) {
            0 -> {
                if (isApplied) {
                    response?.allMagSubscription?.forEach { subscription ->
                        if (subId == subscription.selectedItem) {
                            subscription.couponPrice = offerAmount
                            subscription.couponPercentage = offerPercentage
                        }
                    }
                } else {
                    response?.allMagSubscription?.forEach { subscription ->
                        subscription.couponPrice = 0
                        subscription.couponPercentage = 0
                    }
                }
                subscriptionRecycler?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * "PG PayNow" sends the full order snapshot (category, plan, amounts, order id, coupon, UTM
     * values, widget, gateway) to Firebase as "AppPG-PayNow" and to WebEngage. Every other event
     * sends only UTM, widget and gateway data. A screen view is also logged, and the ping event is
     * sent in both the success and the exception path.
     */
    private fun trackEvent(eventName: String, widgetName: String, pgPlatform: String) {
        try {
            val weEngageEngagement: Analytics = WebEngage.get().analytics()
            val firebase_params: Bundle = Bundle()
            val weAnalytics: HashMap<String, Any> = HashMap()
            if (eventName == "PG PayNow") {

                weAnalytics["ProductCategory"] = productCategory
                weAnalytics["Product"] = productList
                weAnalytics["SubID"] = subId
                weAnalytics["Amount"] = finalAmount
                weAnalytics["ActualPrice"] = actualPrice
                weAnalytics["OrderID"] = orderId
                weAnalytics["CouponCode"] = couponCode
                weAnalytics["Order_type"] = orderType
                weAnalytics["utm_source"] = utmSource
                weAnalytics["utm_medium"] = utmMedium
                weAnalytics["utm_campaign_name"] = utmCampaign
                weAnalytics["widgetName"] = widgetName
                weAnalytics["PG Platform"] = pgPlatform

                firebase_params.putString("ProductCategory", productCategory)
                firebase_params.putString("Product", productList)
                firebase_params.putString("SubID", subId)
                firebase_params.putString("Amount", finalAmount.toString())
                firebase_params.putString("ActualPrice", actualPrice.toString())
                firebase_params.putString("OrderID", orderId)
                firebase_params.putString("CouponCode", couponCode)
                firebase_params.putString("Order_type", orderType)
                firebase_params.putString("utm_source", utmSource)
                firebase_params.putString("utm_medium", utmMedium)
                firebase_params.putString("utm_campaign_name", utmCampaign)

                AnalyticsTracker.getInstance().logFirebaseEvent("AppPG-PayNow", firebase_params)
                // In this branch WebEngage is called only when it reports it is engaged; the other
                // branch calls track directly.
                if (WebEngage.isEngaged()) {
                    weEngageEngagement.track(eventName, weAnalytics)
                }
            } else {
                weAnalytics["utm_source"] = utmSource
                weAnalytics["utm_medium"] = utmMedium
                weAnalytics["utm_campaign_name"] = utmCampaign
                firebase_params.putString("utm_source", utmSource)
                firebase_params.putString("utm_medium", utmMedium)
                firebase_params.putString("utm_campaign_name", utmCampaign)

                weAnalytics["widgetName"] = widgetName
                weAnalytics["PG Platform"] = pgPlatform
                AnalyticsTracker.getInstance().logFirebaseEvent(eventName, firebase_params)
                weEngageEngagement.track(eventName, weAnalytics)
            }
            try {
                AppUtils.trackScreenView(this, SubscriptionHomeActivity::class.simpleName!!, "")
            } catch (e: Exception) {
            }
            sendPingEvent(eventName, widgetName, pgPlatform)
        } catch (ex: java.lang.Exception) {
            sendPingEvent(eventName, widgetName, pgPlatform)
        }
    }

    /**
     * Requires a network connection; without one it shows the retry panel. It sends the store page
     * view with magazineId as the content id, and the reply to that request starts fetchPaywall.
     */
    private fun trackScreenView() {
        if (isNetworkAvailable(this)) {
            val evLeadId: String = if (GarveFen.instance.isUserLoggedIn()) {
                AppUtils.getStringPref(this, "ev_ss")
            } else {
                ""
            }
            val evSiteId = AppUtils.getStringPref(this, "ev_sid")
            val evDomainId =
                AppUtils.getStringPref(this, "ev_did")

            // Arguments are positional and match the parameter list of sendEvolokEvent below.
            // Notable ones are "ANDROID_MOBILE_APP" as platform, magazineId as contentId and
            // "storePage" as pageType.
            sendEvolokEvent(
                "",
                true,
                "vikatan",
                "",
                "",
                "",
                "",
                "article",
                "ANDROID_MOBILE_APP",
                "",
                evLeadId,
                evSiteId,
                evDomainId,
                0L,
                magazineId,
                "",
                "",
                "storePage",
                "",
                "",
                "vikatan",
                "",
                "",
                "",
                "",
                "",
                ""
            )
        } else {
            showError(getString(R.string.no_internet_connection))
        }
    }

    /**
     * Turns every null argument into an empty string, adds city and country from preferences and
     * the app version, and sends the request. installationDetails must be non-null. The reply
     * decides whether the store content is loaded.
     */
    private fun sendEvolokEvent(
        url: String?,
        isNewSession: Boolean,
        publisher: String?,
        title: String?,
        section: String?,
        author: String?,
        tags: String?,
        contentType: String?,
        platform: String?,
        category: String?,
        evSession: String?,
        evSiteId: String?,
        evDomainId: String?,
        duration: Long?,
        contentId: String?,
        subCategory: String?,
        referrer: String?,
        pageType: String?,
        campaign: String?,
        keywords: String?,
        site: String?,
        source: String?,
        medium: String?,
        campaignName: String?,
        userSegment: String?,
        storyType: String?,
        language: String?
    ) {
        val city = AppUtils.getStringPref(applicationContext, "city")
        val country = AppUtils.getStringPref(applicationContext, "Country")
        val appVersionName = RequestParams.installationDetails!!.appVersionName
        val compositeDisposable = compositeDisposable()
        val disposable = mLoginViewModel.trackEvolokEvent(
            url ?: "", isNewSession, publisher ?: "", title ?: "", section ?: "",
            author ?: "", tags ?: "", contentType ?: "", platform ?: "",
            category ?: "", evSession ?: "", evSiteId ?: "", evDomainId ?: "",
            duration ?: 0L, contentId ?: "", subCategory ?: "",
            referrer ?: "", pageType ?: "", campaign ?: "", keywords ?: "",
            site ?: "", source ?: "", medium ?: "", campaignName ?: "",
            userSegment ?: "", storyType ?: "", language ?: "", city ?: "",
            country ?: "", appVersionName ?: ""
        )
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ evolokResponse: JsonObject ->
                try {
                    // "ALLOW_ACCESS" and every result other than "REQUIRE_LOGIN" take the same
                    // path: load the paywall and save the user type taken from the segments. After
                    // "REQUIRE_LOGIN" nothing is loaded, so the content stays hidden. A missing
                    // "result" field throws, which the catch blocks only log.
                    if (evolokResponse.get("result").asString == "ALLOW_ACCESS") {
                        fetchPaywall(evolokResponse)
                        val segments = evolokResponse.getAsJsonArray("segments")
                        if (segments?.size() != 0) {
                            val userType = AnalyticsTracker.getInstance().getUserTypeFromSegments(segments)
                            if (!TextUtils.isEmpty(userType)) {
                                // A non-empty user type replaces the stored user detail through
                                // saveUserSegment.
                                saveUserSegment(userType)
                            }
                        }
                    } else if (evolokResponse.get("result").asString != "REQUIRE_LOGIN") {
                        fetchPaywall(evolokResponse)
                        val segments = evolokResponse.getAsJsonArray("segments")
                        if (segments?.size() != 0) {
                            val userType = AnalyticsTracker.getInstance().getUserTypeFromSegments(segments)
                            if (!TextUtils.isEmpty(userType)) {
                                saveUserSegment(userType)
                            }
                        }
                    }
                } catch (e: NullPointerException) {
                    logdExt("error from  evolok Event Api info === $e")
                } catch (e: Exception) {
                    logdExt("error from  evolok Event Api info === $e")
                }
            }, { })
        compositeDisposable.add(disposable!!)
    }

    /**
     * Builds a fresh UserDetail that copies only the listed non-empty fields from the current one
     * and adds userType. It replaces the global detail, saves it as JSON under "SP_USER_DETAIL"
     * and updates the analytics user attributes. Fields not listed here are not carried over.
     */
    private fun saveUserSegment(userType: String) {
        val detail = UserDetail()
        if (!TextUtils.isEmpty(RequestParams.userDetail.joinDate)) {
            detail.joinDate = RequestParams.userDetail.joinDate
        }
        if (!TextUtils.isEmpty(RequestParams.userDetail.email)) {
            detail.email = RequestParams.userDetail.email
        }
        if (!TextUtils.isEmpty(RequestParams.userDetail.profileImage)) {
            detail.profileImage = RequestParams.userDetail.profileImage
        }
        if (!TextUtils.isEmpty(RequestParams.userDetail.evGuid)) {
            detail.evGuid = RequestParams.userDetail.evGuid
        }
        if (!TextUtils.isEmpty(RequestParams.userDetail.userId)) {
            detail.userId = RequestParams.userDetail.userId
        }
        if (!TextUtils.isEmpty(RequestParams.userDetail.mobile)) {
            detail.mobile = RequestParams.userDetail.mobile
        }
        if (!TextUtils.isEmpty(RequestParams.userDetail.userName)) {
            detail.userName = RequestParams.userDetail.userName
        }
        if (!TextUtils.isEmpty(RequestParams.userDetail.firstName)) {
            detail.firstName = RequestParams.userDetail.firstName
        }
        if (!TextUtils.isEmpty(RequestParams.userDetail.lastName)) {
            detail.lastName = RequestParams.userDetail.lastName
        }
        if (!TextUtils.isEmpty(userType)) {
            detail.userType = userType
        }
        RequestParams.userDetail = detail
        val mUserDetailsStr = Gson().toJson(detail)
        applicationContext?.let {
            LocalPreferenceManager(it).setString("SP_USER_DETAIL", mUserDetailsStr)
        }
        AnalyticsTracker().setUserAttributes(detail)
    }

    /**
     * Shows the special offer's feature list; renderContent calls it only when the list is
     * non-empty.
     */
    private fun populateOffers() {
        val offersAdapter = OfferFeaturesAdapter()
        featuresRecycler?.visibility = View.VISIBLE
        featuresRecycler?.adapter = offersAdapter
        offersAdapter.setItems(response?.specialOffers?.features!!)
        offersAdapter.notifyDataSetChanged()
    }

    /**
     * Fills the FAQ list; renderContent shows the list only when faqModel is non-empty.
     */
    private fun populateFaq() {
        val faqAdapter = FaqAdapter()
        faqRecycler?.adapter = faqAdapter
        faqAdapter.setItems(response?.faqModel!!)
        faqAdapter.notifyDataSetChanged()
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes only response, which the parcel constructor reads back.
        parcel.writeParcelable(response, flags)
    }

    /**
     * Grid tap on a single issue, with l used as an index into response.singleIssue. It applies
     * the issue's price, then opens the overlay: the issue's linked subscriptions followed by an
     * entry built for the issue itself, or that entry alone. The third adapter argument is the
     * index of the issue entry in either case.
     */
    override fun onViewClick(l: Long, view: View) {
        val final = 0 + response?.singleIssue?.get(l.toInt())?.offerPrice!!
        val issueOrderType = response?.singleIssue?.get(l.toInt())?.selectedItem!!.toString()
        val planCode = response?.singleIssue?.get(l.toInt())?.issueId!!
        val planType = response?.singleIssue?.get(l.toInt())?.name!!
        val productId = response?.singleIssue?.get(l.toInt())?.googleProductId.toString()
        val productType = response?.singleIssue?.get(l.toInt())?.googleProducttype.toString()
        val midType = response?.singleIssue?.get(l.toInt())?.mid.toString()
        googleProductId = productId
        googleProductType = productType

        // noClear is passed as true, but updatePriceButton does not read it.
        updatePriceButton(final,
            planCode,
            planType, true, issueOrderType, productId, productType, midType)
        // The extra button rows are hidden and the button width is set to 0 while the overlay
        // shows the choices.
        subscriptionLayout1?.visibility = View.GONE
        subscriptionLayout2?.visibility = View.GONE
        subscriptionBtn?.width = 0

        // Check if the subscriptions list is available and not empty
        if (response?.singleIssue?.get(l.toInt())?.subscriptions != null && response?.singleIssue?.get(
                l.toInt())?.subscriptions?.size!! > 0) {
            selectedSubscriptions.clear() // Clear existing selections
            response?.singleIssue?.get(l.toInt())?.subscriptions?.forEach { subscription ->
                selectedSubscriptions.add(subscription)
            }
            if (planCode.isNotEmpty()) {
                // The issue is turned into an AllMagSubscription so the same adapter and
                // onPositionSelected can handle it. Its price, plan code, names, order type,
                // Google ids and mid come from the tapped issue, and it is added only when the
                // issue id is non-empty.
                val singleIssueItem = AllMagSubscription().apply { magID = 0; offerPrice = final; price = final; planDesc = planType; selectedItem = planCode; planId = planCode; articleTitleName = planType; articleName = planType; productTypeId = 1053; displayName = issueOrderType; googleProductId = productId; googleProductType = productType; mid = midType }
                selectedSubscriptions.add(singleIssueItem)
                isSelectionMode = true
            }
            val magazineAdapter = AllMagazineSubscriptionsAdapter(selectedSubscriptions, this@SubscriptionHomeActivity, selectedSubscriptions.size - 1, midType)
            selectedSubRecycler?.adapter = magazineAdapter
            magazineAdapter.notifyDataSetChanged()
            selectedSubRecycler?.visibility = View.VISIBLE
            isSelectionMode = true
            magazine_subscribe_gradient_view?.visibility = View.VISIBLE

            magazine_subscribe_gradient_view?.setOnClickListener {
                hideSubscriptionList()
            }
            return
        }
        // Without linked subscriptions the list holds just the issue entry, so the index passed is
        // 0.
        selectedSubscriptions.clear()
        if (planCode.isNotEmpty()){
            val singleIssueItem = AllMagSubscription().apply { magID = 0; offerPrice = final; price = final; planDesc = planType; selectedItem = planCode; planId = planCode; articleTitleName = planType; articleName = planType; productTypeId = 1053; displayName = issueOrderType; googleProductId = productId; googleProductType = productType }
            selectedSubscriptions.add(singleIssueItem)
            isSelectionMode = true
        }
        val magazineAdapter = AllMagazineSubscriptionsAdapter(selectedSubscriptions, this@SubscriptionHomeActivity, 0, midType)
        selectedSubRecycler?.adapter = magazineAdapter
        magazineAdapter.notifyDataSetChanged()
        selectedSubRecycler?.visibility = View.VISIBLE
        isSelectionMode = true
        magazine_subscribe_gradient_view?.visibility = View.VISIBLE

        magazine_subscribe_gradient_view?.setOnClickListener {
            hideSubscriptionList()
        }
    }

    /**
     * Closing the overlay also runs updateTabState, which clears the price and selection, so the
     * user must pick again.
     */
    private fun hideSubscriptionList() {
        magazine_subscribe_gradient_view?.visibility = View.GONE
        updateTabState()
        selectedSubRecycler?.visibility = View.GONE
        isSelectionMode = false
    }

    /**
     * Both positions do the same thing: clear the selection through updatePriceButton with price 0
     * and an empty code, set the button width to 247 pixels and hide the two extra button rows.
     */
    private fun updateTabState() {
        when (tabLayout?.selectedTabPosition) {
            0 -> {
                updatePriceButton(0, "", "", false, "", "", "", "")
                subscriptionBtn?.width = 247
                subscriptionLayout1?.visibility = View.GONE
                subscriptionLayout2?.visibility = View.GONE
            }
            1 -> {
                updatePriceButton(0, "", "", false, "", "", "", "")
                subscriptionBtn?.width = 247
                subscriptionLayout1?.visibility = View.GONE
                subscriptionLayout2?.visibility = View.GONE
            }
        }
    }

    /**
     * Always clears any coupon and coin state first. A price of 0 with a plan code shows
     * "Continue" and stores the plan. A price of 0 without a code clears the selection and hides
     * the pay bar. Any other price becomes actualPrice and finalAmount; for example 299 shows
     * "Pay" and the rupee sign followed by 299.
     */
    private fun updatePriceButton(
        price: Int,
        planCode: String,
        planType: String,
        noClear: Boolean,
        orderType: String,
        googleProductId: String?,
        googleProductType: String?,
        midType: String
    ) {
        resetCouponState()
        if (price == 0) {
            if (planCode.isNotEmpty()) {
                subscriptionBtn?.text = "Continue"
                subscribeBtnLayout?.visibility = View.VISIBLE
                subId = planCode
                productList = planType
                this.orderType = orderType
                // A null Google id or type keeps the previous value instead of clearing it.
                if (googleProductId != null) this.googleProductId = googleProductId
                if (googleProductType != null) this.googleProductType = googleProductType
                couponAdapter?.setSelectionEnabled(true)

            } else {
                subscriptionBtn?.text =
                    resources.getString(R.string.pay)
                finalAmount = 0
                subId = ""
                productList = ""
                this.googleProductId = ""
                this.googleProductType = ""
                subscribeBtnLayout?.visibility = View.GONE
                actualPrice = 0
                couponAdapter?.setSelectionEnabled(false)

            }
        } else {
            actualPrice = price
            subscriptionBtn?.text =
                resources.getString(R.string.pay) + "  " + resources.getString(R.string.symbol_inr) + price
            finalAmount = price
            this.orderType = orderType
            couponAdapter?.setSelectionEnabled(true)
            subId = planCode
            productList = planType
            subscribeBtnLayout?.visibility = View.VISIBLE
            subscriptionBtn?.isClickable = true
            if (googleProductId != null) this.googleProductId = googleProductId
            if (googleProductType != null) this.googleProductType = googleProductType

            // A mid value of "40" always hides the coin row. Otherwise the row appears only when
            // the coin flag preference is "true", and any other case leaves it as it was.
            if (midType == "40"){
                coinRedeemLayout?.visibility = View.GONE
            } else if (AppUtils.getStringPref(this, "show_coins_flag").equals("true")){
                coinRedeemLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets the clickable state of the coin row and checkbox, while the pay button is always made
     * clickable.
     */
    private fun setActionsClickable(clickable: Boolean) {
        coinRedeemLayout?.isClickable = clickable
        coinRedeemCheckbox?.isClickable = clickable
        subscriptionBtn?.isClickable = true
    }

    /**
     * Logs the PayNow event for the Google gateway, builds a new billing client with pending
     * purchases enabled and connects. Only an OK setup result goes on to the product query; a
     * disconnect closes the progress dialog.
     */
    private fun launchGoogleBilling() {
        showProgressDialog()
        trackEvent("PG PayNow", "", "Google_inapp")

        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesListener!!).enablePendingPurchases().build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    startPurchaseFlow()
                }
            }

            override fun onBillingServiceDisconnected() {
                dismissProgress()
            }
        })
    }

    /**
     * Queries the single selected product, with "SUBS" mapped to "subs" and any other type to
     * "inapp". The id is trimmed before the query. An empty result shows "Product not available";
     * otherwise the first product goes to the purchase flow.
     */
    private fun startPurchaseFlow() {
        billingType = if (googleProductType == "SUBS") "subs" else "inapp"
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(
                ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(
                        googleProductId.toString().trim()).setProductType(billingType)
                        .build()
                )
            ).build()
        billingClient?.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
            if (productDetailsList.size == 0) {
                dismissProgress()
                AppUtils.showToast("Product not available", this)
            } else {
                dismissProgress()
                launchBillingFlow(productDetailsList[0])
            }
        }
    }

    /**
     * Launches the Play purchase sheet for one product; the result comes back through
     * purchasesListener.
     */
    private fun launchBillingFlow(productDetails: ProductDetails) {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails).setOfferToken("").build()
        )
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList).build()
        billingClient?.launchBillingFlow(this, flowParams)
    }

    /**
     * A purchased item that is not yet acknowledged, or a pending one, goes to the success
     * fragment. A purchased item that is already acknowledged is skipped. Any other state only
     * shows a toast.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                showPurchaseSuccess(purchase)
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            showPurchaseSuccess(purchase)
        } else {
            AppUtils.showToast("Purchase state unspecified ", this)
        }
    }

    /**
     * Passes the purchase details (token, first product id, order id, package, time, state,
     * quantity, acknowledgement, payload) and the local finalAmount, orderId and billingType to
     * PaymentSuccessFragment.
     */
    private fun showPurchaseSuccess(purchase: Purchase) {
        val useFragment = PaymentSuccessFragment()
        val bundle = Bundle()
        bundle.putString("payment_from", "storepage")
        bundle.putInt("payment_price",finalAmount)
        bundle.putString("payment_order_id", orderId)
        bundle.putString("payment_user_name", RequestParams.userDetail.userName)
        bundle.putString("payment_type", "inapp")
        bundle.putString("purchase_token", purchase.purchaseToken)
        bundle.putString("product_id", purchase.products[0])
        bundle.putString("inapp_orderid", purchase.orderId)
        bundle.putString("packageName", purchase.packageName)
        bundle.putString("purchaseTime", purchase.purchaseTime.toString())
        bundle.putString("purchaseState", purchase.purchaseState.toString())
        bundle.putString("quantity", purchase.quantity.toString())
        bundle.putBoolean("acknowledged", purchase.isAcknowledged)
        bundle.putString("payload", purchase.developerPayload)
        bundle.putString("product_type", billingType)
        useFragment.arguments = bundle
        showFragment(useFragment, useFragment.getFragmentTag(), "slide_up")
    }

    /**
     * Back first closes the overlay; only when no overlay is open does it leave the screen.
     */
    override fun onBackPressed() {
        if (isSelectionMode) {
            hideSubscriptionList()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Called by PaymentOptionsSheet with the chosen mode, which createOrder passes through.
     */
    override fun onPaymentModeSelected(paymode: String) {
        showProgressDialog()
        createOrder(paymode)
    }

    /**
     * Builds the order request from the current selection: order type, Base64 user id, plan code,
     * coupon, UTM values, coin flag, story id, IP, widget and navigation URL. Status 2 shows the
     * server message. Status 1 stores order_id and continues with Razorpay for "VikPay" or with
     * Google billing for any other mode. Offline, nothing is sent.
     */
    private fun createOrder(paymode: String) {
        if (isNetworkAvailable(this)) {
            val public_ip_address =
                AppUtils.getStringPref(this, "pulbic_ip_address")
            val loginObject = JsonObject()
            loginObject.addProperty("order_type", orderType)
            // NO_WRAP keeps the Base64 user id on a single line with no trailing newline.
            val base64UserId = RequestParams.userDetail.userId!!.toByteArray(Charsets.UTF_8)
            val userID = Base64.encodeToString(base64UserId, Base64.NO_WRAP)
            loginObject.addProperty("user_id", userID)
            loginObject.addProperty("order_items", subId)
            loginObject.addProperty("platform", RequestParams.installationDetails?.platform)
            loginObject.addProperty("version", "5.6.4.3")
            loginObject.addProperty("coupon", couponCode)
            loginObject.addProperty("mode", "live")
            loginObject.addProperty("utm_source", utmSource)
            loginObject.addProperty("utm_medium", utmMedium)
            loginObject.addProperty("utm_campaign", utmCampaign)
            // "1" asks the server to apply coin redemption and "0" does not; finalAmount on this
            // screen is only what was displayed.
            if (coinRedeemCheckbox?.isChecked!!) {
                loginObject.addProperty("coins","1")
            }else{
                loginObject.addProperty("coins","0")
            }
            if (!this.storyId.isNullOrEmpty()){
                loginObject.addProperty("aid", this.storyId)
            }
            if (!public_ip_address.isNullOrEmpty()) {
                loginObject.addProperty("ip", public_ip_address)
            }
            if (this.widgetName != null && widgetName!!.isNotEmpty()){
                loginObject.addProperty("widget", this.widgetName)
            }
            // payment_mode is sent only for the Google mode.
            if (!paymode.isNullOrEmpty() && paymode == "Google-inapp") {
                loginObject.addProperty("payment_mode", "Google-inapp")
            }
            loginObject.addProperty("aid", this.storyId)
            if (!navigationUrl.isNullOrEmpty()) {
                loginObject.addProperty("navurl", navigationUrl)
            }
            val compositeDisposable = compositeDisposable()
            compositeDisposable.add(
                mLoginViewModel.createOrder(loginObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ jsonResponse: JsonObject ->
                        subscriptionBtn?.isClickable = true
                        dismissProgress()
                        when (jsonResponse.get("status").asInt) {
                            2 -> {
                                showAlert(jsonResponse.get("msg").asString)
                                subscriptionBtn?.isClickable = true
                            }

                            1 -> {
                                val razorPayOrderId =
                                    jsonResponse.get("razorpay_order_id").asString
                                orderId = jsonResponse.get("order_id").asString
                                val customerId = jsonResponse.get("customer_id").asString
                                val authId = jsonResponse.get("auth_id").asString
                                // The key for Razorpay arrives Base64-encoded in auth_id. It is
                                // decoded as UTF-8, and trailing whitespace is trimmed.
                                val keyId: String = String(
                                    Base64.decode(authId, Base64.DEFAULT),
                                    StandardCharsets.UTF_8
                                ).trimEnd()

                                // razor_sub_id is optional, and an empty string is passed when it
                                // is absent.
                                val razorPaySubId = if (jsonResponse.get("razor_sub_id") != null) {
                                    jsonResponse.get("razor_sub_id").asString
                                } else {
                                    ""
                                }
                                if (paymode == "VikPay") {
                                    openRazorpay(
                                        keyId,
                                        orderId,
                                        razorPayOrderId,
                                        customerId,
                                        razorPaySubId
                                    )
                                } else {
                                    launchGoogleBilling()
                                }
                            }
                        }
                    }, { error: Throwable? ->
                        dismissProgress()
                        subscriptionBtn?.isClickable = true
                        logdExt("error")
                    })
            )
        }
    }

    /**
     * Runs only when both the "Country" preference and the "alternatebillingcountries" list are
     * non-empty; otherwise no payment flow starts. A country outside the list and not "India" goes
     * straight to a Google order. Every other country gets the payment options sheet, whose choice
     * comes back through onPaymentModeSelected.
     */
    private fun checkBillingCountry() {
        val country = AppUtils.getStringPref(this, "Country")
        val alternate_billing_countries = AppUtils.getStringPref(this@SubscriptionHomeActivity, "alternatebillingcountries")
        if (alternate_billing_countries != null && alternate_billing_countries.length > 0
            && country != null && country.length > 0
        ) {
            if (!AppUtils().parseStringArray(alternate_billing_countries).contains(country) && country != "India") {
                showProgressDialog()
                createOrder("Google-inapp")
            } else {
                val paymentOptionsSheet = PaymentOptionsSheet()
                paymentOptionsSheet.setListener(this)
                paymentOptionsSheet.show(supportFragmentManager, paymentOptionsSheet.tag)
            }
        }
    }

    /**
     * Logs the PayNow event for Razorpay and opens PaymentOptionActivity with the amount, plan,
     * order ids, the decoded key, the customer id, the recurring subscription id and the Google
     * ids. The preferred payment is added only if it has loaded.
     */
    private fun openRazorpay(
        keyId: String,
        orderId: String,
        razorpayOrderId: String,
        customerId: String,
        razorPaySubId: String
    ) {
        trackEvent("PG PayNow", "", "RazorPay")
        val intent: Intent

        intent = Intent(this, PaymentOptionActivity::class.java)
        intent.putExtra("final_amount", finalAmount)
        intent.putExtra("final_product_list", productList)
        intent.putExtra("final_subscription_list", subId)
        intent.putExtra("order_id", orderId)
        intent.putExtra("razorpay_key", keyId)
        intent.putExtra("razorpay_order_id", razorpayOrderId)
        intent.putExtra("razorpay_customer_id", customerId)
        intent.putExtra("razorpay_recurring_sub_id", razorPaySubId)
        intent.putExtra("google_product_id", googleProductId)
        intent.putExtra("google_product_type", googleProductType)
        if (this.preferredPayment != null) {
            intent.putExtra(
                "razorpay_preferred_payment",
                Gson().toJson(preferredPayment)
            )
        }

        startActivity(intent)
    }

    /**
     * Builds a JSON envelope of the form data: user, event and device, and posts it through
     * EventRepository. For "PG PayNow" the attributes are the order snapshot; for other events
     * they are page and UTM fields. It sends only when the stored config has ping "Y" and a
     * non-empty base_url, and every exception is ignored.
     */
    fun sendPingEvent(eventName: String, widgetName: String, PG_Platform: String) {
        try {
            val publicIp = AppUtils.getStringPref(this, "pulbic_ip_address")
            val rfmScore = AppUtils.getStringPref(this, "user_rfm_score")
            var rfm = JsonObject()
            if (!rfmScore.isNullOrEmpty()) {
                rfm = Gson().fromJson(rfmScore, JsonObject::class.java)
            }
            val event = JsonObject()
            // timeInMillis is epoch time and is the same whatever time zone the Calendar is given.
            event.addProperty("timestamp", Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")).timeInMillis)
            val eventAttributes = JsonObject()
            var baseUrl = ""
            if (eventName == "PG PayNow") {
                eventAttributes.addProperty("ProductCategory", productCategory)
                eventAttributes.addProperty("Product", productList)
                eventAttributes.addProperty("SubID", subId)
                eventAttributes.addProperty("Amount", finalAmount)
                eventAttributes.addProperty("ActualPrice", actualPrice)
                // OfferPrice is the amount saved: actualPrice 499 with finalAmount 399 sends 100.
                eventAttributes.addProperty("OfferPrice", actualPrice - finalAmount)
                eventAttributes.addProperty("Mobile", RequestParams.userDetail.mobile)
                eventAttributes.addProperty("Email", RequestParams.userDetail.email)
                eventAttributes.addProperty("OrderID", orderId)
                eventAttributes.addProperty("Platform", "Android App")
                eventAttributes.addProperty("UtmSource", "vikatan_androidapp")
                eventAttributes.addProperty("UtmMedium", utmMedium)
                eventAttributes.addProperty("UtmCampaign", RequestParams.installationDetails!!.appVersionName)
                eventAttributes.addProperty("CouponCode", couponCode)
                eventAttributes.addProperty("source", "app")
                eventAttributes.addProperty("domain", "androidapp")
                if (widgetName.isNotEmpty()) {
                    eventAttributes.addProperty("widgetName", widgetName)
                    eventAttributes.addProperty("widgettype", "notifier")
                }
                if (PG_Platform.isNotEmpty()) {
                    eventAttributes.addProperty("PG Platform", PG_Platform)
                }
                event.addProperty("type", "AppPG-PayNow")
            } else {
                eventAttributes.addProperty("pageTitle", "Vikatan App Subscription")
                eventAttributes.addProperty("PagePath", "")
                eventAttributes.addProperty("source", "app")
                eventAttributes.addProperty("domain", "androidapp")
                eventAttributes.addProperty("UtmSource", "vikatan_androidapp")
                eventAttributes.addProperty("UtmMedium", utmMedium)
                eventAttributes.addProperty("UtmCampaign", RequestParams.installationDetails!!.appVersionName)
                if (widgetName.isNotEmpty()) {
                    eventAttributes.addProperty("widgetName", widgetName)
                    eventAttributes.addProperty("widgettype", "notifier")
                }
                if (PG_Platform.isNotEmpty()) {
                    eventAttributes.addProperty("PG Platform", PG_Platform)
                }
                event.addProperty("type", eventName)
            }
            event.add("eventattribute", eventAttributes)
            val device = JsonObject()
            device.addProperty("devicetype", "mobile")
            device.addProperty("CookieID", DeviceInfo.getCookieId(this))
            device.addProperty("AppVersion", "5.6.4.3")
            device.addProperty("AppId", "com.garvefen")
            device.addProperty("Platform", RequestParams.installationDetails?.platform!!)
            device.addProperty("lpId", "")
            device.addProperty("ip", publicIp)
            device.addProperty("city", "")
            device.addProperty("country", Locale.getDefault().country)
            device.addProperty("SessionID", AppUtils.getStringPref(this, "app_session_id"))
            device.add("rfm", rfm)
            val customer = JsonObject()
            val userId: String
            if (GarveFen.instance.isUserLoggedIn()) {
                // The user id passed to sendEvent is set only for a logged-in user and is empty
                // otherwise.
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
            customer.addProperty("ip", publicIp)
            customer.addProperty("city", "")
            customer.addProperty("country", Locale.getDefault().country)
            val user = JsonObject()
            user.addProperty("cookie", DeviceInfo.getCookieId(this))
            user.add("customer", customer)
            val data = JsonObject()
            data.add("user", user)
            data.add("event", event)
            data.add("device", device)
            val body = JsonObject()
            body.add("data", data)
            // The preference holds a JSON object, and its "ping" and "base_url" fields are both
            // required once it parses.
            val pingConfig = AppUtils.getStringPref(this, "vikatan_ping_base_url")
            var ping = ""
            if (!TextUtils.isEmpty(pingConfig)) {
                val jsonObject: JsonObject? = Gson().fromJson(pingConfig, object : TypeToken<JsonObject>() {}.type)
                if (jsonObject != null) {
                    ping = jsonObject.get("ping")!!.asString
                    baseUrl = jsonObject.get("base_url")!!.asString
                }
            }
            // Events are sent only when the ping switch is on and a base url is configured
            if (ping == "Y" && baseUrl.isNotEmpty()) {
                EventRepository().sendEvent(userId, body, baseUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { })
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the same envelope as sendPingEvent. The only attribute is "tab", and it is set only
     * for "app_store_plan_click". Delivery follows the same ping switch and base URL rules, with
     * errors ignored.
     */
    fun sendPlanClickEvent(eventName: String, plantype: String) {
        try {
            val publicIp = AppUtils.getStringPref(this, "pulbic_ip_address")
            val rfmScore = AppUtils.getStringPref(this, "user_rfm_score")
            var rfm = JsonObject()
            if (!rfmScore.isNullOrEmpty()) {
                rfm = Gson().fromJson(rfmScore, JsonObject::class.java)
            }
            val event = JsonObject()
            event.addProperty("timestamp", Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")).timeInMillis)
            event.addProperty("type", eventName)
            val eventAttributes = JsonObject()
            if (eventName == "app_store_plan_click") {
                eventAttributes.addProperty("tab", plantype)
            }
            event.add("eventattribute", eventAttributes)
            val device = JsonObject()
            device.addProperty("devicetype", "mobile")
            device.addProperty("CookieID", DeviceInfo.getCookieId(this))
            device.addProperty("AppVersion", "5.6.4.3")
            device.addProperty("AppId", "com.garvefen")
            device.addProperty("Platform", RequestParams.installationDetails?.platform!!)
            device.addProperty("lpId", "")
            device.addProperty("ip", publicIp)
            device.addProperty("city", "")
            device.addProperty("country", Locale.getDefault().country)
            device.addProperty("SessionID", AppUtils.getStringPref(this, "app_session_id"))
            device.add("rfm", rfm)
            val customer = JsonObject()
            val userId: String
            if (GarveFen.instance.isUserLoggedIn()) {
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
            customer.addProperty("ip", publicIp)
            customer.addProperty("city", "")
            customer.addProperty("country", Locale.getDefault().country)
            val user = JsonObject()
            user.addProperty("cookie", DeviceInfo.getCookieId(this))
            user.add("customer", customer)
            val data = JsonObject()
            data.add("user", user)
            data.add("event", event)
            data.add("device", device)
            val body = JsonObject()
            body.add("data", data)
            val pingConfig = AppUtils.getStringPref(this, "vikatan_ping_base_url")
            var ping = ""
            var baseUrl = ""
            if (!TextUtils.isEmpty(pingConfig)) {
                val jsonObject: JsonObject? = Gson().fromJson(pingConfig, object : TypeToken<JsonObject>() {}.type)
                if (jsonObject != null) {
                    ping = jsonObject.get("ping")!!.asString
                    baseUrl = jsonObject.get("base_url")!!.asString
                }
            }
            if (ping == "Y" && baseUrl.isNotEmpty()) {
                EventRepository().sendEvent(userId, body, baseUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { })
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Parcelable creator for this class; it rebuilds instances through the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<SubscriptionHomeActivity> {
        override fun createFromParcel(parcel: Parcel): SubscriptionHomeActivity {
            return SubscriptionHomeActivity(parcel)
        }

        override fun newArray(size: Int): Array<SubscriptionHomeActivity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Shows the coin information dialog with a scrollable message and one button that closes it.
     */
    fun showCoinsInfoDialog() {
        val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT

        var alertDialog: AlertDialog? = null

        val dialogBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.coins_info_alert_view, null)
        dialogBuilder.setView(dialogView)
        val messageTv = dialogView.findViewById<View>(R.id.coins_info_tv_message) as TextView
        messageTv.setMovementMethod(ScrollingMovementMethod())
        val alertTitleTv = dialogView.findViewById<View>(R.id.coins_info_tv_alert_title) as TextView
        alertTitleTv.text = resources.getString(R.string.coins_info_title)
        val okayButton = dialogView.findViewById<View>(R.id.coins_alert_btn_negative) as Button
        // The lambda reads alertDialog when the button is tapped, and by then it has been assigned
        // below.
        okayButton.setOnClickListener { alertDialog?.dismiss() }

        alertDialog = dialogBuilder.create()
        // The window is sized to full width and 500 pixels high before the dialog is shown.
        alertDialog?.window!!.setLayout(layoutParams.width, 500)
        alertDialog?.show()
    }

    /**
     * Shows a modal message with only an OK button; tapping outside does not close it.
     */
    private fun showAlert(message: String) {
        AlertDialog.Builder(this)
            .setTitle("Hi")
            .setCancelable(false)
            .setMessage(message)
            .setNegativeButton(android.R.string.ok, null)
            .setIcon(R.mipmap.ic_launcher_round)
            .show()
    }

    /**
     * Requires a selected plan and a non-empty offer percentage; otherwise nothing changes. The
     * coupon's offerAmount becomes the new price. For example, actualPrice 499 with offerAmount
     * 399 shows "Pay" and the rupee sign followed by 399, marks the matching first-tab plan and
     * reports a saving of 100. The coupon field is then locked as "APPLIED".
     */
    private fun applyCoupon(coupon: AvailableCoupon, isAllMag: Boolean) {
        if (subId.isEmpty()) {
            Toast.makeText(this, "Please select any pack", Toast.LENGTH_LONG).show()
            return
        }
        if (!coupon.offerPercentage.isNullOrEmpty()) {
            couponDiscount = coupon.offerAmount!!
            // On tab 1 the label stays "Continue", so the next tap still opens the overlay instead
            // of paying.
            if (tabLayout?.selectedTabPosition != 1) {
                subscriptionBtn?.text =
                    resources.getString(R.string.pay) + "  " + resources.getString(R.string.symbol_inr) + couponDiscount
            } else {
                subscriptionBtn?.text = "Continue"
            }
            finalAmount = couponDiscount
            couponCode = coupon.couponCode!!
            // offerPercentage must parse as an integer; otherwise toInt throws inside the network
            // callback.
            applyCouponToPlans(true, coupon.offerPercentage!!.toInt(), couponDiscount)
            showCouponSavings((actualPrice - couponDiscount).toString())
            applyCouponLayout?.visibility = View.GONE
            closeCouponTv?.visibility = View.VISIBLE
            couponApplyLayout?.visibility = View.VISIBLE
            couponEditText?.setText(coupon.couponCode)
            couponEditText?.isEnabled = false
            applyCouponTv?.text = "APPLIED"
            applyCouponTv?.setTextColor(resources.getColor(R.color.green))
            applyCouponTv?.isClickable = false
            closeCouponTv?.text = "Remove coupon"
            closeCouponTv?.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        }
    }

    /**
     * Shows the saving amount as text in CouponPopupFragment.
     */
    private fun showCouponSavings(amount: String) {
        val useFragment = CouponPopupFragment()
        val bundle = Bundle()
        bundle.putString("saved_price", amount)
        useFragment.arguments = bundle
        useFragment.show(supportFragmentManager, "Coupon")
    }
}
