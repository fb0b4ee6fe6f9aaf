package com.garvefen.vikatan.ui.main.activities

import app.adapters.NavMenuAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.garvefen.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.garvefen.oxygen.models.config.menugroups.MenuGroups
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.vikatan.GarveFen
import app.ui.fragments.RateUsDialog
import app.models.PurchaseItem
import navmenu.NavMenuEntry
import app.state.RequestParams
import analytics.AppUtils
import app.viewmodels.AccountViewModel

open class MainActivity : BaseActivity(), NavMenuAdapter.NavInteractionListener,
    OfflineService.StoryListener, RateUsDialog.OnRatingSubmitListener{


    private lateinit var mLoginViewModel: AccountViewModel

    private var recyclerView: RecyclerView? = null

    private var presenter: NavMenuAdapter? = null

    var billingClient: BillingClient? = null
    private var loginButton: Button? = null

    private var purchaseListener: PurchasesUpdatedListener? = null

    private var mergePopupView: TextView? = null


    companion object {
        /**
         * Read on every access, so it always reflects the current isAppInForeground value.
         */
        val isEnabled
            get() = isAppInForeground

        /**
         * When started from an Activity, that caller is finished first, so it is replaced rather
         * than kept under this screen.
         */
        fun start(ctx: Context) {
            if (ctx is Activity) {
                ctx.finish()

            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }



    }



    @SuppressLint("CheckResult")
    private fun fetchYoutubeApiKey() {
        mLoginViewModel.settings
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer<JsonObject> { response ->
                if(response.get("status").asInt == 1 ) {
                    //get the data
                    response.get("data").asJsonObject.apply {
                        val youtubeApiKey = get("youtube").asString
                        AppUtils.putStringPref(this@MainActivity, "youtube_api_key", youtubeApiKey)
                    }

                }
            }, Consumer<Throwable> { })
    }
    private fun updateSubscribeButtons(){
        // When the user is logged out, the popup is always shown and the login button hidden.
        if(!GarveFen.instance.isUserLoggedIn) {

            mergePopupView?.visibility = View.VISIBLE
            loginButton?.visibility = View.GONE
            if(GarveFen.instance.isUserLoggedIn){
                mergePopupView?.text = getText(R.string.subscribe_btn_placeholder)
            }
            else{
                mergePopupView?.text = getText(R.string.login)
            }
        }
        else {
            if (RequestParams.instance.userDetail != "P") mergePopupView?.text =
                resources.getText(R.string.subscribe)

            // A userDetail of exactly "P" swaps the popup for the login button. Any other value
            // keeps the popup with the subscribe placeholder text.
            if (RequestParams.instance.userDetail == "P"){

                mergePopupView?.visibility = View.GONE
                loginButton?.visibility = View.VISIBLE
            }else{
                mergePopupView?.visibility = View.VISIBLE
                loginButton?.visibility = View.GONE
                mergePopupView?.text = getText(R.string.subscribe_btn_placeholder)
            }
        }
    }

    private fun setupMenu() {

        val layout = AppUtils.getStringPref(this, "SP_LAYOUT")

        val layoutData: MenuGroups?
        val layoutJson = if (TextUtils.isEmpty(layout))
            "{}"
        else
            layout

        layoutData = Gson().fromJson(
            layoutJson,
            MenuGroups::class.java
        )

        val reMap = HashMap<String, Any>()

        val resMapList = HashMap<String, Any>()


        layoutData?.mMenuGroups?.mMenuItem?.items?.apply {


        }

        val menuItems = ArrayList<NavMenuEntry>()

        // The menu entries come from populateNavMenu, not from layoutData.
        populateNavMenu(menuItems)

        presenter = NavMenuAdapter(this, menuItems)

        recyclerView?.adapter = presenter

    }

    private fun queryPurchases() {
        // The flag is cleared before any history arrives.
        AppUtils.putBooleanPref(this, "purchaseHistory", false)
        // A new client is built on every call. purchaseListener must be assigned first, or the !!
        // throws.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseListener!!)
            .enablePendingPurchases()
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Both history queries are sent only after setup reports OK. A failed setup or a
                // disconnect forwards nothing.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.


                    // get subs
                    val subsListener =
                        PurchaseHistoryResponseListener { billingResult, list ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {

                                val purchaseItems = ArrayList<PurchaseItem>()

                                for (purchaseHistory in list) {
                                    // Only the first product id of each history record is kept, so
                                    // a record listing several products is stored under the first
                                    // one alone.
                                    val productId = purchaseHistory.skus[0].toString()
                                    val purchaseTime = purchaseHistory.purchaseTime
                                    val purchaseToken = purchaseHistory.purchaseToken
                                    val quantity = purchaseHistory.quantity
                                    purchaseItems.add(
                                        PurchaseItem(
                                            productId,
                                            purchaseTime,
                                            purchaseToken,
                                            quantity
                                        )
                                    )
                                }

                                // The subscription and in-app histories come back in separate
                                // asynchronous callbacks, each forwarded with its own tag ("Subs"
                                // or "InApp"). This code does not order the two, so the receiver
                                // must accept them in either order.
                                forwardPair(
                                    Gson().toJson(purchaseItems).toString(),
                                    "Subs"
                                )
                            }
                        }

                    // Get in app
                    val inAppListener =
                        PurchaseHistoryResponseListener { billingResult, list ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {

                                val purchaseItems = ArrayList<PurchaseItem>()

                                purchaseItems.clear()

                                for (purchaseHistory in list) {
                                    val productId = purchaseHistory.skus[0].toString()
                                    val purchaseTime = purchaseHistory.purchaseTime
                                    val purchaseToken = purchaseHistory.purchaseToken
                                    val quantity = purchaseHistory.quantity
                                    purchaseItems.add(
                                        PurchaseItem(
                                            productId,
                                            purchaseTime,
                                            purchaseToken,
                                            quantity
                                        )
                                    )
                                }

                                forwardPair(
                                    Gson().toJson(purchaseItems).toString(),
                                    "InApp"
                                )
                            }


                        }


                    val subParams = QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                    billingClient?.queryPurchaseHistoryAsync(
                        subParams,
                        subsListener
                    )

                    val inAppParams = QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                    billingClient?.queryPurchaseHistoryAsync(
                        inAppParams,
                        inAppListener
                    )
                }
            }

        })

    }
}
