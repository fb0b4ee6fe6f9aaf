/*
 * Shows a bottom-sheet paywall for one audio collection, prices it by user type, and takes the
 * purchase either to an external payment activity or through Google Play Billing. newInstance
 * packs the arguments into a Bundle; onViewCreated reads them, picks productId and priceAmount,
 * fills the views, loads a hero image, wires the two buttons, starts fetchPreferredPayment and
 * creates the purchases listener. The proceed button opens PaymentOptionsSheet, whose choice comes
 * back through onPaymentModeSelected to createOrder and submitOrder. The server reply either opens
 * PaymentOptionActivity or starts billing: connect, query the product, launch the flow, then
 * onPurchasesUpdated, processPurchase and handlePurchase, which hands off to
 * PaymentSuccessFragment via sheetHost. purchasesUpdatedListener must exist before
 * startBillingConnection runs, which onViewCreated ensures.
 */
package app.dialogs

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import app.state.RequestParams
import app.subscribe.ui.PaymentSuccessFragment
import app.preferences.LocalPreferenceManager
import app.ui.binding.AudioPricePaywallBottomBinding
import app.viewmodels.AccountViewModel
import analytics.AppUtils
import analytics.HomeNavigator
import analytics.encodeBase64
import analytics.isNetworkAvailable
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.subscribe.PaymentOptionActivity
import com.garvefen.vikatan.subscribe.SubscriptionHomeActivity
import com.garvefen.vikatan.ui.main.activities.EBookPreviewActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.nio.charset.StandardCharsets
import com.google.common.collect.ImmutableList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements PaymentOptionsSheet.PaymentListener so the child sheet opened by showPaymentModeSheet
 * can report the chosen mode through onPaymentModeSelected.
 */
class PaywallSheet : BottomSheetDialogFragment(), PaymentOptionsSheet.PaymentListener {

    /**
     * These five fields stay null until onViewCreated copies them from the fragment arguments.
     */
    private var  story: Story? = null;
    private var  collectionId : String? = null;
    private var  price : String? = null;
    private var  discountPrice : String? = null;
    private var  navigationUrl : String? = null;

    /**
     * Set by the caller; handlePurchase uses it to show the success screen, so if it is null the
     * sheet just dismisses after a purchase.
     */
    var  sheetHost: HomeNavigator? = null

    private lateinit var  mLoginViewModel : AccountViewModel;
    /**
     * Filled asynchronously by fetchPreferredPayment; while it is null, openPaymentOptions leaves
     * out the preferred-payment extra.
     */
    var preferredPayment: JsonObject? = null;

    companion object {
        /**
         * The Bundle keys here must match the keys read in onViewCreated. price and discountPrice
         * are later parsed with toInt, so they must be whole-number text such as "200".
         */
        fun newInstance(collectionId : String?, story: Story?, price: String?, discountPrice: String?, navigationUrl: String?) : PaywallSheet{
            val f = PaywallSheet()
            val b = Bundle()
            b.putString("collectionID", collectionId)
            b.putParcelable("Story", story)
            b.putString("price", price)
            b.putString("discount_price", discountPrice)
            b.putString("navigationUrl", navigationUrl)
            f.setArguments(b)
            return f
        }
    }

    lateinit var binding: AudioPricePaywallBottomBinding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment and created before onViewCreated, which needs it for
        // fetchPreferredPayment and later for order submission.
        mLoginViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        binding = AudioPricePaywallBottomBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Replaced in onViewCreated; queryProductDetails trims it and uses it as the Play product id.
     */
    private var productId : String? = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        story = arguments?.getParcelable("Story")
        // The default plus the elvis turn a missing key into "", so after these lines
        // collectionId, price, discountPrice and navigationUrl are never null.
        collectionId = arguments?.getString("collectionID", "") ?: ""
        price = arguments?.getString("price", "") ?: ""
        discountPrice = arguments?.getString("discount_price", "") ?: ""
        navigationUrl = arguments?.getString("navigationUrl", "") ?: ""

