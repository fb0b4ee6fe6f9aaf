package com.garvefen.vikatan.ui.main.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garvefen.R
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.vikatan.GarveFen
import app.ui.fragments.CollectionFragment
import app.ui.fragments.CollectionFragment2
import app.ui.fragments.MagazineListFragment2
import app.ui.fragments.RateUsDialog
import app.ui.fragments.SettingsFragment
import app.audiobook.player.AudioBookPlayerFragment
import app.adapters.NavMenuAdapter
import app.vip.series.VipSeriesFragment
import analytics.AppUtils
import base.BaseActivity
import kotlin.jvm.internal.Ref

@SuppressLint("UseCompatLoadingForDrawables")
open class MainActivity : BaseActivity(), NavMenuAdapter.NavInteractionListener, OfflineService.StoryListener, RateUsDialog.OnRatingSubmitListener {


    /**
     * Both views are nullable, so the setters below do nothing until they are assigned.
     */
    private var fab: FloatingActionButton? = null
    private var newBadge: TextView? = null



    fun setFabVisibility(visibility: Int) {
        // The caller's value is applied first, then forced to GONE below, so a VISIBLE request has
        // no effect while a listed screen fills home_container.
        fab?.visibility = visibility
        // The button stays hidden while one of these screens is shown
        when (supportFragmentManager.findFragmentById(R.id.home_container)) {
            is SettingsFragment -> {
                fab?.visibility = View.GONE
            }
            is CollectionFragment2, is CollectionFragment, is MagazineListFragment2, is VipSeriesFragment, is AudioBookPlayerFragment -> {
                fab?.visibility = View.GONE
            }

        }
    }

    /**
     * Sets the visibility of the badge view.
     * @param visibility the new visibility
     */
    fun setTitleVisibility(visibility: Int) {
        newBadge?.visibility = visibility
    }

    /**
     * Subscribed users get the active icon and others the inactive one. When the menu-items flag
     * is set, the new-style variant of either replaces it.
     */
    fun updateVipIcon(subscribed: Boolean) {
        val enableDarkMode: Boolean = AppUtils.getBoolean(this@MainActivity, "enable_dark_mode", false)
        var top = getDrawable(R.drawable.ic_vip_active_new)
        if (!subscribed) {
            top = if (!enableDarkMode) {
                getDrawable(R.drawable.ic_vip_inactive_new)
            } else {
                getDrawable(R.drawable.ic_vip_inactive_new)
            }
            if (GarveFen.getMenuItems()) {
                top = getDrawable(R.drawable.ic_new_vip_inactive)
            }
        }
        if (subscribed && GarveFen.getMenuItems()) {
            top = getDrawable(R.drawable.ic_new_vip_active)
        }
        fab?.setImageDrawable(top)
    }


    fun showSubscribeDialog() {
        // Holds the dialog so the click handlers can dismiss it
        val alertDialog = Ref.ObjectRef<Dialog>()
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        // Inflating with no parent means layout params on the root of custom_alert_view are not
        // applied.
        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.custom_alert_view, null)
        builder.setView(dialogView)
        val header: ConstraintLayout = dialogView.findViewById(R.id.alert_header)
        val title: ConstraintLayout = dialogView.findViewById(R.id.alert_title)
        val tvAlertTitle: TextView = dialogView.findViewById(R.id.tv_alert_title)
        val tvMessage: TextView = dialogView.findViewById(R.id.tv_alert_message)
        val alertImageView: ImageView = dialogView.findViewById(R.id.alert_imageView)
        val positiveButton: Button = dialogView.findViewById(R.id.btn_positive)
        val negativeButton: Button = dialogView.findViewById(R.id.btn_negative)

        tvAlertTitle.setText("Subscribe")
        tvMessage.setText(resources.getString(R.string.subscription_alert_msg))
        negativeButton.setText("Cancel")
        positiveButton.setText("Continue")
        alertImageView.setBackgroundResource(R.drawable.ic_alert_default)
        header.visibility = View.VISIBLE
        title.visibility = View.GONE

        negativeButton.setOnClickListener { view -> dismissAlert(alertDialog, view) }
        positiveButton.setOnClickListener { view -> dismissAndLogin(alertDialog, this@MainActivity, view) }
        // The click handlers read alertDialog.element only when tapped, which can happen only
        // after it is assigned here and shown.
        alertDialog.element = builder.create()
        alertDialog.element?.show()
    }


    // Saves an empty bundle instead of the activity state
    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is written into outState, so a recreated activity gets no view or fragment state
        // saved by this call.
        super.onSaveInstanceState(Bundle())
    }

    companion object {

        fun isEnabled(): Boolean {
            return MainActivity.isAppInForeground()
        }

        fun start(ctx: Context) {
            // finish() only marks the caller to close, so it can still start MainActivity in its
            // place.
            if (ctx is Activity) ctx.finish()
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }
    }
}
