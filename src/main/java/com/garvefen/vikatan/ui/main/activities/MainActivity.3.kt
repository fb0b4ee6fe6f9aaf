package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.garvefen.R
import com.garvefen.oxygen.models.NavMenuGroup
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.vikatan.GarveFen
import app.adapters.NavMenuAdapter
import base.BaseActivity
import app.ui.fragments.RateUsDialog
import app.state.UiDispatcher
import app.events.LoginEventLogger
import app.events.LogoutEventLogger
import menu.NavMenuItem
import analytics.AppUtils
import analytics.isNetworkAvailable
import java.text.ParseException

open class MainActivity : BaseActivity(),
    NavMenuAdapter.NavInteractionListener, OfflineService.StoryListener,
    RateUsDialog.OnRatingSubmitListener {

    private val tag = ""
    private var billingClient: BillingClient? = null
    private var deepLinkHost: String? = null
    private var deepLinkPath: String? = null

    companion object {
        fun isActive(): Boolean {
            return active
        }

        fun restart(ctx: Context) {
            // Only an Activity context is finished. The new MainActivity is started from the same
            // context afterwards.
            if (ctx is Activity) {
                ctx.finish()
            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }
    }

    // Shows the rate-us dialog once, after at least ten sessions
    private fun showRateUsDialogIfNeeded() {
        val showRateUs = AppUtils.getStringPref(this, "REMOTE_CONFIG_SHOW_RATEUS_DIALOG")
        if (!TextUtils.isEmpty(showRateUs) && showRateUs == "Y") {
            val alreadyRated = AppUtils.getStringPref(this, "IS_USER_ALREADY_RATEUS")
            val rateUsDisplayed = AppUtils.getStringPref(this, "IS_RATEUS_DISPLAYED")
            val sessionCount = AppUtils.getStringPref(this, "rating_session_count")
            try {
                // The empty-length check keeps toInt() from running on an unset counter. Seeing a
                // value of "12" passes this check, and line 72 then resets it to "0".
                if (sessionCount.length > 0 && sessionCount.toInt() >= 10
                    && (TextUtils.isEmpty(alreadyRated) || alreadyRated != "Y")
                    && (TextUtils.isEmpty(rateUsDisplayed) || rateUsDisplayed != "Y")
                ) {
                    // Both flags are written before the dialog is built. A finishing activity
                    // skips the dialog but still counts it as shown, so it is never offered again.
                    AppUtils.putStringPref(this, "IS_RATEUS_DISPLAYED", "Y")
                    AppUtils.putStringPref(this, "rating_session_count", "0")
                    if (!isFinishing) {
                        val rateUsDialog = RateUsDialog()
                        rateUsDialog.setOnRatingSubmitListener(this)
                        rateUsDialog.show(supportFragmentManager, "RateUs")
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    private fun showTrialPopup() {
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        var params: WindowManager.LayoutParams? = null
        val view = layoutInflater.inflate(
            R.layout.custom_alert_dialog,
            null
        )
        val trialLayout = view.findViewById<ConstraintLayout>(R.id.rl_trial_pop)
        val gifView = view.findViewById<SimpleDraweeView>(R.id.trial_pop_gif_iv)
        val closeButton = view.findViewById<ImageView>(R.id.ic_trial_pop_close)
        // custom_alert_dialog holds more than one popup. Each caller shows only its own section.
        trialLayout.visibility = View.VISIBLE
        gifView.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(ImageRequest.fromUri(Uri.parse("asset:///gif/traildays.gif")))
            .setAutoPlayAnimations(true)
            .build()
        builder.setView(view)
        // The lambda reads dialog when clicked, and by then line 103 has assigned it.
        closeButton.setOnClickListener { dialog?.dismiss() }
        dialog = builder.create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window's attributes are changed before show(), so the animation style is already set
        // when the dialog appears.
        dialog?.window?.let { params = it.attributes }
        params?.windowAnimations = R.style.DialogTheme2
        // create() has just assigned dialog, so it is not null here.
        dialog!!.show()
    }

    private fun onSubscribeClick(view: View) {
        UiDispatcher.post({
            // The banner is hidden on both the logged-in and the login path.
            setSubscribeBannerVisibility(View.GONE)
            if (GarveFen.instance.isUserLoggedIn()) {
                openSubscriptionHome("direct_app", "subscribe_button", "subscribe_button")
            } else {
                AppUtils.putStringPref(this, "previousScreenName", "homeSubscribe")
                LoginActivity.LAUNCHER.start(this, 1001)
            }
        })
    }

    private fun showUpdateDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(
            resources.getString(R.string.update) + " " + resources.getString(R.string.app_name)
        )
        builder.setMessage(resources.getString(R.string.version_mismatch_message))
        builder.setPositiveButton(getString(R.string.update)) { dialogInterface, _ ->
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
            )
            dialogInterface.dismiss()
        }
        // The dialog cannot be cancelled, so "Later" closes the activity. The user either updates
        // or leaves.
        builder.setNegativeButton(getString(R.string.later)) { dialogInterface, _ ->
            dialogInterface.dismiss()
            finish()
        }
        builder.setCancelable(false)
        // A destroyed activity has no window to attach the dialog to.
        if (!isDestroyed) {
            builder.show()
        }
    }

    private fun showCoinLoginPopup() {
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        var params: WindowManager.LayoutParams? = null
        val view = layoutInflater.inflate(
            R.layout.custom_alert_dialog,
            null
        )
        val coinPopupLayout = view.findViewById<ConstraintLayout>(R.id.cl_freeusercoinpop)
        val loginLayout = view.findViewById<LinearLayout>(R.id.ll_pop_login)
        val closeButton = view.findViewById<ImageView>(R.id.popup_close)
        // Same shared layout as the trial popup, but here only the coin/login section is made
        // visible.
        coinPopupLayout?.visibility = View.VISIBLE
        builder.setView(view)
        closeButton.setOnClickListener { dialog?.dismiss() }
        loginLayout.setOnClickListener {
            AppUtils.putStringPref(this, "previousScreenName", "homeCoinPopup")
            LoginActivity.LAUNCHER.start(this, 1001)
            dialog?.dismiss()
        }
        dialog = builder.create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.let { params = it.attributes }
        params?.windowAnimations = R.style.DialogTheme2
        dialog!!.show()
    }

    private fun onSubscribeBannerClick(view: View) {
        if (GarveFen.instance.isUserLoggedIn()) {
            openSubscriptionHome("direct_app", "subscribe_button", "subscribe_button")
        } else {
            showCoinLoginPopup()
        }
    }

    private fun loadStartupData() {
        // Offline, none of the startup loads run, and nothing here schedules them again.
        if (isNetworkAvailable(this)) {
            fetchYoutubeApiKey()
            observeSubscriptions()
            loadCoins()
            loadOfflineStories()
            showRateUsDialogIfNeeded()
            checkInstallReferrer()
            syncUserProfile()
            // The default is true, so purchases are queried for logged-in users unless this pref
            // has been set to false.
            val purchaseHistory = AppUtils.getBooleanPref(this, "purchaseHistory", true)
            if (GarveFen.instance.isUserLoggedIn() && purchaseHistory) {
                queryPurchases()
            }
        }
    }

    private fun onVipClick(view: View) {
        UiDispatcher.post({
            try {
                openVipFragment(false)
            } catch (e: Exception) {
            }
        })
    }

    private fun onUserEvent(event: Any?) {
        // The menu entries depend on login state, so the menu is rebuilt after either event.
        if (event is LoginEventLogger || event is LogoutEventLogger) {
            setupMenu()
        }
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<*>?) {
        // Any non-OK result or a null list ends the billing connection, including a user cancel.
        // An OK result with a list keeps it open.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                billingClient?.endConnection()
            } else {
                // Handle any other error codes.
                billingClient?.endConnection()
            }
        }
    }

    private fun populateNavMenu(items: MutableList<NavMenuItem>) {
        // add(0, ...) places this header ahead of anything already in the list, while every later
        // add appends. The add order is therefore the menu order.
        items.add(0, NavMenuGroup())
        items.add(buildMenuGroup(R.drawable.ic_drawer_home, getString(R.string.search_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_drawer_home, getString(R.string.theme_menu_placeholder)))

        // Login status picks the entries. A logged-out user gets Login, giving 12 added rows. A
        // logged-in user gets My account and Logout, giving 13 added rows.
        if (!GarveFen.instance.isUserLoggedIn()) {
            items.add(buildMenuGroup(R.drawable.ic_drawer_login, getString(R.string.login)))
        }

        items.add(buildMenuGroup(R.drawable.ic_drawer_home, getString(R.string.home_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_drawer_subscription, getString(R.string.subscribe_menu_placeholder)))

        if (GarveFen.instance.isUserLoggedIn()) {
            items.add(buildMenuGroup(R.drawable.ic_myaccount, getString(R.string.my_account)))
        }

        items.add(buildMenuGroup(R.drawable.ic_drawer_notification, getString(R.string.notification_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_menu_settings, getString(R.string.settings_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_menu_ebook, getString(R.string.bookmark_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_menu_games, getString(R.string.menu_games)))
        items.add(buildMenuGroup(R.drawable.ic_comment_alt_check, getString(R.string.settings_feeback)))

        if (GarveFen.instance.isUserLoggedIn()) {
            items.add(buildMenuGroup(R.drawable.ic_menu_logout, getString(R.string.logout)))
        }

        items.add(NavMenuGroup())
    }
}
