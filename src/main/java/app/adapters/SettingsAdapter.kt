/*
 * Backs the settings list, where each row is a SettingsModel bound into a SettingsViewHolder. The
 * adapter is also the shared click listener for those rows. A click is scheduled on UiDispatcher
 * and then mapped from its row title to an action. The action may open a fragment through the
 * navigator, launch the store, a browser tab or WebActivity, or show a confirmation dialog that
 * clears the app cache off the main thread. Most branches also send a "[Settings ] " tracking
 * event describing the tap.
 */
package app.adapters

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.HomeNavigator
import analytics.TrackingSource
import analytics.trackEvent
import app.models.SettingsModel
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.state.UiDispatcher
import app.ui.fragments.ChangePasswordFragment2
import app.ui.fragments.FeedbackFragment
import app.ui.fragments.StorageOptionsFragment
import app.viewholder.ListingViewType
import app.viewholder.SettingsViewHolder
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.filemanager.AppFileUtils
import com.garvefen.vikatan.ui.main.activities.WebActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.google.android.material.snackbar.Snackbar

/**
 * Acts as its own View.OnClickListener; bindItem passes `this` to each SettingsViewHolder together
 * with its model.
 */
class SettingsAdapter(private val navigator: HomeNavigator?, private val context: Context) : BaseListAdapter<SettingsModel, RecyclerView.ViewHolder>(), View.OnClickListener {

    override fun onClick(v: View?) {
        UiDispatcher.instance.schedule {
            handleSettingsClick(v,this)
        }
    }