        // A logged-in user whose userType is "P" gets the "disc" product id, and everyone else
        // gets the "reg" id. For example, collectionId "42" for a logged-out user gives the reg id
        // ending in ".42".
        if(GarveFen.instance.isUserLoggedIn &&
            RequestParams.instance.userDetail.userType.equals("P")
        ) {
            productId = "com.garvefen.iap.disc.${collectionId}"
        } else {
            productId = "com.garvefen.iap.reg.${collectionId}"
        }


        // Unlike the productId choice above, this test does not check login state. It shows the
        // struck-through full price, the discount price and the saving message, and hides the
        // subscribe button.
        if(RequestParams.instance.userDetail.userType.equals("P")) {
            val primaryRed = ContextCompat.getColor(requireContext(), R.color.price_cross_color)
            binding.priceText?.setTextColor(primaryRed)
            binding?.priceValueText?.setTextColor(primaryRed)
            binding?.priceValueText?.textSize = 18f
            binding?.subscribeButton?.visibility = View.GONE
            binding?.subSaveMessage?.visibility = View.VISIBLE
            binding?.priceSaveMessage?.visibility = View.GONE
            binding?.subPriceLayout?.visibility = View.VISIBLE

            // With price "200" the text becomes "₹ 200 .00", and the strikethrough span covers the
            // whole string.
            var priceText = "\u20B9 "+price +" .00";
            var spannablePriceText : SpannableString = SpannableString(priceText)
            spannablePriceText.setSpan(StrikethroughSpan(), 0, spannablePriceText.length, 0)
            binding?.priceValueText?.text = spannablePriceText
            var tamilTypeface = ResourcesCompat.getFont(
                    requireContext(), R.font.noto_sans_tamil_regular)
            binding?.priceValueText?.typeface = tamilTypeface

            // priceAmount is set to the discount only when both strings are non-empty, and
            // otherwise stays 0. toInt throws NumberFormatException on text that is not a whole
            // number.
            if(!discountPrice.isNullOrEmpty()) {
                if(!price.isNullOrEmpty()) {
                    priceAmount = discountPrice?.toInt()!!
                    binding?.discountPriceText?.text = "\u20B9"+discountPrice;
                    binding?.subSaveMessage?.let {
                        // With price "200" and discount "100" the message reads "You saved ₹100
                        // (50%) …". The percentage is literal text and is not computed from the
                        // two values.
                        var orgValue = price?.toInt()!!
                        var newValue = discountPrice?.toInt()!!
                        it.text = "You saved \u20B9"+(orgValue-newValue)+" (50%) with Vikatan Subscription"
                    }
                }
            }
        } else {
            // price is never null here because of the elvis above, so this branch always runs.
            // priceAmount becomes the full price, and both price and discountPrice must parse as
            // integers; for example, 200 and 100 give "Save ₹100".
            if (price != null) {
                priceAmount = price?.toInt()!!
                binding?.priceValueText?.setText("\u20B9"+price);
                binding?.priceSaveMessage?.let {
                    var orgValue = price?.toInt()!!
                    var newValue = discountPrice?.toInt()!!
                    it.text = "Save \u20B9"+(orgValue-newValue)+" with Vikatan Subscription. 50% discount for all Audiobooks."
                }
            }
            binding?.priceSaveMessage?.visibility = View.VISIBLE
            binding?.subscribeButton?.visibility = View.VISIBLE
        }
        // Analytics and the hero image run only when a Story was passed.
        if(story != null) {
            val appUtils = AppUtils()
            appUtils.trackAudioEvent(requireActivity(), story, "AudioPaywallDisplayed", collectionId ?: "", "", "", "", false, false, "");

            var imageBaseUrl = LocalPreferenceManager.getInstance(requireContext()).getString("SP_CDN_IMAGE_NAME")
            // Builds image URLs from the CDN base name stored in preferences, asking for width 500
            // with progressive loading.
            val imgUrl = ImageUrlBuilder2(imageBaseUrl).withDefaults()
            imgUrl.setWidth(500).setProgressive(true)
            val imageSourceDataModel = ImageSourceDataModel()

            //Hero Image
            val heroImageKey = story?.alternative?.home?.default?.heroImage?.heroImageS3Key
            // Image source order: the alternative home hero image key first, then the story's own
            // heroImageS3Key, and the placeholder drawable if both are empty.
            if (story?.alternative != null && !TextUtils.isEmpty(heroImageKey)) {
                imageSourceDataModel.sourceUrl =heroImageKey
                imageSourceDataModel.metaData = story?.alternative?.home?.default?.heroImage?.heroImageMetadata
                imageSourceDataModel.isEnabled = imgUrl.isEnabledFor(story?.alternative?.home?.default?.heroImage?.heroImageS3Key!!)
                AppUtils.loadCollectionImage(imgUrl,imageSourceDataModel,binding.heroIcon)
            } else if(!TextUtils.isEmpty(story?.heroImageS3Key)) {
                imageSourceDataModel.sourceUrl = story?.heroImageS3Key;
                imageSourceDataModel.metaData = story?.heroImageMeta()
                imageSourceDataModel.isEnabled = imgUrl.isEnabledFor(story?.heroImageS3Key!!);
                AppUtils.loadCollectionImage(imgUrl,imageSourceDataModel,binding.heroIcon);
            } else {
                binding.heroIcon?.setActualImageResource(R.drawable.placeholder)
            }
        }
        binding?.subscribeButton?.setOnClickListener {
            onSubscribeClicked(it)
        }
        binding.proceedToPayButton.setOnClickListener  {
            onPaywallClicked(it)
        }

