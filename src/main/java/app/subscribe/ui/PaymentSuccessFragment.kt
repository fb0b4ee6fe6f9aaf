/*
 * Shows the outcome of a subscription payment. On view creation it reads the purchase details from
 * the fragment arguments and starts a ripple animation. After a three-second delay it checks
 * connectivity and posts those details through the account view model. The reply's "status"
 * decides between a filled-in success receipt and the failure layout, and a request error shows
 * the failure layout with no fields filled. A "navurl" from a successful reply is kept for the
 * continue button, which otherwise falls back to the main activity. Pausing ends the billing
 * connection of either hosting subscription activity, and the support action bar is shown on view
 * creation and hidden on destroy.
 */
package app.subscribe.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.ui.fragments.BaseFragment
import app.viewmodels.AccountViewModel
import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.inflateView
import analytics.isNetworkAvailable
import com.google.gson.JsonObject
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.vikatan.subscribe.SubscriptionHomeActivity
import com.garvefen.vikatan.subscribe.deeplink.SubscriptionDeeplink
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.utils.RippleBackground
import com.garvefen.vikatan.utils.RipplePulseRelativeLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PaymentSuccessFragment : BaseFragment() {

    /**
     * These view references are bound in onCreateView and are nullable, so every later use goes
     * through a safe call and does nothing when the view was not found or the root view is null.
     */
    var paymentPriceTextView:TextView? = null
    var orderIdTextView:TextView? = null
    var emailTextView:TextView? = null
    var nameTextView:TextView? = null
    var paymentTypeTextView:TextView? = null
    var mobileTextView:TextView? = null
    var continueTextView:TextView? = null
    var quoteTextView:TextView? = null
    var failMobileTextView:TextView? = null
    var failEmailTextView:TextView? = null
    /**
     * Set only from a status-1 reply in submitPurchase; while it is null or empty, openApp falls
     * back to the main activity.
     */
    private var navUrl: String? = null
    /**
     * Assigned in onCreateView before the delayed submit is posted, so it is initialised by the
     * time submitPurchase reads it.
     */
    private lateinit var loginViewModel: AccountViewModel

    /**
     * These fields hold the purchase details copied from the fragment arguments in onCreateView
     * and sent as the request body by submitPurchase.
     */
    private var orderId: String = ""
    private var userName:String = ""
    private var purchaseType:String = ""
    private var purchaseToken:String = ""
    private var productId:String = ""
    private var inappOrderId:String = ""
    private var packageName:String = ""
    private var purchaseTime:String = ""
    private var purchaseState:String = ""
    private var quantity:String = ""
    /**
     * This is nullable because arguments?.getBoolean yields null when the fragment has no
     * arguments. Gson's addProperty then writes a JSON null for it.
     */
    private var acknowledged:Boolean? = false
    private var developerPayload:String = ""
    private var productType:String = ""

    /**
     * The receipt container is revealed with a slide-up in showSuccessAnimation, or made visible
     * directly by the error handler.
     */
    private var mainLayout: ConstraintLayout? = null
    /**
     * rippleBackground animates while waiting for the server and is hidden once a reply or error
     * arrives; ripplePulseLayout pulses for 4.5 seconds after a reply.
     */
    var rippleBackground: RippleBackground? = null
    var ripplePulseLayout: RipplePulseRelativeLayout? = null

    /**
     * These views change only in the failure paths: the icon and description are shown, the
     * success block is hidden, and paymentSuccessTextView gets the error text.
     */
    var paymentFailIcon:ImageView? = null
    var paymentSuccessTextView:TextView? = null
    var paymentFailDecTextView: TextView? = null
    var successConstraintLayout:ConstraintLayout? = null

    companion object {

    }

    /**
     * Runs on every server reply, success or not, before the status is read, so the in-app review
     * prompt and the slide-up happen in both cases.
     */
    private fun showSuccessAnimation() {
        AppUtils().showInAppReview(requireActivity())
        mainLayout?.visibility = View.VISIBLE
        val mSlideLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_from_middle)
        mainLayout?.startAnimation(mSlideLeftAnimation)
    }

    /**
     * The call to the view model runs on an IO thread and its result is handled on the main
     * thread. The subscription is added to the inherited disposables. If isNetworkAvailable is
     * false, nothing is sent and the ripple keeps running.
     */
    private fun submitPurchase() {
        if (isNetworkAvailable(requireActivity())) {
            val postParam = JsonObject()
            // order_id is always sent. The store-purchase fields are added only when a purchase
            // type was passed in, so a plain order sends a one-field body.
            postParam.addProperty("order_id", orderId)

            if (purchaseType.isNotEmpty()){
                postParam.addProperty("purchase_type", purchaseType)
                postParam.addProperty("purchase_token", purchaseToken)
                postParam.addProperty("product_id", productId)
                postParam.addProperty("packageName", packageName)
                postParam.addProperty("purchaseTime", purchaseTime)
                postParam.addProperty("purchaseState", purchaseState)
                postParam.addProperty("quantity",quantity)
                postParam.addProperty("acknowledged",acknowledged)
                postParam.addProperty("developerPayload", developerPayload)
                postParam.addProperty("inapp_orderid",inappOrderId)
                postParam.addProperty("product_type",productType)

                // Logged only for store purchases, when the body is built and before any reply
                // arrives.
                logEvent("purchase_sent_vikatan")
            }

            disposables.add(
                loginViewModel.getSubscriptionPlans(postParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { it ->

                    try {
                        rippleBackground?.stopRippleAnimation()
                        rippleBackground?.visibility= View.GONE

                        // Handler() binds to the current thread's looper, which is the main thread
                        // here because of observeOn; the pulse is stopped 4500 ms later.
                        ripplePulseLayout?.startPulse()
                        val handler = Handler()
                        handler.postDelayed({
                            ripplePulseLayout?.stopPulse()
                        }, 4500)

                        showSuccessAnimation()

                        // A missing field makes get return null and the accessor throw. Control
                        // then jumps to the catch block, so any later assignments in this handler
                        // do not run.
                        val status = it.get("status").asInt
                        // Status 1 fills the success receipt. Any other value, including 0,
                        // switches to the failure layout but still fills name, bank, order id,
                        // email and mobile.
                        if (status == 1) {

                            val uName = it.get("name").asString
                            val payType = it.get("bank").asString
                            val orderId = it.get("order_id").asString
                            val price = it.get("amount").asInt
                            val mEmail = it.get("email").asString
                            val mMobile = it.get("mobile").asString
                            val navUrl = it.get("navurl").asString

                            // The local navUrl shadows the field, so the qualified this is needed
                            // to store it for openApp.
                            this@PaymentSuccessFragment.navUrl = navUrl

                            nameTextView?.text = uName
                            paymentTypeTextView?.text = payType
                            // The amount is read as an integer and prefixed with the symbol_inr
                            // string, so an amount of 499 shows that symbol followed by 499.
                            paymentPriceTextView?.text = "${resources.getString(R.string.symbol_inr)}$price"
                            mobileTextView?.text = mMobile
                            emailTextView?.text = mEmail
                            orderIdTextView?.text = orderId
                            val orderDetails = it.get("order_details").asJsonObject
                        }else{
                            // For a failure reply, the success block is swapped for the fail icon,
                            // error title and description, and the continue and quote rows are
                            // replaced by the fail contact rows.
                            ripplePulseLayout?.visibility = View.GONE

                            paymentFailIcon?.visibility = View.VISIBLE

                            paymentSuccessTextView?.setText(R.string.error_Payment)
                            paymentFailDecTextView?.visibility = View.VISIBLE
                            successConstraintLayout?.visibility = View.GONE

                            val uName = it.get("name").asString
                            val payType = it.get("bank").asString
                            val orderId = it.get("order_id").asString
                            val mEmail = it.get("email").asString
                            val mMobile = it.get("mobile").asString


                            nameTextView?.text = uName
                            paymentTypeTextView?.text = payType
                            mobileTextView?.text = mMobile
                            emailTextView?.text = mEmail
                            orderIdTextView?.text = orderId

                                continueTextView?.visibility = View.GONE
                                quoteTextView?.visibility = View.GONE
                                failMobileTextView?.visibility = View.VISIBLE
                                failEmailTextView?.visibility = View.VISIBLE


                        }

                    }catch (e: Exception){

                    }
                },{ error->
                        rippleBackground?.stopRippleAnimation()
                        // A request error shows the same failure layout as a non-1 status.
                        // However, the main layout appears without the slide-up or the review
                        // prompt, and no receipt fields are filled.
                        rippleBackground?.visibility= View.GONE
                        mainLayout?.visibility = View.VISIBLE
                        ripplePulseLayout?.visibility = View.GONE
                        paymentFailIcon?.visibility = View.VISIBLE
                        paymentSuccessTextView?.setText(R.string.error_Payment)
                        paymentFailDecTextView?.visibility = View.VISIBLE
                        successConstraintLayout?.visibility = View.GONE
                        continueTextView?.visibility = View.GONE
                        quoteTextView?.visibility = View.GONE
                        failMobileTextView?.visibility = View.VISIBLE
                        failEmailTextView?.visibility = View.VISIBLE
                }))

        }
    }

    /**
     * With a stored navUrl, the URL that AppUtils extracts from it is opened as a VIEW intent
     * limited to a fixed package. Otherwise MainActivity starts with a fixed URI as data. Both
     * intents clear the task, and the hosting activity finishes afterwards.
     */
    private fun openApp() {
        val url = this@PaymentSuccessFragment.navUrl
        if (!url.isNullOrEmpty()) {
            val intentAmp = Intent(Intent.ACTION_VIEW)
            intentAmp.data =
                Uri.parse(AppUtils().extractUrlFromJson(url))
            intentAmp.setPackage("com.garvefen")
            intentAmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

            activity?.startActivity(intentAmp)
            activity?.finish()
        } else {
            val homeActivityIntent = Intent(activity, MainActivity::class.java)
            homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            homeActivityIntent.setData(Uri.parse("https://www.magazines.example/magazine-list"))
            startActivity(homeActivityIntent)
            activity?.finish()
        }
    }
    /**
     * Runs from a delayed post, so it first checks that the fragment is still attached; a detached
     * fragment does nothing. Without a connection, only a toast is shown and no retry is
     * scheduled.
     */
    private fun checkNetworkAndSubmit() {
        if (activity != null && isAdded) {
            val context = activity?.applicationContext
            if (context != null && NetworkUtils.isConnected(context)) {
                submitPurchase()
            } else {

                AppUtils.showToast(
                    getString(R.string.no_internet),
                    requireContext()
                )

            }
        }
    }


    /**
     * The view model and argument fields are set before the delayed submit is posted, so the
     * request sees them. If container is null, rootView is null, every view field stays null and
     * null is returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = container?.inflateView(R.layout.fragment_payment_success)
        loginViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)

         // If the fragment has no arguments, the safe call yields null and toString turns it into
         // the text "null". A missing key on its own gives the "" default.
         orderId = arguments?.getString("payment_order_id","").toString()
         userName = arguments?.getString("payment_user_name","").toString()
         purchaseType = arguments?.getString("payment_type","").toString()
         purchaseToken = arguments?.getString("purchase_token","").toString()
         productId = arguments?.getString("product_id","").toString()
         inappOrderId = arguments?.getString("inapp_orderid","").toString()
         packageName = arguments?.getString("packageName","").toString()
         purchaseTime = arguments?.getString("purchaseTime","").toString()
         purchaseState = arguments?.getString("purchaseState","").toString()
         quantity = arguments?.getString("quantity","").toString()
         acknowledged = arguments?.getBoolean("acknowledged",false)
         // The value is read from the "payload" key but sent to the server as developerPayload.
         developerPayload = arguments?.getString("payload","").toString()
         productType = arguments?.getString("product_type","").toString()

        mainLayout = rootView?.findViewById(R.id.success_fragment_main_layout)
        paymentPriceTextView = rootView?.findViewById(R.id.success_fragment_payment_price_tv)

        orderIdTextView = rootView?.findViewById(R.id.success_fragment_order_id)
        emailTextView = rootView?.findViewById(R.id.success_fragment_email)
        nameTextView = rootView?.findViewById(R.id.success_fragment_user_name)
        paymentTypeTextView = rootView?.findViewById(R.id.success_fragment_payment_type)
        mobileTextView = rootView?.findViewById(R.id.success_fragment_mobile)
        continueTextView = rootView?.findViewById(R.id.success_fragment_continue_tv)
        quoteTextView = rootView?.findViewById(R.id.success_fragment_quote_tv)
        failMobileTextView = rootView?.findViewById(R.id.success_fragment_fail_mobile)
        failEmailTextView = rootView?.findViewById(R.id.success_fragment_fail_email)

        rippleBackground = rootView?.findViewById(R.id.success_fragment_ripple_bg)
        ripplePulseLayout = rootView?.findViewById(R.id.success_fragment_ripple_view)
        // The waiting ripple starts at once and runs until submitPurchase receives a reply or an
        // error.
        rippleBackground?.visibility = View.VISIBLE
        rippleBackground?.startRippleAnimation()

        // fail receipts
        paymentFailIcon = rootView?.findViewById(R.id.success_page_alert_payment_fail)
        paymentSuccessTextView = rootView?.findViewById(R.id.success_fragment_payment_success_tv)
        paymentFailDecTextView =  rootView?.findViewById(R.id.success_fragment_payment_fail_dec_tv)
        successConstraintLayout = rootView?.findViewById(R.id.success_fragment_success_cl)


        // Submission begins 3000 ms after view creation on the main looper. checkNetworkAndSubmit
        // guards against the fragment having been detached by then.
        val handler = Handler()
        handler.postDelayed({
                checkNetworkAndSubmit()
        }, 3000)



        continueTextView?.setOnClickListener { v ->
            onContinueClick(v)
        }
        // The thanks-page event is logged once per view creation, before any reply.
        logEvent("AppThanksPage")

        return rootView

    }




    private fun onContinueClick(v: View?) {
        openApp()
    }
    /**
     * Each event goes to the simple tracker and to Firebase with an empty bundle. Only the
     * purchase-sent event is also sent as a ping, with empty extra fields.
     */
    private fun logEvent(event:String) {
        val eData = Bundle()
        AnalyticsTracker.getInstance().trackSimpleEvent(event)

        AnalyticsTracker.getInstance().logFirebaseEvent(event, eData)
        if (event.equals("purchase_sent_vikatan")) {
                val isPSFp = ""
                val layNo = ""
                val storyId = ""
                AnalyticsTracker.getInstance().sendPingEvent(event, requireContext(), isPSFp, layNo, storyId)
            }
        }
    /**
     * Ends the billing connection of whichever subscription activity hosts this fragment. Both
     * type checks run, and any other host is left untouched.
     */
    override fun onPause() {
        super.onPause()

        val activity = activity
        if (activity is SubscriptionHomeActivity){
            val homeActivity: SubscriptionHomeActivity = activity
            homeActivity.billingClient?.endConnection()
        }
        if (activity is SubscriptionDeeplink){
            val deepActivity: SubscriptionDeeplink = activity
            deepActivity.billingClient?.endConnection()
        }

    }

    /**
     * Hides the action bar that onViewCreated showed. If the fragment is no longer attached,
     * activity is null and nothing happens.
     */
    override fun onDestroy() {
        super.onDestroy()
        val activity = activity
        if (activity is AppCompatActivity){
            val compatActivity:AppCompatActivity = activity
            compatActivity.supportActionBar?.hide()
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity is AppCompatActivity){
            val compatActivity:AppCompatActivity = activity
            compatActivity.supportActionBar?.show()
        }
    }


}
