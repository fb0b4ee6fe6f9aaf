/*
 * Runs a payment sheet that lets the user pay a fixed order amount through Razorpay (UPI apps, UPI
 * collect by VPA, saved cards or UPI, new card, netbanking, wallets) or through Google Play
 * Billing. onCreate reads the order from intent extras, binds the views and starts Razorpay, whose
 * asynchronous callbacks fill the bank, wallet and UPI app lists and decide which option sections
 * are visible. The current choice lives in paymentMethod, savedPaymentDetails and upiPackageName:
 * onItemClick sets them, the pay-now branch of onClick reads them, and resetPaymentState clears
 * them. Each submit method rebuilds the shared paymentRequest from scratch and then hands it to
 * validateAndSubmitPayment, with results returning through onPaymentSuccess or onPaymentError. The
 * Play path runs onClick, startBillingConnection, queryProductDetails, launchBillingFlow,
 * purchaseListener, handlePurchase and then openPurchaseSheet, with isPurchasing guarding against
 * a second concurrent start.
 */
package com.garvefen.vikatan.subscribe

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import app.subscribe.PreferredPaymentAdapter
import adapters.UpiAppAdapter
import adapters.UpiAppHorizontalAdapter
import app.subscribe.WalletItemAdapter

import base.BaseActivity

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.razorpay.ApplicationDetails
import com.razorpay.BaseRazorpay
import com.razorpay.PaymentMethodsCallback
import com.razorpay.PaymentResultListener
import com.razorpay.Razorpay
import com.razorpay.ValidateVpaCallback
import com.razorpay.ValidationListener
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.subscribe.model.BankDetails
import com.garvefen.vikatan.subscribe.model.NewCardDetails

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import payment.PaymentResultFragment

import session.UserSession

import analytics.CommonUtils
import utils.ItemClickListener
import utils.horizontalLayoutManager
import utils.validateEmail
import utils.validateMobileNumber
import utils.verticalLayoutManager

/**
 * The activity is its own callback for Razorpay payment results, for wallet picks from
 * WalletItemAdapter, for typed item clicks carrying a JSON or plain string payload (adapters and
 * fragments are handed `this`), and for every plain view click bound in onCreate.
 */