        // Started early so preferredPayment is likely ready when openPaymentOptions reads it;
        // nothing waits for it.
        fetchPreferredPayment()

        // Must be assigned before startBillingConnection, which unwraps it with !!.
        purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            onPurchasesUpdated(billingResult, purchases)
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onDestroyView() {
    }

    /**
     * Logs the subscribe click and opens SubscriptionHomeActivity with fixed utm extras. Any
     * exception, including one from the !! unwraps, is caught and printed.
     */
    private fun onSubscribeClicked(view: View) {
        try {
            val appUtils = AppUtils()
            appUtils.trackAudioEvent(requireActivity(), story, "Audiopaywall_subscribe_click", collectionId!!, "", "", "", false, false, price!!)

            val intent = Intent(requireActivity(), SubscriptionHomeActivity::class.java)
            intent.putExtra("utm_source", "direct_app")
            intent.putExtra("utm_medium", "android")
            intent.putExtra("utm_campaign", "audio_paywall")
            requireActivity().startActivity(intent)

        } catch (e : Exception) {
            e.printStackTrace();
        }
    }
    /**
     * Tracks the click only when a story exists, then always asks for the payment mode.
     */
    private fun onPaywallClicked(view: View) {
        try {
            if(story != null) {
                val appUtils = AppUtils()
                appUtils.trackAudioEvent(requireActivity(), story, "audio-paywall-clicked", collectionId!!, "", "", "", false, false, price!!);
            }
            showPaymentModeSheet()
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 0 until onViewCreated sets the discounted or full price; sent as the order amount and later
     * as payment_price to the success screen.
     */
    private var priceAmount: Int = 0

    /**
     * Only the exact stored value "India" shows the payment-mode sheet; for any other country the
     * click does nothing further.
     */
    private fun showPaymentModeSheet() {
        val country= AppUtils.getStringPref(requireContext(),"Country")
        if (!country.isNullOrEmpty() && country=="India")
        {
            val bottomSheet = PaymentOptionsSheet()
            bottomSheet.setListener(this)
            bottomSheet.show(this.childFragmentManager,bottomSheet.tag);
        }
    }

    /**
     * A null collectionId or amount throws at the !! unwrap, and the empty catch swallows it, so
     * no order is sent and the user sees nothing.
     */
    private fun createOrder(collectionId: String?, amount: Int?, productId: String?, paymode: String?,navigationUrl:String?) {
        try {
            submitOrder(collectionId!!, amount!!, productId, paymode,navigationUrl)
        } catch (e: Exception) {
        }
    }
    /**
     * Runs only when the network is available; otherwise it returns silently. user_id is the
     * userId bytes Base64-encoded without line wraps, while navurl and payment_mode are added only
     * when supplied.
     */
    private fun submitOrder(orderItems:String, amount: Int, productId: String?, paymode: String?, navigationUrl: String?) {
        if (isNetworkAvailable(requireActivity())) {
            binding.progressBar?.visibility = View.VISIBLE
            val orderData = JsonObject()
            orderData.addProperty("order_type", "Podcast")
            orderData.addProperty("user_id", Base64.encodeToString(RequestParams.instance.userDetail.userId!!.toByteArray(), Base64.NO_WRAP))
            orderData.addProperty("order_items", orderItems)
            orderData.addProperty("platform", RequestParams.instance.installationDetails?.platform)
            orderData.addProperty("version", "5.6.4.3")
            orderData.addProperty("coupon", "")
            orderData.addProperty("mode", "live")
            orderData.addProperty("coins","0")
            if(!navigationUrl.isNullOrEmpty()){
                orderData.addProperty("navurl",navigationUrl)
            }
            if(!paymode.isNullOrEmpty() && paymode=="Google-inapp")
            {
                orderData.addProperty("payment_mode", "Google-inapp")
            }
            // The call runs on the io scheduler and its result arrives on the main thread. On
            // error only the progress bar is hidden; on success onSubmitPaysuccess decides the
            // next step.
            mLoginViewModel.requestPasswordReset(orderData).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { jsonResponse ->
                        onSubmitPaysuccess(jsonResponse, paymode, amount, orderItems, productId)
                    }
                ) {
                    binding?.progressBar?.visibility = View.GONE
                    logdExt( "error")
                }
        }
    }

    /**
     * Status 1 stores order_id through EBookPreviewActivity.setOrderId, which handlePurchase reads
     * back later, and Base64-decodes auth_id into the key passed on. Status 2 shows the msg in a
     * dialog. Any other status leaves the progress bar showing.
     */
    private fun onSubmitPaysuccess(jsonResponse: JsonObject, paymode: String?, amount: Int, orderItems: String, productId: String?) {
        if(jsonResponse.get("status").asInt == 1) {
            var razorPayOrderId = jsonResponse.get("razorpay_order_id").asString
            var order_id =  jsonResponse.get("order_id").asString
            EBookPreviewActivity.setOrderId(order_id)
            var customerId =  jsonResponse.get("customer_id").asString
            var authId =  jsonResponse.get("auth_id").asString
            var razorpay_key_id  =  String(Base64.decode(authId,Base64.DEFAULT), StandardCharsets.UTF_8).trim().toString();
            // Only "VikPay" goes to PaymentOptionActivity; every other mode, including
            // "Google-inapp", goes to Play Billing, where the progress bar stays up until the
            // product query returns.
            if(paymode == "VikPay") {
                binding?.progressBar?.visibility = View.GONE
                openPaymentOptions(razorpay_key_id, EBookPreviewActivity.orderIdValue(), razorPayOrderId, customerId, amount, orderItems, "", productId);
            } else {
                startBillingConnection()
            }
        } else if(jsonResponse.get("status").asInt == 2){
            binding?.progressBar?.visibility = View.GONE
            val errorMessage: String = jsonResponse.get("msg").toString()
            showErrorDialog(errorMessage)
        }
    }

    /**
     * Needs both network and a logged-in user. It reads the "prefered_payment" object from the
     * validateSubscription reply; on error it only logs.
     */
    private fun fetchPreferredPayment() {
        if (isNetworkAvailable(requireActivity()) && GarveFen.instance.isUserLoggedIn) {

            val dataJson = JsonObject().apply {
                addProperty("user_id", RequestParams.instance.userDetail.userId!!.encodeBase64())
            }
            mLoginViewModel.validateSubscription(dataJson).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { jObject ->
                        val paymentJson = jObject.get("prefered_payment")
                        preferredPayment = paymentJson.asJsonObject
                    }, { logdExt("error") })
        }
    }

