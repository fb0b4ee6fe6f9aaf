package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.android.installreferrer.api.InstallReferrerClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.garvefen.R
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.models.NavMenuGroup
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.subscribe.SubscriptionHomeActivity
import com.garvefen.vikatan.ui.main.models.ErrorResponseEvolok
import app.adapters.NavMenuAdapter
import base.BaseActivity
import app.ui.fragments.RateUsDialog
import app.viewmodels.AccountViewModel
import app.audiobook.player.AudioMiniPlayerFragment
import analytics.AppUtils
import app.state.RequestParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class MainActivity : BaseActivity(), NavMenuAdapter.NavInteractionListener, OfflineService.StoryListener, RateUsDialog.OnRatingSubmitListener {

    companion object {
        var appForeground: Boolean = false
            private set

        /**
         * Finishes the calling activity (if any) and starts MainActivity
         */
        fun launch(ctx: Context) {
            // Finishing first still lets this activity start the new one. A context that is not an
            // Activity is only used to start MainActivity.
            if (ctx is Activity) {
                ctx.finish()
            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }
    }

    private lateinit var mLoginViewModel: AccountViewModel
    private lateinit var referrerClient: InstallReferrerClient
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig
    private var homeBinding: AudioMiniPlayerFragment? = null
    private val tag: String
    private var deepLinkPath: String = ""

    /**
     * API call to fetch current points count from server
     */
    private fun loadCoins() {

        // Without a uid no request is made and the coin views keep their current state.
        if (RequestParams.userDetail.uid != null) {
            val hashMapSession = JsonObject()
            hashMapSession.addProperty("uid", RequestParams.userDetail.uid)

            compositeDisposable.add(mLoginViewModel.updateProfile(hashMapSession)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    logdExt("success")
                    try {
                        // A missing "vikatan_coins" key is shown the same as a value of "0": the
                        // view reads "100". Any parse error is swallowed by the outer catch and
                        // leaves the views unchanged.
                        if (it.get("vikatan_coins") != null) {
                            var levelName = it.get("vikatan_coins").asString
                            var convertedrupee = it.get("rupees_worth").asString
                            var _totalcoins = it.get("total_coins").asString
                            if (!levelName.equals("0")) {
                                try {
                                    dimView?.visibility = View.VISIBLE
                                    // The displayed count is navIndex after
                                    // setNavDepth(total_coins), not the raw "vikatan_coins" value.
                                    // A non-numeric total throws here and only this inner block is
                                    // skipped.
                                    setNavDepth(_totalcoins.toInt())
                                    coinsCountView?.text = navIndex.toString()
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }

                            } else {
                                dimView?.visibility = View.VISIBLE
                                coinsCountView?.text = "100"
                            }
                        } else {
                            dimView?.visibility = View.VISIBLE
                            coinsCountView?.text = "100"
                        }
                    } catch (ex: Exception) {
                    }
                }, {
                    it.printStackTrace()
                })!!)
        }

    }

    private fun handleInstallReferrer() {

        // The flag is cleared before the response is read, so it stays cleared even if a later
        // step throws.
        AppUtils.putBooleanPref(this, "INSTALL_REFERRER", false)
        val response = referrerClient.installReferrer!!
        val referrerUrl = response.installReferrer!!
        val referrerClickTime = response.referrerClickTimestampSeconds
        val appInstallTime = response.installBeginTimestampSeconds
        val instantExperienceLaunched = response.googlePlayInstantParam
        logdExt("InstallReferrer - referrerUrl: $referrerUrl , referrerClickTime :$referrerClickTime , appInstallTime : $appInstallTime , instantExperienceLaunched : $instantExperienceLaunched")

        // The connection is closed once the values are copied into locals. Everything below uses
        // only those locals.
        referrerClient.endConnection()
        reportInstantExperience(referrerUrl, referrerClickTime, appInstallTime, instantExperienceLaunched, "Ok", "Connection established.")
        try {
            var utmSource = ""
            // For example, "utm_source=abc&utm_medium=x" gives utmSource "abc". A later utm_source
            // overrides an earlier one, and if none is present "" is stored. A parameter without
            // "=" throws, which skips all four preference writes.
            for (param in referrerUrl.split("&")) {
                val paramKey = param.split("=").toTypedArray()[0]
                val paramValue = param.split("=").toTypedArray()[1]
                when (paramKey) {
                    "utm_source" -> {
                        utmSource = paramValue
                    }
                }
            }
            AppUtils.putStringPref(this, "affise_click_id", utmSource)
            AppUtils.putStringPref(this, "referrerUrl", referrerUrl)
            AppUtils.putStringPref(this, "referrerClickTime", referrerClickTime.toString())
            AppUtils.putStringPref(this, "appInstallTime", appInstallTime.toString())
        } catch (ignored: Exception) {
        }

    }


    /**
     * A method to add mini player in main activity
     */
    private fun addMiniPlayer() {
        try {
            homeBinding = AudioMiniPlayerFragment()
            // replace() swaps out whatever is in the frame, so repeated calls leave a single mini
            // player tagged "miniplayer".
            supportFragmentManager.beginTransaction().replace(R.id.layout_mini_player_frame, homeBinding!!, "miniplayer").commit()
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    private fun initAppConfig() {
        // Publisher config is fetched only when nothing is cached and the device is online. Remote
        // config is fetched on every call.
        if (TextUtils.isEmpty(AppUtils.getStringPref(this, "sp_publisher_config")) && NetworkUtils.isConnected(this)) {
            fetchPublisherConfig(false)
        }
        fetchRemoteConfig()
    }

    private fun showLogoutDialog(title: String, desc: String) {
        val dialog = Dialog(this)
        // The dialog cannot be cancelled, so OK, which signs the user out, is its only exit.
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.ios_dialog_custom)
        val alertTitle: TextView = dialog.findViewById(R.id.tv_ios_alert_title)
        val alertDesc: TextView = dialog.findViewById(R.id.tv_ios_alert_desc)
        alertTitle.text = title
        alertDesc.text = desc
        val okButton: Button = dialog.findViewById(R.id.ok_btn)
        // if button is clicked, sign out, close the custom dialog and open login
        okButton.setOnClickListener {
            signOut()
            dialog.dismiss()
            AppUtils.putStringPref(this, "previousScreenName", "sessionLogout")
            // The login screen is opened for a result with request code 1001.
            LoginActivity.startForResult(this, 1001)
        }

        dialog.show()
    }

    private fun getLastPathSegment(): String {
        var lastSegment = ""
        if (deepLinkPath.contains("/")) {
            try {
                // Trailing empty segments are dropped first. For example, "news/tamil/" becomes
                // ["news", "tamil"] and gives "tamil", and "news/tamil/123" also gives "tamil". A
                // path of only "/" leaves no segments, throws, and falls back to "".
                val segments = deepLinkPath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                lastSegment = segments[segments.size - 1]
                // a numeric last segment is skipped in favour of the one before it
                if (TextUtils.isDigitsOnly(lastSegment)) {
                    lastSegment = segments[segments.size - 2]
                }
            } catch (ignored: Exception) {
                lastSegment = ""
            }

        } else {
            // A path without "/" is returned whole, even if it is numeric.
            lastSegment = deepLinkPath
        }
        return lastSegment
    }

    /**
     * Method to refresh the stored session, or to verify
     * the logged in user when no session is stored
     */
    private fun refreshSession() {

        var ssid: String? = ""
        //Refreshing Evolok Session
        ssid = AppUtils.getStringPref(this, "ev_ss")

        val sessionId = AppUtils().epochBase64()
        // A stored session is refreshed. Without one, a logged-in user is verified by contact
        // details instead.
        if (!ssid.isNullOrEmpty()) {

            val hashMapSession = JsonObject()
            hashMapSession.addProperty("action", "refresh_account")
            hashMapSession.addProperty("sid", ssid)
            if (!TextUtils.isEmpty(RequestParams.userDetail.guid)) {
                hashMapSession.addProperty("guid", RequestParams.userDetail.guid)
            }

            compositeDisposable.add(mLoginViewModel.loginWithAuthCode(sessionId, hashMapSession)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    if (it.status == "1") {
                        if (it.action == "refresh_account") {
                            val refreshResponse: JsonObject = Gson().fromJson(
                                it.data,
                                object : TypeToken<JsonObject>() {}.type
                            )
                            // Both sessions must be present, or nothing is stored and no session
                            // data is fetched.
                            if (refreshResponse.get("mainSession") != null && refreshResponse.get("secureSession") != null) {
                                val mainSession = refreshResponse.get("mainSession").asJsonObject.get("sessionId").asString
                                val secureSessionID = refreshResponse.get("secureSession").asJsonObject.get("sessionId").asString
                                // Both ids are stored before fetchSessionData, and the cookie is
                                // built from the new secure session id.
                                AppUtils.putStringPref(this, "ev_ss", mainSession)
                                AppUtils.putStringPref(this, "ev_secure_ss", secureSessionID)
                                val dynamicCookie = "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionID"
                                fetchSessionData(refreshResponse.get("guid").asString, dynamicCookie, false, false, false)
                            }
                        }
                    } else if (it.msg != null) {
                        // A non-"1" status with a message is shown as a toast. Without a message
                        // it is silently ignored.
                        Toast.makeText(this, it.msg, Toast.LENGTH_LONG).show()
                    }

                }, {
                    logeExt("error cause: " + it.cause + "")
                    logeExt("error errorBody: $it")
                    logdExt("===evsserror")
                    val httpException = it is HttpException
                    if (httpException) {
                        // Only a 404 is parsed. Other HTTP failures and non-HTTP errors are only
                        // logged.
                        if ((it as HttpException).code() == 404 && httpException && it.response().errorBody().toString().isNotEmpty()) {
                            val e = it.response().errorBody()
                            val errorResponse: ErrorResponseEvolok = Gson().fromJson(
                                e?.string(),
                                object : TypeToken<ErrorResponseEvolok>() {}.type
                            )
                            // Only these three codes force the logout dialog. The code itself is
                            // shown as the dialog text.
                            if (errorResponse.errorCode.equals("SESSION_NOT_FOUND") || errorResponse.errorCode.equals("SESSION_LIMIT_EXCEED") || errorResponse.errorCode.equals("SESSION_HAS_EXPIRED")) {
                                showLogoutDialog("Alert!", errorResponse.errorCode.toString())

                            }
                        }

                    }
                })!!)

        } else {
            if (GarveFen.getInstance().isUserLoggedIn) {
                var userName = ""
                var contact = ""
                if (!TextUtils.isEmpty(RequestParams.userDetail.phone)) {
                    // The phone number gets a "+" prefix, so "123" becomes "+123". A non-empty
                    // email then overrides it as the contact.
                    contact = "+" + RequestParams.userDetail.phone!!
                }
                if (!TextUtils.isEmpty(RequestParams.userDetail.email)) {
                    contact = RequestParams.userDetail.email!!
                }
                if (!TextUtils.isEmpty(RequestParams.userDetail.name)) {
                    userName = RequestParams.userDetail.name!!
                }
                verifyUserAndOpen(contact, userName)
            }
        }
    }

    private fun onNavigateBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Opens the subscription page.
     */
    private fun openSubscriptionHome(utm_source: String?, utm_medium: String?, utm_campaign: String?) {
        val intent = Intent(this@MainActivity, SubscriptionHomeActivity::class.java)
        intent.putExtra("utm_source", utm_source)
        intent.putExtra("utm_medium", utm_medium)
        intent.putExtra("utm_campaign", utm_campaign)
        startActivity(intent)
    }

    private fun fetchRemoteConfig() {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val versionCode = packageInfo!!.versionCode

        mFirebaseRemoteConfig.fetch().addOnCompleteListener { task -> onRemoteConfigFetched(this, versionCode, task) }

    }

    /**
     * Method to add the List of section menu items
     * and open them in the section pager
     */
    private fun addNavMenuItems(navMenu: NavMenuGroup?, position: Int) {

        var menuItems: ArrayList<MenuItemModel> = arrayListOf<MenuItemModel>()

        var pos: Int = position
        // A group tied to a section lists its own entry first, in the section colour, followed by
        // its children without a colour.
        if (navMenu?.menuItem?.section()?.name != null) {

            var sectionId = navMenu.menuItem?.itemId()
            val sectionItemSlugName = AppUtils.getSectionCollectionSlug(this@MainActivity, sectionId!!)

            var sectionItemColor = navMenu.menuItem.data().colorHex()

            if (sectionItemSlugName != null) {

                val menuItemModel = MenuItemModel()
                menuItemModel.title = navMenu.menuItem?.title()
                menuItemModel.slug = sectionItemSlugName
                // parseColor throws on an unrecognised format. The colour is stored as the decimal
                // ARGB int, so "#FF0000" is stored as "-65536".
                menuItemModel.sectionColor = Color.parseColor(sectionItemColor).toString()

                menuItems.add(menuItemModel)

            }

            // add child item list
            for (menuItem in navMenu.childItemList!!) {

                if (menuItem.sectionName() != null) {
                    val collectionSlugName = AppUtils.getSectionCollectionSlug(this@MainActivity, menuItem.itemId())
                    if (collectionSlugName != null) {
                        val menuItemModel = MenuItemModel()
                        menuItemModel.title = menuItem.title()
                        menuItemModel.slug = collectionSlugName
                        menuItems.add(menuItemModel)
                    }
                }
            }

        } else if (!TextUtils.isEmpty(navMenu?.menuItem?.type())) {
            // A placeholder group adds only its children, each one coloured with the group's
            // colour.
            if (navMenu?.menuItem?.isTypePlaceholder()!!) {
                for (menuItem in navMenu.childItemList!!) {
                    if (menuItem.sectionName() != null) {
                        val sectionItemSlugName = AppUtils.getSectionCollectionSlug(this@MainActivity, menuItem.itemId())
                        if (sectionItemSlugName != null) {
                            val menuItemModel = MenuItemModel()
                            menuItemModel.title = menuItem.title()
                            menuItemModel.slug = sectionItemSlugName
                            menuItemModel.sectionColor = Color.parseColor(navMenu.menuItem.data().colorHex()).toString()
                            menuItems.add(menuItemModel)
                        }
                    }
                }
                // Because the group itself has no entry in the list, the pager opens one position
                // earlier than the position passed in.
                pos = position - 1
            }
        }

        SectionPagerActivity.launch(this@MainActivity, menuItems, pos)
    }
}