    /**
     * The view's tag must hold the row position as an Int; any other tag makes the cast throw. The
     * row is matched by comparing titleRes with localized string resources, so a title that equals
     * none of them falls to else and does nothing.
     */
    private fun handleSettingsClick(v: View?, adapter: SettingsAdapter) {
        v?.let {
            val position = it.tag as Int
            val titleItem = adapter.items[position]
            val type = titleItem.titleRes
            when (type) {
                // Font resize only forwards an event-name pair to the navigator; nothing is opened
                // from here.
                v.context.getString(R.string.settings_font_resize) -> { adapter.navigator?.addAnalyticsParams(Pair("event_inflate_resize_text_dialog_fragment", ""))

                }
                v.context.getString(R.string.settings_feeback) -> {
                    val fragment = FeedbackFragment.newInstance()
                    adapter.navigator?.replaceFragment(fragment, fragment.screenName, "slide_left")
                    val trackScreenViewBundle = Bundle()
                    trackScreenViewBundle.putString("action", "TapFeedback")
                    it.context.trackEvent(TrackingSource.EVENT, "[Settings ] ", trackScreenViewBundle, "")


                }
                v.context.getString(R.string.settings_rate_this_app) -> {

                    var marketUri: Uri
                    val appPackageName = it.context.packageName
                    // If no installed app handles the market: URI, startActivity throws
                    // ActivityNotFoundException, and the catch opens the store's web page instead.
                    // The tracking calls run after either path.
                    try {
                        marketUri = Uri.parse("market://details?id=$appPackageName")
                        val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
                        it.context.startActivity(marketIntent)
                    } catch (anfe: ActivityNotFoundException) {
                        val webAddress = "https://play.google.com/store/apps/details?id=$appPackageName"
                        marketUri = Uri.parse(webAddress)
                        val webIntent = Intent(Intent.ACTION_VIEW, marketUri)
                        it.context.startActivity(webIntent)
                    }
                    val trackScreenViewBundle = Bundle()
                    trackScreenViewBundle.putString("action", "TapRateApp")
                    it.context.trackEvent(TrackingSource.EVENT, "[Settings ] ", trackScreenViewBundle, "")
                    AppUtils.trackScreenView(v.context as Activity, "Settings ", "")
                }
                v.context.getString(R.string.settings_faq) -> {
                    val faqUrl = it.context.resources.getString(R.string.vikatan_faq)
                    val utils = AppUtils()
                    utils.openInChromeTab(it.context, Uri.parse(faqUrl))
                    val trackScreenViewBundle = Bundle()
                    trackScreenViewBundle.putString("action", "TapFAQ")
                    it.context.trackEvent(TrackingSource.EVENT, "[Settings ] ", trackScreenViewBundle, "")
                }
                v.context.getString(R.string.settings_terms_and_conditions) -> {
                    // An empty stored value falls back to the URL bundled in resources; the
                    // contact-us branch below uses the same rule.
                    var webUrl = LocalPreferenceManager.getInstance(it.context).getString("SP_TERMS_AND_CONDITION")
                    // No URL stored, fall back to the bundled one.
                    if (webUrl.isEmpty()) {
                        webUrl = it.context.resources.getString(R.string.vikatan_term_and_condition)
                    }
                    val utils = AppUtils()
                    utils.openInChromeTab(it.context, Uri.parse(webUrl))
                    val trackScreenViewBundle = Bundle()
                    trackScreenViewBundle.putString("action", "TapTermsAndCondition")
                    it.context.trackEvent(TrackingSource.EVENT, "[Settings ] ", trackScreenViewBundle, "")
                }
                v.context.getString(R.string.settings_contact_us) -> {
                    var webUrl = LocalPreferenceManager.getInstance(it.context).getString("SP_CONTACT_US")
                    // No URL stored, fall back to the bundled one.
                    if (webUrl.isEmpty()) {
                        webUrl = it.context.resources.getString(R.string.vikatan_contact_us)
                    }
                    val utils = AppUtils()
                    utils.openInChromeTab(it.context, Uri.parse(webUrl))
                }
                v.context.getString(R.string.settings_storage_options) -> {
                    val fragment = StorageOptionsFragment.newInstance()
                    adapter.navigator?.replaceFragment(fragment, fragment.screenName, "slide_left")

                }
                v.context.getString(R.string.settings_clear_cache) -> {
                    cacheHelper = LocalPreferenceManager(it.context)
                    // This only asks for confirmation; the deletion itself runs from the dialog's
                    // "Yes" handler.
                    showClearCacheDialog(it.context, v)
                }
                v.context.getString(R.string.change_password) -> {
                    val fragment = ChangePasswordFragment2.newInstance()
                    adapter.navigator?.replaceFragment(fragment, fragment.screenName, "slide_left")
                }
                v.context.getString(R.string.my_account) -> {
                    val requestParams = RequestParams.instance
                    var username = ""
                    // The name, when present, overrides the email. With both set, username is the
                    // name; with neither set, it stays "".
                    if (!TextUtils.isEmpty(requestParams.userDetail.email)) {
                        username = requestParams.userDetail.email!!
                    }
                    if (!TextUtils.isEmpty(requestParams.userDetail.name)) {
                        username = requestParams.userDetail.name!!
                    }

                    val userId = requestParams.userDetail.userId!!
                    // NO_WRAP keeps the Base64 output on one line. Uri.encode is still applied
                    // later because Base64 output can contain '+', '/' and '='.
                    val encodedId = Base64.encodeToString(userId.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                    val usernameEncoded = Base64.encodeToString(username.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                    val userPassword = requestParams.userDetail.password!!
                    val appVersionName = requestParams.installationDetails?.appVersionName
                    val deviceType = requestParams.installationDetails?.deviceType
                    val deviceId = requestParams.installationDetails?.deviceId

                    val webUrl = "https://login.example/app_login.php?userid="+Uri.encode(encodedId)+"&username="+Uri.encode(usernameEncoded)+"&password="+Uri.encode(userPassword)+
                            "&utm_source=readerapp&type=applogin&platform=android&version="+appVersionName+"&devicetype="+deviceType+"&deviceid="+deviceId

                    val intent = Intent(it.context, WebActivity::class.java)
                    // The WebActivity instance is created only to read the extra key names it
                    // exposes.
                    val webActivity = WebActivity()
                    intent.putExtra(webActivity.getTitleExtraKey(), it.context.getString(R.string.my_account))
                    intent.putExtra(webActivity.getUrlExtraKey(), webUrl)
                    it.context.startActivity(intent)
                }
                else -> {}
            }
        }
    }

    private var cacheHelper: LocalPreferenceManager? = null

    private fun showClearCacheDialog(context: Context, view: View) {
        // Declared before the listeners so their lambdas capture this var. It is assigned at
        // create() before show(), so any button tap sees the built dialog.
        var dialog: AlertDialog? = null
        val builder: AlertDialog.Builder
        builder = AlertDialog.Builder(this.context, R.style.CustomAlertDialog)

        val inflater = LayoutInflater.from(this.context)
        // A null parent is passed because the dialog, not a container here, hosts this view.
        val dialogView = inflater.inflate(R.layout.custom_alert_view, null)
        builder.setView(dialogView)
        val okButton = dialogView.findViewById<Button>(R.id.btn_negative)
        val no_button = dialogView.findViewById<Button>(R.id.btn_positive)
        val header = dialogView.findViewById<ConstraintLayout>(R.id.alert_header)
        val title = dialogView.findViewById<ConstraintLayout>(R.id.alert_title)
        val tvOptionTitle = dialogView.findViewById<TextView>(R.id.tv_alert_message)
        val tvOptionHeader = dialogView.findViewById<TextView>(R.id.tv_alert_title)

        // The header section is shown and the title section hidden, with all texts set in code
        // rather than from the layout.
        header.visibility = View.VISIBLE
        title.visibility = View.GONE
        tvOptionHeader.text = "Confirmation"
        tvOptionTitle.text = this.context.resources.getString(R.string.confirm_delete_info)
        okButton.text = "Yes"
        no_button.text = "No"


        // Dismisses the dialog and clears the cache directory in the background
        okButton.setOnClickListener {

            dialog?.dismiss()
            // The callable returns Unit because RxJava 2 rejects a null result from fromCallable.
            // The directory removal runs on the io scheduler, and the Snackbar shows on the main
            // thread once it completes.
            Observable.fromCallable {
                AppFileUtils.removeDirectory(this.context.cacheDir)
                Unit
            }
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        logdExt("Deleted all files")
                        Snackbar.make(view, "Cache Cleared.", Snackbar.LENGTH_SHORT).show()

                    }
        }

        no_button.setOnClickListener {

            dialog?.dismiss()


        }

        dialog = builder.create()
        dialog.show()
    }

    /**
     * viewType is ignored; every row is a settings item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListingViewType.SETTINGS_ITEM.createViewHolder(parent)
    }

    /**
     * The holder cast assumes onCreateViewHolder's settings holder, which is the only type it
     * creates.
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, data: SettingsModel, position: Int) {
        (holder as SettingsViewHolder).bind(this, data)
    }
}