    /**
     * Set in queryProductDetails and copied into the success Bundle by handlePurchase.
     */
    private var  productType : String = ""
    /**
     * Because this holds "inapp" and not "SUBS", queryProductDetails always picks
     * ProductType.INAPP.
     */
    private var  productTypeInput : String = "inapp"
    private fun queryProductDetails() {
        productType = if(productTypeInput == "SUBS") {
            BillingClient.ProductType.SUBS
        } else BillingClient.ProductType.INAPP

        logdExt("productType : $productType")
        logdExt("productTypeID : $productId")

        // Asks for exactly one product: the trimmed productId with the chosen type.
        val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(productId!!.toString().trim())
                                                .setProductType(productType)
                                                .build()
                                )
                        )
                        .build()
        // An empty result hides the progress bar and shows a toast. Otherwise only the first
        // ProductDetails is used to start the purchase.
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            if (productDetailsList.size == 0) {
                binding?.progressBar?.visibility = View.GONE
                AppUtils.showToast("Product not available", requireContext())
            } else {
                var productDetail = productDetailsList.get(0)
                launchBillingFlow(productDetail)
                binding?.progressBar?.visibility = View.GONE

            }
        }
    }

    /**
     * The launch result is not read; the outcome arrives later through purchasesUpdatedListener
     * and onPurchasesUpdated.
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
        billingClient?.launchBillingFlow(requireActivity(), billingFlowParams)
    }

    /**
     * Builds a new client on every billing attempt, using the application context. If the fragment
     * has no context, billingClient becomes null and the whole chain stops quietly.
     */
    private fun startBillingConnection() {
        val context = this.context
        billingClient = if(context?.applicationContext == null) {
            null
        } else BillingClient.newBuilder(context.applicationContext).setListener(purchasesUpdatedListener!!).enablePendingPurchases().build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override
            fun onBillingSetupFinished(billingResult: BillingResult) {
                // The BillingClient is ready. You can query purchases here.
                // This doesn't mean that your app is set up correctly in the console -- it just
                // means that you have a connection to the Billing service.
                if (billingResult.responseCode == 0) {
                    // Response code 0 is BillingResponseCode.OK; any other setup result leaves the
                    // progress bar visible.
                    queryProductDetails()
                }
            }

            override
            fun onBillingServiceDisconnected() {
                // A lost connection only hides the progress bar and does not retry.
                binding?.progressBar?.visibility = View.GONE
            }
        })
    }

    /**
     * Rebuilt by each startBillingConnection call and ended in onPause and after a cancelled or
     * failed purchase update.
     */
    private var billingClient: BillingClient? = null

    private var  purchasesUpdatedListener: PurchasesUpdatedListener? = null

    /**
     * Hands the server order details to PaymentOptionActivity as extras. google_product_type is
     * always "inapp", and the preferred payment, when present, is sent as a Gson JSON string.
     */
    private fun openPaymentOptions(key: String,
                                   orderId: String?,
                                   razorpayOrderId: String,
                                   customerId: String,
                                   finalAmount: Int,
                                   productList: String,
                                   subscriptionList: String,
                                   googleProductId:String?) {

        val intentObj = Intent(requireActivity(), PaymentOptionActivity::class.java)
                intentObj?.apply {
                    putExtra("final_amount", finalAmount)
                    putExtra("final_product_list", productList)
                    putExtra("final_subscription_list", subscriptionList)
                    putExtra("order_id", orderId)
                    putExtra("razorpay_key", key)
                    putExtra("razorpay_order_id", razorpayOrderId)
                    putExtra("razorpay_customer_id", customerId)
                    putExtra("google_product_id",googleProductId)
                    putExtra("google_product_type","inapp")
                }
        if(preferredPayment != null) {
            intentObj?.apply {
                putExtra("razorpay_preferred_payment", Gson().toJson(preferredPayment))
            }
        }
        startActivity(intentObj)
    }

    /**
     * Dismisses the sheet first, then builds the success arguments from priceAmount, the stored
     * order id, the user name and the Purchase fields. product_id takes only the first product of
     * the purchase.
     */
    private fun handlePurchase(purchase: Purchase) {
        dismiss();
        val successFragment = PaymentSuccessFragment()

        val bundleObj=Bundle()

        val paymentFrom = "storepage"
        val paymentType = "inapp"

        bundleObj.putString("payment_from", paymentFrom)
        bundleObj.putInt("payment_price", priceAmount)
        bundleObj.putString("payment_order_id", EBookPreviewActivity.orderIdValue())
        bundleObj.putString("payment_user_name", RequestParams.instance.userDetail.userName)
        bundleObj.putString("payment_type", paymentType)

        bundleObj.putString("purchase_token", purchase.purchaseToken)
        bundleObj.putString("product_id", purchase.products.get(0))
        bundleObj.putString("inapp_orderid", purchase.orderId)
        bundleObj.putString("packageName", purchase.packageName)
        bundleObj.putString("purchaseTime", purchase.purchaseTime.toString())
        bundleObj.putString("purchaseState", purchase.purchaseState.toString())
        bundleObj.putString("quantity", purchase.quantity.toString())
        bundleObj.putBoolean("acknowledged", purchase.isAcknowledged)
        bundleObj.putString("payload", purchase.developerPayload)
        bundleObj.putString("product_type", productType)

        successFragment.arguments = bundleObj

        // The success fragment is shown only if sheetHost was set, using the "slide_up"
        // transition.
        sheetHost?.replaceFragment(successFragment, successFragment.getScreenName(),
                "slide_up")
    }

    /**
     * OK with a non-null list processes each purchase. A cancel or any other code shows the debug
     * message if it is non-empty and ends the connection. OK with a null list falls into the last
     * branch.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == 0 && purchases != null) {
            for (purchase in purchases) {
                processPurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            if(billingResult.debugMessage.length > 0) {
                showErrorDialog(billingResult.debugMessage)
            }
            billingClient?.endConnection()
        } else {
            // Handle any other error codes.
            if(billingResult.debugMessage.length > 0) {
                showErrorDialog(billingResult.debugMessage)
            }
            billingClient?.endConnection()
        }
    }

    /**
     * A PURCHASED purchase is handled only if not yet acknowledged, so an already acknowledged one
     * is ignored. PENDING purchases are also handed to handlePurchase; any other state shows a
     * toast.
     */
    private fun processPurchase(purchase: Purchase) {
        if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            if (!purchase.isAcknowledged) {
                handlePurchase(purchase)
            }
        } else if(purchase.purchaseState == Purchase.PurchaseState.PENDING) {

            handlePurchase(purchase)
        } else {
            AppUtils.showToast("Purchase state unspecified ",requireContext())
        }

    }

    /**
     * Called by PaymentOptionsSheet with the chosen mode; the order uses the productId and
     * priceAmount set in onViewCreated.
     */
    override fun onPaymentModeSelected(paymode: String) {
        createOrder(collectionId,priceAmount,productId,paymode,navigationUrl)

    }

    override fun onDismissed() {
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Ends the billing connection whenever the fragment pauses. onResume does not reconnect; the
     * next order builds a new client.
     */
    override fun onPause() {
        super.onPause()
        billingClient?.endConnection()
    }

    /**
     * A non-cancelable dialog with one OK button that closes it.
     */
    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(requireContext()).setTitle("Hi").setCancelable(false).setMessage(message).setNegativeButton(android.R.string.ok, null).setIcon(R.mipmap.ic_launcher_round).show();
    }

}