class PaymentOptionActivity : BaseActivity(), PaymentResultListener,
    WalletItemAdapter.WalletItemSelectedListener, ItemClickListener<String>, View.OnClickListener {
    /**
     * Filled in onCreate by parsing the preferred-payment extra; showPreferredPayments reads its
     * "items" array. It stays an empty object when the extra is empty or cannot be parsed.
     */
    private var preferredPaymentsJson
            : JsonObject = JsonObject()
    private var hdfcBankImage: SimpleDraweeView? = null
    private var preferredPaymentLayout: ConstraintLayout? = null
    private var payNowButton: TextView? = null
    private var razorpay: Razorpay? = null
    private var preferredPaymentAdapter: PreferredPaymentAdapter? = null
    private var submitWalletButton: TextView? = null
    private var payNowLayout: LinearLayout? = null
    private var moreCardPaymentText: TextView? = null
    private var progressDialog: ProgressDialog? = null
    private var paymentGetLayout: ConstraintLayout? = null
    private var paymentGradientView: RelativeLayout? = null
    private var paymentParentView: RelativeLayout? = null
    private var webView: WebView? = null
    /**
     * Product id sent to Play Billing; onClick refuses to start billing while it is null or empty,
     * which is why queryProductDetails can use it with !!.
     */
    private var googleProductId: String? = null
    /**
     * Only the exact text "SUBS" selects the subscription product type; null or any other value
     * means a one-time in-app product.
     */
    private var googleProductType: String? = null
    /**
     * Set by queryProductDetails and later forwarded to the result fragment as "product_type".
     */
    private var productType = ""
    /**
     * Blocks a second billing start while one is running. It is cleared on resume, on disconnect,
     * on an empty product list, on an unexpected purchase state and on a failed purchase update.
     */
    private var isPurchasing = false
    /**
     * Assigned at the end of onCreate; startBillingConnection dereferences it with !!, so billing
     * can only start after onCreate has finished.
     */
    private var purchaseListener: PurchasesUpdatedListener? = null
    private var billingClient: BillingClient? = null
    private var detailContainer: androidx.core.widget.NestedScrollView? = null
    private var axisBankImage: SimpleDraweeView? = null
    private var iciciBankImage: SimpleDraweeView? = null
    private var sbiBankImage: SimpleDraweeView? = null
    /**
     * JSON of the saved card or saved UPI the user picked. submitSavedCardPayment needs its "id"
     * and "cvv" keys, submitSavedUpiPayment needs "id"; resetPaymentState replaces it with an
     * empty object.
     */
    private var savedPaymentDetails: JsonObject = JsonObject()
    private var axisBankLayout: ConstraintLayout? = null
    private var iciciBankLayout: ConstraintLayout? = null
    private var sbiBankLayout: ConstraintLayout? = null
    private var hdfcBankLayout: ConstraintLayout? = null
    private var googlePlayStoreLayout: ConstraintLayout? = null
    private var vpaCheckBox: CheckBox? = null
    /**
     * Whole rupees from the intent, defaulting to 0. Request builders send it in paise, so 149
     * goes out as 14900.
     */
    private var finalAmount = 0
    private var moreUpiPaymentText: TextView? = null
    private var vpaInput: EditText? = null
    private var verifyVpaButton: TextView? = null
    private var walletMobileInput: EditText? = null
    private var walletImage: SimpleDraweeView? = null
    private var totalAmountText: TextView? = null
    private var viewBillText: TextView? = null

    private var addNewCardLayout: ConstraintLayout? = null

    private var moreNetbankingText: TextView? = null
    /**
     * Filled in step with bankDetails from the netbanking map. Each code is added before its name
     * is read, so if a name lookup fails bankNames ends up shorter than bankCodes. onItemClick
     * indexes this list by the clicked row position.
     */
    private var bankCodes: ArrayList<String> = arrayListOf()
    private var bankNames: ArrayList<String> = arrayListOf()
    private var walletNames: ArrayList<String> = arrayListOf()
    /**
     * Lowercased names of the UPI apps kept after filtering; only its size is checked, to choose
     * which sections to show.
     */
    private var upiAppNames: ArrayList<String> = arrayListOf()
    /**
     * UPI-capable apps handed to both UPI adapters; in subscription mode one package is filtered
     * out.
     */
    private var upiApps: ArrayList<ApplicationDetails> = arrayListOf()
    /**
     * True until either no UPI app is found or the user opens the other payment options. It
     * selects the vertical UPI list (true) or the horizontal one (false).
     */
    private var upiEnabled = true
    private var addNewUpiLayout: ConstraintLayout? = null
    private var walletNumberLayout: ConstraintLayout? = null
    private var howItWorksText: TextView? = null
    /**
     * A non-null, non-empty value switches the activity into subscription mode: card, UPI app and
     * UPI collect requests then carry subscription_id instead of customer_id and order_id, and one
     * UPI app is left out of the list.
     */
    private var recurringSubId: String? = null

    private var walletRecycler: RecyclerView? = null
    private var upiRecycler: RecyclerView? = null
    private var preferredPayments: String = ""
    /**
     * One of "", "upi_payment", "saved_upi_payment" or "saved_card_payment"; the pay-now click
     * dispatches on it and does nothing for the empty value.
     */
    private var paymentMethod: String = ""
    private var contact: String = ""
    private var email: String = ""
    private var upiPackageName: String = ""
    private var morePaymentOptionLayout: LinearLayout? = null
    private var otherPaymentOptionLayout: LinearLayout? = null
    private var cardPaymentLayout: LinearLayout? = null
    private var paymentMobileInput: EditText? = null
    private var paymentMobileEditIcon: ImageView? = null
    private var paymentMobileContinueText: TextView? = null
    private var preferredPaymentRecycler: RecyclerView? = null
    /**
     * Shown as plain text in the bill dialog and passed on to the card and netbanking fragments.
     */
    private var productList: String = ""
    private var subscriptionList = ""
    /**
     * The app's own order id, sent in each request's "notes" and to the result fragment;
     * razorpayOrderId below is the gateway order id, sent as "order_id" at the top level.
     */
    private var orderId = ""
    private var razorpayOrderId = ""
    private var razorpayKey = ""
    private var customerId = ""
    private var bankDetails = arrayListOf<BankDetails>()
    /**
     * Shared request object; every submit method replaces it with a new one, so fields never carry
     * over between attempts. The org.json parser accepts the unquoted key and single-quoted value
     * in the seed text.
     */
    private var paymentRequest = JSONObject("{currency:'INR'}")
    private var googlePlayMorePayment: TextView? = null
    private var upiOptionLayout: LinearLayout? = null
    private val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { }

    /**
     * Resolves the product type, queries details for the single configured product, and launches
     * the purchase flow for the first match.
     */
    private fun queryProductDetails() {
        productType = if (googleProductType == "SUBS") {
            BillingClient.ProductType.SUBS
        } else {
            BillingClient.ProductType.INAPP
        }
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                mutableListOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(googleProductId!!.toString().trim().toString())
                        .setProductType(productType)
                        .build()
                )
            ).build()
        // The billingResult is not inspected; only an empty list stops the flow. That path clears
        // isPurchasing so the user can tap again.
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            if (productDetailsList.size == 0) {
                setPurchasing(false)
                CommonUtils.showToast("Product not available", this)
                return@queryProductDetailsAsync
            } else {
                launchBillingFlow(productDetailsList[0])
            }
        }
    }

    /**
     * Builds a new client on every call and connects. Only an OK setup result goes on to the
     * product query; any other setup code leaves isPurchasing set until onResume clears it.
     */
    private fun startBillingConnection() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseListener!!)
            .enablePendingPurchases()
            .build()
            // enablePendingPurchases above lets the library deliver PENDING purchases, which
            // handlePurchase routes to the result sheet as well.
            billingClient?.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        queryProductDetails()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    setPurchasing(false)
                }
            })
    }

    /**
     * Packs the Play purchase into the result fragment's arguments and slides it up.
     * purchase.products[0] assumes the purchase holds at least one product.
     */
    private fun openPurchaseSheet(purchase: Purchase) {
        Gson().toJson(purchase)
        val f = PaymentResultFragment()
        val args = Bundle()
        args.putString("payment_from", "storepage")
        args.putInt("payment_price", finalAmount)
        args.putString("payment_order_id", orderId)
        args.putString("payment_user_name", UserSession.getUser().userName)
        // "payment_type" is always "inapp" here, even for subscriptions; the actual Play type
        // travels separately as "product_type".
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
        f.arguments = args
        addFragment(f, f.getFragmentTag(), "slide_up")
    }
    /**
     * PURCHASED and not yet acknowledged opens the result sheet; an already acknowledged purchase
     * does nothing. PENDING opens the sheet too. Any other state resets isPurchasing and shows a
     * toast.
     */
    private fun handlePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                if (!purchase.isAcknowledged) {
                   openPurchaseSheet(purchase)
                }
            }
            Purchase.PurchaseState.PENDING -> {
                openPurchaseSheet(purchase)
            }
            else -> {
                setPurchasing(false)
                CommonUtils.showToast("Purchase state unspecified ", this)
            }
        }
    }

    fun setPurchasing(value: Boolean) {
        isPurchasing = value
    }

    override fun onHomeFragmentChanged() {
        val isCardPayment =
            supportFragmentManager.findFragmentById(R.id.home_container) is CardPaymentFragment
    }

    /**
     * Parses the gateway's method list, which must contain both a "netbanking" object (bank code
     * to name) and a "wallet" object (wallet name to boolean). If either is missing, the outer
     * catch swallows the error and showWallets is never called. Example: {"netbanking":{"B1":"Bank
     * One"},"wallet":{"w1":true,"w2":false}} gives bankCodes [B1], bankNames [Bank One] and
     * walletNames [w1].
     */
    private fun parsePaymentMethods(response: String?) {
        try {
            val json = JSONObject(response)
            val netbankingJson = json.getJSONObject("netbanking")
            val walletJson = json.getJSONObject("wallet")

            // parse netbanking keys
            val netbankingKeys = netbankingJson.keys()
            while (netbankingKeys?.hasNext()!!) {
                val bankDetails = BankDetails()
                val key = netbankingKeys.next()
                bankCodes.add(key)
                bankDetails.bankCode = key
                // A failed name lookup is swallowed, so the BankDetails is still added with only
                // its code set.
                try {
                    bankNames.add(netbankingJson.getString(key))
                    bankDetails.bankName = netbankingJson.getString(key)
                } catch (e: JSONException) {
                    e.localizedMessage
                }
                this.bankDetails.add(bankDetails)
            }

            // Iterating wallet keys
            val walletKeys = walletJson.keys()
            while (walletKeys?.hasNext()!!) {
                val key = walletKeys.next()
                try {
                    // Only wallets mapped to true are listed. A non-boolean value throws, and that
                    // one key is skipped.
                    if (walletJson.getBoolean(key)) {
                        walletNames.add(key)
                    }
                } catch (e: JSONException) {
                    e.localizedMessage
                }
            }
            logeExt("banksList : $bankNames")
            logeExt("walletsList : $walletNames")
            // Runs inside the getPaymentMethods callback, which initRazorpay registers after
            // razorpay is assigned, so the !! in showWallets holds.
            showWallets()
        } catch (e: Exception) {
            e.localizedMessage
        }
    }

    /**
     * Makes the scroll container a hideable bottom sheet. Its peek height is 80% of the screen
     * height, so a 2000 px tall screen peeks at 1600 px.
     */
    private fun setupBottomSheet() {
        detailContainer?.let { view ->
            val sheetBehavior = BottomSheetBehavior.from(view).apply {
                setHideable(true)
                val metrics = resources.displayMetrics
                setPeekHeight((metrics.heightPixels * 0.8).toInt())

                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Dragging the sheet fully away closes the activity, with the exit
                        // animation suppressed.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            finish()
                            overridePendingTransition(0, 0)
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // no-op
                    }
                })
            }
        }
    }

    /**
     * Creates the Razorpay client with the key from the intent, then starts two asynchronous
     * loads: the method list (banks and wallets) and the installed UPI apps, whose result decides
     * which sections are visible.
     */
    private fun initRazorpay() {
        razorpay = Razorpay(this, razorpayKey)

        // Load available payment methods
        razorpay?.getPaymentMethods(object : PaymentMethodsCallback {
            override fun onPaymentMethodsReceived(result: String?) {
                logeExt("Result getPaymentMethods")
                parsePaymentMethods(result)
            }

            override fun onError(error: String?) {
                logeExt("Get Payment error")
            }
        })

        // Needs razorpay to exist, so it must stay after the constructor call; attachWebView in
        // onCreate supplies the WebView this client drives.
        razorpay!!.setWebviewClient(PaymentOptionWebViewClient(razorpay))

        // Load available upi apps
        BaseRazorpay.getAppsWhichSupportUpi(this) { apps ->
            if (!apps.isEmpty()) {
                upiEnabled = true
                var installedAppNames = ""
                for (i in apps.indices) {
                    logeExt("installed apps : " + apps[i].appName)
                    installedAppNames += apps[i].appName

                    // Google Pay is left out of the list for subscriptions
                    if (recurringSubId != null && recurringSubId != "") {
                        if (apps[i].packageName != "com.google.android.apps.nbu.paisa.user") {
                            upiAppNames.add(apps[i].appName.lowercase(Locale.getDefault()))
                            upiApps.add(apps[i])
                        }
                    } else {
                        upiAppNames.add(apps[i].appName.lowercase(Locale.getDefault()))
                        upiApps.add(apps[i])
                    }

                }

                // Called while upiEnabled is still true, so the vertical list is used even when
                // subscription filtering has emptied upiApps.
                showPaymentApps(upiEnabled)

                // With UPI apps listed, subscription mode goes straight to the card section and
                // the new-UPI entry, while one-time payments show only the "more options" entry
                // until it is tapped.
                if (upiAppNames.size > 0) {
                    if (recurringSubId != null && recurringSubId != "") {
                        morePaymentOptionLayout?.visibility = View.GONE
                        otherPaymentOptionLayout?.visibility = View.GONE
                        cardPaymentLayout?.visibility = View.VISIBLE
                        refreshPaymentOptions()
                        addNewUpiLayout?.visibility = View.VISIBLE
                    } else {
                        morePaymentOptionLayout?.visibility = View.VISIBLE
                        otherPaymentOptionLayout?.visibility = View.GONE
                        cardPaymentLayout?.visibility = View.GONE
                    }
                } else {
                    // Reached only in subscription mode, when filtering removed every installed
                    // app; the non-subscription branch below cannot run here, because without
                    // filtering the list always has at least one entry.
                    if (recurringSubId != null && recurringSubId != "") {
                        morePaymentOptionLayout?.visibility = View.GONE
                        otherPaymentOptionLayout?.visibility = View.GONE
                        refreshPaymentOptions()
                        addNewUpiLayout?.visibility = View.VISIBLE
                        cardPaymentLayout?.visibility = View.VISIBLE
                    } else {
                        otherPaymentOptionLayout?.visibility = View.VISIBLE
                        morePaymentOptionLayout?.visibility = View.GONE
                        cardPaymentLayout?.visibility = View.GONE
                    }
                }

            } else {
                morePaymentOptionLayout?.visibility = View.GONE
                moreUpiPaymentText?.visibility = View.GONE
                upiEnabled = false
                if (recurringSubId != null && recurringSubId != "") {
                    otherPaymentOptionLayout?.visibility = View.GONE
                    refreshPaymentOptions()
                    addNewUpiLayout?.visibility = View.VISIBLE
                    cardPaymentLayout?.visibility = View.VISIBLE
                } else {
                    otherPaymentOptionLayout?.visibility = View.VISIBLE
                    addNewUpiLayout?.visibility = View.VISIBLE
                    cardPaymentLayout?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Wraps the single product into billing params and opens the Play purchase UI on this
     * activity; the outcome arrives in purchaseListener.
     */
    private fun launchBillingFlow(productDetails: ProductDetails) {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken("")
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        billingClient?.launchBillingFlow(this, billingFlowParams)
    }

    /**
     * Loads gateway logo URLs for the four quick-pick bank tiles; the same four codes are sent
     * when those tiles are tapped in onClick.
     */
    private fun loadBankLogos() {
        if (razorpay != null) {
            axisBankImage?.setImageURI(razorpay?.getBankLogoUrl("UTIB"))
            iciciBankImage?.setImageURI(razorpay?.getBankLogoUrl("ICIC"))
            sbiBankImage?.setImageURI(razorpay?.getBankLogoUrl("SBIN"))
            hdfcBankImage?.setImageURI(razorpay?.getBankLogoUrl("HDFC"))
        }
    }

    // Removes the fragment shown in the home container when it is the only one
    private fun removeHomeFragment() {
        // fragments.size counts every fragment in the manager, so nothing is removed when more
        // than one is attached. findFragmentById must return a fragment here, or the !! throws.
        if (supportFragmentManager.fragments.size == 1) {
            val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(fragment!!)
            transaction.commit()
        }
    }

    /**
     * Clears any current selection and rebuilds the preferred list. Exceptions are swallowed so
     * text and focus callbacks can call it on every change.
     */
    private fun refreshPaymentOptions() {
        try {
            resetPaymentState()
            showPreferredPayments()
        } catch (e: Exception) {
        }
    }

    /**
     * Always uses the vertical list and full adapter regardless of upiEnabled; callers run it in
     * subscription mode or while UPI is enabled.
     */
    private fun refreshUpiApps() {
        upiRecycler?.layoutManager = upiRecycler?.verticalLayoutManager()
        val adapter = UpiAppAdapter(this)
        upiRecycler?.adapter = adapter
        adapter.setItems(upiApps)
        adapter.setRazorpay(razorpay!!)
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows the "more UPI" link and hides the new-UPI entry first, so callers that need the entry
     * visible must set it after this call.
     */
    private fun showPaymentApps(upiEnabled: Boolean) {
        // initialize, set and notify adapter
        moreUpiPaymentText?.visibility = View.VISIBLE
        addNewUpiLayout?.visibility = View.GONE

        // true gives the full vertical UpiAppAdapter; false gives the compact horizontal one used
        // once other options are open.
        if (upiEnabled) {
            upiRecycler?.layoutManager = upiRecycler?.verticalLayoutManager()
            val adapter = UpiAppAdapter(this)
            upiRecycler?.adapter = adapter
            adapter.setItems(upiApps)
            adapter.setRazorpay(razorpay!!)
            adapter.notifyDataSetChanged()
        } else {
            upiRecycler?.layoutManager = upiRecycler?.horizontalLayoutManager()
            val adapter = UpiAppHorizontalAdapter(this)
            upiRecycler?.adapter = adapter
            adapter.setItems(upiApps)
            adapter.setRazorpay(razorpay!!)
            adapter.notifyDataSetChanged()
        }


    }

    /**
     * Wallet list adapter; rows report picks back through onItemSelected.
     */
    private fun showWallets() {
        val adapter = WalletItemAdapter(this)
        walletRecycler?.adapter = adapter
        adapter.setItems(walletNames)
        adapter.setRazorpay(razorpay!!)
        adapter.notifyDataSetChanged()
    }

    /**
     * Non-cancelable, so only the OK button closes it; any exception while building or showing it
     * is printed instead of propagating.
     */
    private fun showErrorDialog(message: String) {
        try {
            val alertDialog = AlertDialog.Builder(this)
                .setTitle("Hi")
                .setCancelable(false)
                .setMessage(message)
                .setNegativeButton(android.R.string.ok, null)
                .setIcon(R.mipmap.ic_launcher_round)
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancelable info dialog used for gateway and VPA messages; unlike showErrorDialog it does not
     * catch exceptions.
     */
    private fun showMessageDialog(message: String) {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle("Message!")
            .setCancelable(true)
            .setMessage(message)
            .setNegativeButton(android.R.string.ok, null)
            .setIcon(R.mipmap.ic_launcher_round)
            .show()
    }

    /**
     * Builds a card request from the card form data. The two try blocks are independent, so if the
     * common fields fail the card fields are still added and submitted.
     */
    private fun submitNewCardPayment(cardDetails: NewCardDetails) {
        // create new json with all the pre filled information
        try {
            paymentRequest = JSONObject("{currency: 'INR'}")

            try {
                // Amount in paise: finalAmount 299 becomes 29900.
                paymentRequest.put("amount", finalAmount * 100)
                    paymentRequest.put("contact", contact)
                    paymentRequest.put("email", email)
                // Any saveCard value other than 1 sends save 0.
                if (cardDetails.saveCard == 1) {
                    paymentRequest.put("save", 1)
                } else {
                    paymentRequest.put("save", 0)
                }
                // Use subscription id as well check subscription id
                if (recurringSubId != null && recurringSubId != "") {
                    paymentRequest.put("subscription_id", recurringSubId)
                } else {
                    paymentRequest.put("customer_id", customerId)
                    paymentRequest.put("order_id", razorpayOrderId)
                }

                val jsonObject = JSONObject()
                jsonObject.put("order_id", orderId)
                jsonObject.put("user_id", UserSession.getUser().userId)
                paymentRequest.put("notes", jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                paymentRequest.put("method", "card")
                // Card fields go in as flat keys written in bracket form, not as a nested object.
                paymentRequest.put("card[name]", cardDetails.cardName)
                paymentRequest.put("card[number]", cardDetails.cardNumber)
                paymentRequest.put("card[expiry_month]", cardDetails.expiryMonth)
                paymentRequest.put("card[expiry_year]", cardDetails.expiryYear)
                paymentRequest.put("card[cvv]", cardDetails.cvv)
                validateAndSubmitPayment()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {

        }
    }

    /**
     * Netbanking request for one bank code. It always sends customer_id and order_id and never
     * subscription_id, even in subscription mode.
     */
    fun submitNetbankingPayment(bankCode: String) {
        // create new json with all the pre filled information
        try {
            paymentRequest = JSONObject("{currency: 'INR'}")
            paymentRequest.put("amount", finalAmount * 100)
            paymentRequest.put("contact", contact)
            paymentRequest.put("email", email)
            paymentRequest.put(
                "customer_id",
                customerId
            )
            paymentRequest.put("order_id", razorpayOrderId)

            val jsonObject = JSONObject()
            jsonObject.put("order_id", orderId)
            jsonObject.put("user_id", UserSession.getUser().userId)
            paymentRequest.put("notes", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            paymentRequest.put("method", "netbanking")
            paymentRequest.put("bank", bankCode)
            validateAndSubmitPayment()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //submit upi apps payment payment request
    private fun submitUpiAppPayment(packageName: String) {
        try {
            paymentRequest = JSONObject("{currency: 'INR'}")

            try {
                paymentRequest.put("amount", finalAmount * 100)
                paymentRequest.put("contact", contact)
                paymentRequest.put("email", email)
                paymentRequest.put("upi_app_package_name", packageName)
                paymentRequest.put("display_logo", true)

                // Use subscription id as well check subscription id
                if (recurringSubId != null && recurringSubId != "") {
                    paymentRequest.put("subscription_id", recurringSubId)
                } else {
                    paymentRequest.put("customer_id", customerId)
                    paymentRequest.put("order_id", razorpayOrderId)
                }

                val jsonObject = JSONObject()
                jsonObject.put("order_id", orderId)
                jsonObject.put("user_id", UserSession.getUser().userId)
                paymentRequest.put("notes", jsonObject)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                paymentRequest.put("description", "Northwind Payment")
                paymentRequest.put("method", "upi")
                // Together with the package name, this asks for the app hand-off flow rather than
                // a collect request.
                paymentRequest.put("_[flow]", "intent")
                validateAndSubmitPayment()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } finally {

        }
    }


    // submit upi collect request for the entered vpa
    private fun submitUpiCollect() {
        paymentRequest = JSONObject("{currency: 'INR'}")
        val upiId = vpaInput?.text.toString()
        try {
            paymentRequest = JSONObject("{currency: 'INR'}")
                paymentRequest.put("amount", finalAmount * 100)
                paymentRequest.put("contact", contact)
                paymentRequest.put("email", email)

                // Use subscription id as well check subscription id
                if (recurringSubId != null && recurringSubId != "") {
                    paymentRequest.put("subscription_id", recurringSubId)
                } else {
                    paymentRequest.put("customer_id", customerId)
                    paymentRequest.put("order_id", razorpayOrderId)
                }

                val jsonObject = JSONObject()
                jsonObject.put("order_id", orderId)
                jsonObject.put("user_id", UserSession.getUser().userId)
                paymentRequest.put("notes", jsonObject)

                // save is only added when the box is checked; otherwise the key is left out
                // entirely.
                if (vpaCheckBox != null){
                    if ((vpaCheckBox as CheckBox).isChecked) {
                       paymentRequest.put("save", 1)
                    }
                }
        } catch (e: Exception){
            e.printStackTrace()
        }
        try {
            paymentRequest.put("method", "upi")
            paymentRequest.put("vpa", upiId)
            validateAndSubmitPayment()
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    // Submits Wallet payment request
    private fun submitWalletPayment(walletName: String, mobileNo: String) {
        try {
            paymentRequest = JSONObject("{currency: 'INR'}")
            paymentRequest.put("amount", finalAmount * 100)
            paymentRequest.put("contact", mobileNo)
            paymentRequest.put("email", email)
            paymentRequest.put("customer_id", customerId)
            paymentRequest.put("order_id", razorpayOrderId)

            val jsonObject = JSONObject()
            jsonObject.put("order_id", orderId)
            jsonObject.put("user_id", UserSession.getUser().userId)
            paymentRequest.put("notes", jsonObject)

            paymentRequest.put("save", 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            paymentRequest.put("method", "wallet")
            paymentRequest.put("wallet", walletName)
        } catch (e: Exception){
            e.printStackTrace()
        }

        // Outside both try blocks, so submission is attempted even if building the request partly
        // failed.
        validateAndSubmitPayment()
    }

    // submit saved card payment
    private fun submitSavedCardPayment() {
        // create new json with all the pre filled information
        try {
            paymentRequest = JSONObject("{currency: 'INR'}")

            try {
                    paymentRequest.put("amount", finalAmount * 100)
                        paymentRequest.put("contact", contact)
                        paymentRequest.put("email", email)
                        paymentRequest.put("save", 1)
                        // Use subscription id as well check subscription id
                        if (recurringSubId != null && recurringSubId != "") {
                            paymentRequest.put("subscription_id", recurringSubId)
                        } else {
                            paymentRequest.put(
                                "customer_id",
                                customerId
                            )
                            paymentRequest.put("order_id", razorpayOrderId)
                        }

                        val jsonObject = JSONObject()
                        jsonObject.put("order_id", orderId)
                        jsonObject.put("user_id", UserSession.getUser().userId)
                        paymentRequest.put("notes", jsonObject)

            } catch (e: Exception){
                e.printStackTrace()
            }

            try {
                paymentRequest.put("method", "card")
                paymentRequest.put("token", savedPaymentDetails.get("id").asString)
                paymentRequest.put("card[cvv]",savedPaymentDetails.get("cvv").asString)
                validateAndSubmitPayment()
            } catch (e: Exception){
                e.printStackTrace()
            }
        } finally {

        }
    }

    //submit saved upi payment request
    private fun submitSavedUpiPayment() {
        try {
            paymentRequest = JSONObject("{currency: 'INR'}")
            vpaInput?.text.toString()

            try {
                paymentRequest = JSONObject("{currency: 'INR'}")
                paymentRequest.put("amount", finalAmount * 100)
                paymentRequest.put("contact", contact)
                paymentRequest.put("email", email)
                paymentRequest.put("customer_id",  customerId)
                paymentRequest.put("order_id", razorpayOrderId)

                val jsonObject = JSONObject()
                jsonObject.put("order_id", orderId)
                jsonObject.put("user_id", UserSession.getUser().userId)
                paymentRequest.put("notes", jsonObject)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                paymentRequest.put("method", "upi")
                paymentRequest.put("token", savedPaymentDetails.get("id").asString)
                validateAndSubmitPayment()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {

        }
    }

    /**
     * Every submit path ends here. Validation is asynchronous, and the WebView is made visible
     * only on success, right before submit, so the gateway can render into the view set by
     * attachWebView.
     */
    private fun validateAndSubmitPayment() {
        razorpay?.validateFields(paymentRequest, object : ValidationListener {
            override fun onValidationSuccess() {
                try {
                    webView?.visibility = View.VISIBLE
                    razorpay?.submit(paymentRequest, this@PaymentOptionActivity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onValidationError(p0: MutableMap<String, String>?) {
                // Only the "field" entry of the error map is shown; if it is absent the toast
                // reads "Validation: null".
                Toast.makeText(this@PaymentOptionActivity, "Validation: ${p0?.get("field")}", Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Does nothing unless the user is logged in. Both contact values present hides the entry row.
     * Exactly one missing re-purposes the single input for the missing value. Neither present
     * matches no branch, so the row keeps its layout default.
     */
    private fun updateContactFields() {
        if (GarveFen.getInstance().isUserLoggedIn()) {
            val user = UserSession.getUser()
            when {
                user.mobileNumber.isNullOrEmpty().not() && user.email.isNullOrEmpty().not() -> {
                    // both provided -> hide the contact entry and block the overlay
                    contact = "+${user.mobileNumber}"
                    email = user.email!!
                    paymentGetLayout?.visibility = View.GONE
                    setGradientOverlayBlocking(true)
                }
                user.mobileNumber.isNullOrEmpty().not() && user.email.isNullOrEmpty() -> {
                    // email missing -> allow editing so user can enter email
                    contact = "+${user.mobileNumber}"
                    paymentGetLayout?.visibility = View.VISIBLE
                    paymentMobileInput?.hint = resources.getString(R.string.str_enter_emailid)
                    paymentMobileInput?.inputType = EditorInfo.TYPE_TEXT_VARIATION_EMAIL_SUBJECT
                    setGradientOverlayBlocking(false)
                }
                user.mobileNumber.isNullOrEmpty() && user.email.isNullOrEmpty().not() -> {
                    // phone missing -> allow editing so user can enter phone
                    email = user.email!!
                    paymentGetLayout?.visibility = View.VISIBLE
                    paymentMobileInput?.hint = resources.getString(R.string.str_enter_mobilenumber)
                    paymentMobileInput?.inputType = EditorInfo.TYPE_CLASS_PHONE
                    setGradientOverlayBlocking(false)
                }
            }
        }
    }

    /**
     * A missing "items" key leaves the layout visibility unchanged; an empty array hides it. The
     * adapter is rebuilt on each call and receives the list both through its constructor and
     * through setItems.
     */
    private fun showPreferredPayments() {
        if (preferredPaymentsJson != null && preferredPaymentsJson.get("items") != null) {
            val preferredPaymentList: JsonArray =
                preferredPaymentsJson.get("items").asJsonArray
            val preferredPaymentArrayList: ArrayList<JsonObject> =
                ArrayList<JsonObject>()
            for (preferredPayment in preferredPaymentList) {
                preferredPaymentArrayList.add(preferredPayment.asJsonObject)
            }
            if (preferredPaymentArrayList.size > 0) {
                preferredPaymentLayout?.visibility = View.VISIBLE
                // initialize, set and notify adapter
                preferredPaymentAdapter = PreferredPaymentAdapter(
                    razorpay,
                    preferredPaymentArrayList,
                    this
                )
                preferredPaymentAdapter?.setItems(preferredPaymentArrayList)
                preferredPaymentRecycler?.adapter = preferredPaymentAdapter
                preferredPaymentAdapter?.notifyDataSetChanged()
            } else {
                preferredPaymentLayout?.visibility = View.GONE
            }
        }
    }


    // Reset selected payment method and hide the pay now button
    private fun resetPaymentState() {
        paymentMethod = ""
        payNowButton?.isClickable = false
        payNowButton?.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.grey))
        savedPaymentDetails = JsonObject()
        payNowLayout?.visibility = View.GONE
    }


    // verify vpa and submit the upi collect request if it is valid
    private fun verifyVpa() {
        // An empty VPA only shows a toast. Anything else shows a spinner while the gateway checks
        // it.
        if (vpaInput?.text!!.length == 0) Toast.makeText(
            this,
            "Please Enter UPI Id",
            Toast.LENGTH_LONG
        ).show()
        else if (vpaInput?.text!!.length > 0) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog!!.setMessage("Please wait ...")
            progressDialog!!.show()

            razorpay?.isValidVpa(
                vpaInput?.text.toString(),
                object : ValidateVpaCallback {
                    override fun onResponse(validationResponse: JSONObject?) {
                        progressDialog?.dismiss()
                        val response = validationResponse as JSONObject
                        // No "success" key means the gateway returned an error object, whose
                        // "description" is shown. A true success proceeds to the collect request;
                        // false shows a fixed message.
                        if (response.isNull("success")) {
                            val error = response.get("error") as JSONObject

                            val errorDescription = error.get("description").toString()
                            showMessageDialog(errorDescription)
                        } else {
                            if (response.get("success") as Boolean) {
                                submitUpiCollect()
                            } else {
                                showMessageDialog("Invalid VPA. Please enter a valid Virtual Payment Address")
                            }
                        }
                    }

                    override fun onFailure() {
                        progressDialog?.dismiss()
                        showMessageDialog("Error validating VPA")
                    }

                })
        }
    }


    // hides the keyboard
    private fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm: InputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Must run after initRazorpay, because razorpay is null until then and the safe call would
     * silently skip.
     */
    private fun attachWebView() {
        razorpay?.setWebView(webView)
    }

    /**
     * Turns off focus, touch and editing together, so the input can't be reactivated by tapping.
     */
    private fun setPhoneInputEnabled(enabled: Boolean) {
        paymentMobileInput?.apply {
            isFocusable = enabled
            isFocusableInTouchMode = enabled
            isClickable = enabled
            isEnabled = enabled
        }
    }

    /**
     * After a contact value is accepted: greys the continue text with a translucent foreground
     * (View.foreground needs API 23), shows the edit icon and lifts the overlay.
     */
    private fun lockPhoneInput() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            paymentMobileContinueText?.foreground = getDrawable(R.color.trans_white_color)
        }
        paymentMobileEditIcon?.visibility = View.VISIBLE
        paymentMobileContinueText?.isClickable = false
        paymentMobileContinueText?.isFocusable = false
        setGradientOverlayBlocking(true)
    }

    /**
     * true hides the overlay, and its touch listener returns false. false shows it, and the
     * listener returns true, consuming every touch so the options beneath cannot be reached until
     * contact details are confirmed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setGradientOverlayBlocking(block: Boolean) {
        if (block) {
            paymentGradientView?.visibility = View.GONE
            paymentGradientView?.isClickable = !block
            paymentGradientView?.isFocusable = !block
            paymentGradientView?.setOnTouchListener { _, _ ->
                !block
            }
        } else {
            paymentGradientView?.visibility = View.VISIBLE
            paymentGradientView?.isClickable = !block
            paymentGradientView?.isFocusable = !block
            paymentGradientView?.setOnTouchListener { _, _ ->
                !block
            }
        }
    }

    /**
     * Replaces the submit button's listener on each call, so the last wallet picked is the one
     * paid. At least 10 characters are required, so a 9-digit number is rejected.
     */
    private fun bindWalletSubmit(walletName: String) {
        submitWalletButton?.setOnClickListener { view ->
            if(walletMobileInput?.text.isNullOrEmpty().not() && walletMobileInput?.text?.length!! >= 10) {
                submitWalletPayment(walletName, walletMobileInput?.text.toString())
            } else {
                Toast.makeText(this, "Please Enter valid mobile number", Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Order matters: the intent extras are read before updateContactFields, the price text and
     * initRazorpay use them, and purchaseListener is only ready at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_payment_options)
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setupBottomSheet()

        finalAmount = intent.getIntExtra("final_amount", 0)
        // getStringExtra returns null for a missing extra, and toString turns that into the text
        // "null" rather than an empty string; recurringSubId below keeps the null instead.
        productList = intent.getStringExtra("final_product_list").toString()
        subscriptionList = intent.getStringExtra("final_subscription_list").toString()
        orderId = intent.getStringExtra("order_id").toString()
        razorpayOrderId = intent.getStringExtra("razorpay_order_id").toString()
        razorpayKey = intent.getStringExtra("razorpay_key").toString()
        customerId = intent.getStringExtra("razorpay_customer_id").toString()
        preferredPayments = intent.getStringExtra("razorpay_preferred_payment").toString()
        recurringSubId = intent.getStringExtra("razorpay_recurring_sub_id")
        googleProductId = intent?.getStringExtra("google_product_id")
        googleProductType = intent?.getStringExtra("google_product_type")

        // Parse failures are ignored, leaving preferredPaymentsJson as an empty object.
        if (preferredPayments.isNotEmpty()) {
            try {
                val listType = object : TypeToken<JsonObject>() {}.type
                val preferredPaymentJson: JsonObject =
                    Gson().fromJson(preferredPayments, listType)
                preferredPaymentsJson = preferredPaymentJson
            } catch (e: JsonParseException) {
            }
        }

        webView = findViewById(R.id.payment_webview)
        moreUpiPaymentText = findViewById(R.id.more_upi_payment_tv)
        vpaInput = findViewById(R.id.enter_vpa_id)
        verifyVpaButton = findViewById(R.id.verify_vpa_id)
        addNewUpiLayout = findViewById(R.id.add_new_upi_layout)
        walletRecycler = findViewById(R.id.wallet_recyclerview)
        upiRecycler = findViewById(R.id.upi_recyclerview)
        totalAmountText = findViewById(R.id.total_amount_tv)
        viewBillText = findViewById(R.id.view_bill_tv)

        addNewCardLayout = findViewById(R.id.add_new_card_layout)
        moreNetbankingText = findViewById(R.id.more_netbanking_payment_tv)
        preferredPaymentLayout = findViewById(R.id.preferred_payment_layout)
        payNowButton = findViewById(R.id.pay_now_btn)
        payNowLayout = findViewById(R.id.pay_now_btn_layout)
        preferredPaymentRecycler = findViewById(R.id.preferred_payment_rv)
        preferredPaymentRecycler?.layoutManager = preferredPaymentRecycler?.verticalLayoutManager()
        axisBankImage = findViewById(R.id.axis_bank_iv)
        iciciBankImage = findViewById(R.id.icici_bank_iv)
        sbiBankImage = findViewById(R.id.sbi_bank_iv)
        hdfcBankImage = findViewById(R.id.hdfc_bank_iv)
        vpaCheckBox = findViewById(R.id.vpa_checkbox)
        axisBankLayout = findViewById(R.id.axis_bank_layout)
        iciciBankLayout = findViewById(R.id.icici_bank_layout)
        sbiBankLayout = findViewById(R.id.sbi_bank_layout)
        hdfcBankLayout = findViewById(R.id.hdfc_bank_layout)
        googlePlayStoreLayout = findViewById(R.id.google_play_store_layout)
        walletMobileInput = findViewById(R.id.enter_wallet_mobile_number)
        walletImage = findViewById(R.id.wallet_imageview)
        submitWalletButton = findViewById(R.id.submit_wallet_mobile_number)
        walletNumberLayout = findViewById(R.id.wallet_number_layout)
        howItWorksText = findViewById(R.id.how_it_works_tv)
        morePaymentOptionLayout = findViewById(R.id.more_payment_option_layout)
        otherPaymentOptionLayout = findViewById(R.id.other_payment_option_layout)
        cardPaymentLayout = findViewById(R.id.card_payment_layout)
        moreCardPaymentText = findViewById(R.id.more_card_payment_tv)
        paymentMobileInput = findViewById(R.id.payment_mobile_no_ed)
        detailContainer = findViewById(R.id.detail_container)
        paymentMobileEditIcon = findViewById(R.id.payment_mobile_no_edit_iv)
        paymentMobileContinueText = findViewById(R.id.payment_mobile_no_contine_tv)
        paymentGetLayout = findViewById(R.id.payment_get_layout)
        paymentGradientView = findViewById(R.id.payment_gradient_view)
        paymentParentView = findViewById(R.id.rl_payment_parentview)
        upiOptionLayout = findViewById(R.id.upi_option_layout)
        googlePlayMorePayment = findViewById(R.id.googleplay_more_payment)

        walletRecycler?.layoutManager = walletRecycler?.horizontalLayoutManager()
        walletRecycler?.setHasFixedSize(true)

        CommonUtils.fetchCountry(this, "Country")

        updateContactFields()

        // The span ranges assume the currency symbol is a single character at index 0. For an
        // amount of 149 the text is four characters: the first is shrunk to 60% and raised, and
        // the digits keep full size.
        val spannablePrice = SpannableStringBuilder(
            resources.getString(R.string.symbol_inr) + finalAmount
        )
        spannablePrice.setSpan(
            RelativeSizeSpan(0.6f),     // 60% of the current size
            0,
            1,                       // only the currency symbol
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannablePrice.setSpan(
            RelativeSizeSpan(1.0f),
            1,
            spannablePrice.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannablePrice.setSpan(
            SuperscriptSpan(),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) // move to superscript
        totalAmountText?.text = spannablePrice

        // initRazorpay must come first: attachWebView, the preferred-payment adapter and the bank
        // logos all read razorpay.
        initRazorpay()
        attachWebView()
        showPreferredPayments()
        loadBankLogos()

        viewBillText?.setOnClickListener(this)
        moreUpiPaymentText?.setOnClickListener(this)
        verifyVpaButton?.setOnClickListener(this)
        addNewCardLayout?.setOnClickListener(this)
        moreNetbankingText?.setOnClickListener(this)
        payNowButton?.setOnClickListener(this)
        moreCardPaymentText?.setOnClickListener(this)
        axisBankLayout?.setOnClickListener(this)
        iciciBankLayout?.setOnClickListener(this)
        sbiBankLayout?.setOnClickListener(this)
        hdfcBankLayout?.setOnClickListener(this)
        howItWorksText?.setOnClickListener(this)
        morePaymentOptionLayout?.setOnClickListener(this)
        paymentMobileContinueText?.setOnClickListener(this)
        paymentMobileEditIcon?.setOnClickListener(this)
        googlePlayStoreLayout?.setOnClickListener(this)

        // Focusing the VPA field drops any other selection and hides the wallet number row. The
        // UPI list is refreshed in subscription mode or while UPI is enabled.
        vpaInput?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                refreshPaymentOptions()
                walletNumberLayout?.visibility = View.GONE
                if ((recurringSubId != null && recurringSubId != "") || upiEnabled){
                    refreshUpiApps()
                }
            }
        }

        vpaInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Verify turns green and clickable only above one character, so "a" keeps it grey and
            // "ab" enables it. Every edit also clears the current selection.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 1) {
                    verifyVpaButton?.isClickable = true
                    verifyVpaButton?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.green))
                } else {
                    verifyVpaButton?.isClickable = false
                    verifyVpaButton?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.grey))
                }
                walletNumberLayout?.visibility = View.GONE

                refreshPaymentOptions()
                if ((recurringSubId != null && recurringSubId != "") || upiEnabled ) {
                    refreshUpiApps()
                }
            }

        })

        // Focusing the wallet number field clears the VPA text, which fires the VPA watcher and
        // runs refreshPaymentOptions a second time.
        walletMobileInput?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
               try {
                   refreshPaymentOptions()
                   vpaInput?.text!!.clear()
                   verifyVpaButton?.isClickable = false
                   verifyVpaButton?.backgroundTintList =
                       ColorStateList.valueOf(resources.getColor(R.color.grey))
                   walletMobileInput?.requestFocus()
               } catch (e: Exception){
               }
            }
        }

        walletMobileInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit to the wallet number clears the current selection and the VPA, so a
            // wallet entry and a VPA are never pending together.
            override fun afterTextChanged(s: Editable?) {
                try {
                    refreshPaymentOptions()
                    vpaInput?.text!!.clear()
                    verifyVpaButton?.isClickable = false
                    verifyVpaButton?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.grey))
                } catch (e: Exception){
                }
            }

        })

        val activityShortCode = PaymentOptionActivity::class.simpleName

        CommonUtils.trackScreen(this, activityShortCode!!, "")

        // On OK with a purchase list, each purchase goes to handlePurchase and the connection
        // stays open until onDestroy. Any other result logs the code, shows the library's debug
        // message if it has one, resets the flag and ends the connection.
        purchaseListener = PurchasesUpdatedListener { billingResult, purchases ->
            logeExt("purchaseupdatelistner")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                logeExt("purchaseupdatelistner : " + billingResult.responseCode)
                for (purchase in purchases) handlePurchase(
                    purchase
                )
            } else {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    logeExt("purchaseupdatelistner : ${billingResult.responseCode} : USER_CANCELED")
                } else {
                    logeExt("purchaseupdatelistner : ${billingResult.responseCode} : other error code")
                }
                if (billingResult.debugMessage.isNotEmpty()) {
                    showErrorDialog(billingResult.debugMessage)
                }
                setPurchasing(false)
                billingClient?.endConnection()
            }
        }

    }

    /**
     * Forwards every activity result to Razorpay so it can finish flows that went through another
     * activity, such as a UPI app.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        razorpay?.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * With exactly one fragment, back removes it only if it is the card or netbanking fragment;
     * any other single fragment ignores back. With zero or several fragments, the default handling
     * runs.
     */
    override fun onBackPressed() {
        if(supportFragmentManager.fragments.size == 1) {
            val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
            if (fragment is CardPaymentFragment || fragment is NetBankingFragment) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(fragment)
                transaction.commit()
            }
        } else {
            super.onBackPressed()
        }
    }

    // Payment success interface
    override fun onPaymentSuccess(p0: String?) {
        webView?.visibility = View.GONE
        val f = PaymentResultFragment()
        val args = Bundle()
        args.putString("payment_from", "storepage")
        args.putInt("payment_price", finalAmount)
        args.putString("payment_order_id", orderId)
        args.putString("payment_user_name", UserSession.getUser().userName)
        f.arguments = args
        addFragment(f, f.getFragmentTag(), "slide_up")
    }

    // Payment error interface
    override fun onPaymentError(p0: Int, p1: String?) {

        webView?.visibility = View.GONE

        try {
            val type = object : TypeToken<JsonObject>() {}.type
            val paymentResponse: JsonObject = Gson().fromJson(p1, type)
            val paymentErrorDescription: String =
                paymentResponse.get("error").asJsonObject.get("description").asString
            showMessageDialog(paymentErrorDescription)
        } catch (e: Exception) {
        }
    }

    /**
     * Every click first disables and hides pay now, then the view id picks the action and data is
     * parsed to match: card form JSON, saved-item JSON, a bank row position or a serialized
     * ApplicationDetails.
     */
    override fun onItemClick(
        position: Long,
        view: View,
        data: String
    ) {

        payNowButton?.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.grey))
        payNowButton?.isClickable = false
        payNowLayout?.visibility = View.GONE
        val id = view.id

        when (id) {

            // New card from the card fragment: the fragment is removed first, then the request is
            // built from the form data.
            R.id.card_pay_now_btn -> {
                removeHomeFragment()
                val type = object : TypeToken<NewCardDetails>() {}.type
                val cardDetails: NewCardDetails = Gson().fromJson(data, type)
                submitNewCardPayment(cardDetails)
            }

            R.id.cvv_tv -> {
                val type = object : TypeToken<JsonObject>() {}.type
                val cardDetails: JsonObject = Gson().fromJson(data, type)
                // A CVV of three or more characters arms pay now for this card; "12" instead
                // clears the selection.
                if (cardDetails.get("cvv").asString.length >= 3) {
                    savedPaymentDetails = cardDetails
                    paymentMethod = "saved_card_payment"
                    payNowButton?.isClickable = true
                    payNowButton?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.green))
                    payNowLayout?.visibility = View.VISIBLE
                } else {
                    resetPaymentState()
                    if (upiEnabled) showPaymentApps(upiEnabled)
                }
            }

            R.id.netbanking_item_layout -> {
                removeHomeFragment()
                // position indexes bankCodes, which parsePaymentMethods filled in map order.
                submitNetbankingPayment(bankCodes[position.toInt()])
            }

            // Tapping a saved card row only clears state; a payment is armed later through the CVV
            // callback.
            R.id.saved_card_layout -> {
                resetPaymentState()
                if (upiEnabled) showPaymentApps(upiEnabled)
                try {
                    vpaInput?.text!!.clear()
                    verifyVpaButton?.isClickable = false
                    verifyVpaButton?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.grey))
                    walletNumberLayout?.visibility = View.GONE
                } catch (e: Exception){
                }
            }

            R.id.saved_upi_layout -> {
                val type = object : TypeToken<JsonObject>() {}.type
                val upiDetails: JsonObject = Gson().fromJson(data, type)
                savedPaymentDetails = upiDetails
                paymentMethod = "saved_upi_payment"
                payNowButton?.isClickable = true
                payNowButton?.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.green))
                payNowLayout?.visibility = View.VISIBLE
                if (upiEnabled) showPaymentApps(upiEnabled)
                try {
                    vpaInput?.text!!.clear()
                    verifyVpaButton?.isClickable = false
                    verifyVpaButton?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.grey))
                    walletNumberLayout?.visibility = View.GONE
                } catch (e: Exception){
                }
            }

            // Picking a UPI app rebuilds the preferred list without resetting state, then arms pay
            // now with the app's package name.
            R.id.upi_item_imageview -> {
                showPreferredPayments()

                paymentMethod = "upi_payment"
                payNowButton?.isClickable = true
                payNowButton?.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.green))
                payNowLayout?.visibility = View.VISIBLE
                val type = object : TypeToken<ApplicationDetails>() {}.type
                val upiAppDetails: ApplicationDetails = Gson().fromJson(data, type)
                upiPackageName = upiAppDetails.packageName
                try {
                    vpaInput?.text!!.clear()
                    verifyVpaButton?.isClickable = false
                    verifyVpaButton?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.grey))
                    hideKeyboard()
                } catch (e: Exception){
                }
            }

            // Despite the id, the data is parsed as a UPI app and the app payment is submitted at
            // once, without pay now.
            R.id.wallet_item_imageview -> {
                val type = object : TypeToken<ApplicationDetails>() {}.type
                val upiAppDetails: ApplicationDetails = Gson().fromJson(data, type)
                val packageName: String = upiAppDetails.packageName
                submitUpiAppPayment(packageName)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Returning from the Play UI or any other screen re-allows a billing start.
        isPurchasing = false
    }

    /**
     * Routes every click bound in onCreate.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        if(viewId == R.id.view_bill_tv) {
            AlertDialog.Builder(this)
                .setTitle("Product Details")
                .setCancelable(true)
                .setMessage(productList)
                .setNegativeButton(android.R.string.ok, null)
                .setIcon(R.mipmap.ic_launcher_round)
                .show()
        } else if (viewId == R.id.more_upi_payment_tv) {
            refreshPaymentOptions()
            addNewUpiLayout?.visibility = View.VISIBLE
            if ((recurringSubId != null && recurringSubId != "") || upiEnabled)
                refreshUpiApps()

        } else if (viewId == R.id.verify_vpa_id) {
            verifyVpa()
        } else if(viewId == R.id.more_card_payment_tv || viewId == R.id.add_new_card_layout) {
            refreshPaymentOptions()
            // Both option fragments receive the Razorpay client and this activity, plus the amount
            // and order lists; the netbanking one also gets the parsed bank list as a
            // Serializable.
            val cardPaymentFragment = CardPaymentFragment.createInstance(razorpay, this)
            val bundle = Bundle()
            bundle.putInt("final_amount", finalAmount)
            bundle.putString("final_product_list", productList)
            bundle.putString("final_subscription_list", subscriptionList)
            cardPaymentFragment.arguments = bundle
            addFragment(cardPaymentFragment, cardPaymentFragment.getFragmentTag(), "")
        } else if (viewId == R.id.more_netbanking_payment_tv) {
            refreshPaymentOptions()
            val netBankingFragment = NetBankingFragment.createInstance(razorpay, this)
            val bundle2 = Bundle()
            bundle2.putSerializable("bankDetailsList", bankDetails)
            bundle2.putInt("final_amount", finalAmount)
            bundle2.putString("final_product_list", productList)
            bundle2.putString("final_subscription_list", subscriptionList)
            netBankingFragment.arguments = bundle2
            addFragment(netBankingFragment, netBankingFragment.getFragmentTag(), "")
        } else if (viewId == R.id.pay_now_btn) {
            // An empty or unknown paymentMethod matches no branch, so a tap does nothing.
            when(paymentMethod) {
                "upi_payment" -> {
                    submitUpiAppPayment(upiPackageName)
                }
                "saved_upi_payment" -> {
                    submitSavedUpiPayment()
                }
                "saved_card_payment" -> {
                    submitSavedCardPayment()
                }
            }
        } else if (viewId == R.id.axis_bank_layout) {
            submitNetbankingPayment("UTIB")
        } else if (viewId == R.id.icici_bank_layout) {
            submitNetbankingPayment("ICIC")
        } else if (viewId == R.id.sbi_bank_layout) {
            submitNetbankingPayment("SBIN")
        } else if (viewId == R.id.hdfc_bank_layout) {
            submitNetbankingPayment("HDFC")
        } else if (viewId == R.id.how_it_works_tv) {
            showMessageDialog("1. Open UPI linked app on your phone or tap on the notification received for the same in SMS. \n2. Check the collect request from northwind in pending transaction in linked UPI app. \n3. Complete the payment by accepting the request and entering UPI pin.")
        } else if (viewId == R.id.more_payment_option_layout) {
            // Opening the other options switches UPI to the compact list and reveals the card and
            // other sections.
            upiEnabled = false
            showPaymentApps(false)

            refreshPaymentOptions()
            morePaymentOptionLayout?.visibility = View.GONE
            otherPaymentOptionLayout?.visibility = View.VISIBLE
            cardPaymentLayout?.visibility = View.VISIBLE

        } else if (viewId == R.id.payment_mobile_no_contine_tv) {
            // An empty input gets an error matching the current mode, read from the hint.
            // Non-empty input is validated, and on success the field is locked.
            if (paymentMobileInput?.text.isNullOrEmpty()) {
                if (paymentMobileInput?.hint == resources.getString(R.string.str_enter_emailid)){
                    paymentMobileInput?.error = "Invalid Email Id"
                } else {
                    paymentMobileInput?.error = "Invalid phone number"
                }
            } else {
                val valid = validatePhoneOrEmail(paymentMobileInput?.text.toString())
                if (valid) {
                    setPhoneInputEnabled(false)
                    lockPhoneInput()
                }
            }
        } else if (viewId == R.id.payment_mobile_no_edit_iv) {
            // Edit reverses lockPhoneInput: the input and continue text become active again and
            // the overlay returns.
            paymentMobileEditIcon?.visibility = View.GONE
            payNowLayout?.visibility = View.GONE

            setPhoneInputEnabled(true)
            paymentMobileContinueText?.isClickable = true
            paymentMobileContinueText?.isFocusable = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                paymentMobileContinueText?.foreground = null
            }
            setGradientOverlayBlocking(false)
        } else if (viewId == R.id.google_play_store_layout) {
            // Offline resets the flag with a toast. With a product id, billing starts only when no
            // purchase is already running; a missing id only shows a toast.
            if (NetworkUtils.isConnected(this)) {
                if (googleProductId == null || googleProductId!!.isEmpty()) {
                    setPurchasing(true)
                    CommonUtils.showToast("Product not available", this)
                } else if (!isPurchasing) {
                    setPurchasing(true)
                    startBillingConnection()
                }
            } else {
                setPurchasing(false)
                CommonUtils.showToast(getString(R.string.no_internet), this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends whatever Play connection is still open; a null client is skipped.
        billingClient?.endConnection()
    }

    /**
     * The mode comes from the input's hint. Phone mode needs validateMobileNumber to pass and at
     * least 7 characters, then stores the text in contact; email mode stores it in email. Failure
     * sets an error on the field and returns false.
     */
    fun validatePhoneOrEmail(input: String): Boolean {
        return if(paymentMobileInput?.hint != resources.getString(R.string.str_enter_emailid)){
            if(paymentMobileInput!!.validateMobileNumber(input) && paymentMobileInput?.length()!! >= 7) {
                this.contact = paymentMobileInput?.text.toString()
                true
            } else {
                paymentMobileInput?.error = "Invalid phone number"
                false
            }
        } else {
            if (paymentMobileInput!!.validateEmail()) {
                this.email = paymentMobileInput?.text.toString()
                true
            } else {
                paymentMobileInput?.error = "Invalid Email Id"
                false
            }
        }
    }

    /**
     * Accessors for holders of this activity. getPaymentOptions returns the live shared request
     * object, which the next submit call replaces.
     */
    fun getWebView(): WebView? {
        return webView
    }

    fun getRazorpay(): Razorpay? {
        return razorpay
    }

    fun getPaymentOptions() : JSONObject {
        return paymentRequest
    }

    fun getRecurringSubId(): String? {
        return recurringSubId
    }

    fun isUpiEnabled(): Boolean {
        return upiEnabled
    }
    fun getWalletNumberLayout(): ConstraintLayout? {
        return walletNumberLayout
    }
    fun getVerifyVpaButton(): TextView? {
        return verifyVpaButton
    }
    fun getVpaInput(): EditText? {
        return vpaInput
    }

    /**
     * A wallet pick clears the other selections. A logged-in user with a known contact is charged
     * at once; otherwise the number row opens with the wallet's logo and a submit bound to this
     * wallet. Logged-out users get only the reset.
     */
    override fun onItemSelected(position: Int, walletName: String) {
        refreshPaymentOptions()
        try {
            vpaInput?.text!!.clear()
            verifyVpaButton?.isClickable = false
            verifyVpaButton?.backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.grey))
            walletNumberLayout?.visibility = View.GONE
        } catch (e: Exception){
        }
        if (GarveFen.getInstance().isUserLoggedIn()) {
            if (contact.isNotEmpty()){
                submitWalletPayment(walletName, contact)
            } else {
                walletNumberLayout?.visibility = View.VISIBLE
                walletImage?.setImageURI(razorpay?.getWalletSqLogoUrl(walletName))
                bindWalletSubmit(walletName)
            }
        }
    }

    companion object
}
