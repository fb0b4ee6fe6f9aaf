/*
 * Lets a user enter a scratch-card coupon code, sends it for redemption and opens a result screen
 * when the code is accepted. onCreateView binds the layout's views into lateinit fields, and
 * onActivityCreated then gets the RedeemViewModel and wires the buttons, so clicks reach those
 * fields only after both have run. A tap on next is scheduled through UiDispatcher and checked in
 * onScratchCardSubmitted, then passed to redeemCoupon. redeemCoupon's Rx subscription runs the
 * request on the io scheduler, handles the result on the main thread and is kept in disposables.
 * On each resume, users without a user id are stopped by a registration dialog.
 */
package app.ui.fragments

import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.TrackingSource
import analytics.trackEvent
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import app.state.RequestParams
import app.state.UiDispatcher
import app.viewmodels.RedeemViewModel
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ScratchCardFragment : RegistrationFragment() {

    private lateinit var mRedeemCouponViewModel: RedeemViewModel
    private lateinit var scratch_card_fragment_btn_next: Button
    private lateinit var scratch_card_fragment_progress_bar: AVLoadingIndicatorView
    private lateinit var scratch_card_fragment_tet_scratch_card_code: TextInputEditText
    private lateinit var scratch_card_fragment_til_scratch_card_code: TextInputLayout
    private lateinit var scratch_card_fragment_iv_back: ImageView


    /**
     * The indicator is shown before the check so every exit path can end with hideProgress. Only a
     * truly empty code is refused: "   " is not empty and is sent as typed.
     */
    private fun onScratchCardSubmitted() {
        source = "SCRACTH_CARD_SCREEN"
        AppConstants.hideKeyboard(view)
        scratch_card_fragment_progress_bar.show()
        val couponCode = scratch_card_fragment_tet_scratch_card_code.text.toString()
        if (couponCode.isEmpty()) {
            scratch_card_fragment_til_scratch_card_code.error =
                resources.getString(R.string.error_scratch_card_code_invalid)
            scratch_card_fragment_til_scratch_card_code.isErrorEnabled = true
            hideProgress()
        } else {
            scratch_card_fragment_til_scratch_card_code.isErrorEnabled = false
            redeemCoupon(couponCode)
        }
    }

    private fun showAlertDialog(title: String, message: String) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setCancelable(false)
            .setMessage(message)
            .setNegativeButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_also_read_fire)
            .show()
    }

    private fun redeemCoupon(couponCode: String) {
        // With no connection no request is made, and only the indicator is hidden; no message is
        // shown.
        if (NetworkUtils.isConnected(context?.applicationContext!!)) {
            // Adding the subscription to disposables lets it be released with the others rather
            // than outliving the screen.
            val disposable = mRedeemCouponViewModel.redeemCoupon(couponCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgress()
                    // A status of "0" means the coupon was rejected
                    if (response.status.equals("0")) {

                        // A rejected code leaves the user on this screen with the response message
                        // in a dialog.
                        showAlertDialog(resources.getString(R.string.error), response.msg!!)

                    } else {
                        // Any status other than "0" is treated as accepted. The full response and
                        // the typed code travel under these two keys, so RedeemCouponFragment must
                        // read the same keys.
                        val fragment = RedeemCouponFragment()
                        val bundle = Bundle()
                        bundle.putParcelable("REDEEM_COUPON_CODE_RESPONSE", response)
                        bundle.putString("REDEEM_COUPON_CODE", couponCode)
                        fragment.arguments = bundle
                        // callback is nullable; without one nothing opens, though the indicator
                        // has already been hidden.
                        callback?.replaceFragment(fragment, fragment.screenName, "slide_left")
                        logdExt("coupon code response status is === ${response.status} &&&& message is == ${response.msg}")

                    }
                }, { error ->
                    logdExt("coupon code response status is === $error")
                    // Request or parsing failures end here with a generic snackbar.
                    showSnackbar(resources.getString(R.string.oops))
                    hideProgress()
                }
                )
            disposables.add(disposable)
        } else hideProgress()
    }

    /**
     * Animates the indicator out rather than hiding it at once.
     */
    private fun hideProgress() {
        scratch_card_fragment_progress_bar.smoothToHide()
    }

    private fun showSnackbar(message: String) {
        val snackbar = Snackbar.make(scratch_card_fragment_sv_main_container, message, Snackbar.LENGTH_LONG)
        // The retry action only dismisses the snackbar; it does not resend the code.
        snackbar.setAction(getString(R.string.retry)) { snackbar.dismiss() }
        snackbar.show()
    }

    /**
     * Logs two events for one screen: a SCREEN event with no properties, and a "Page View" EVENT
     * whose PageTitle is the name, e.g. "coupon_screen".
     */
    private fun trackScreenView(screenName: String) {
        AnalyticsTracker.getInstance().logEvent(
            activity as Activity,
            TrackingSource.SCREEN,
            screenName,
            HashMap()
        )
        val map: HashMap<String, String> = HashMap()
        map["PageTitle"] = screenName
        AnalyticsTracker.getInstance().logEvent(
            activity as Activity,
            TrackingSource.EVENT,
            "Page View",
            map
        )
    }

    companion object {
        fun newInstance() = ScratchCardFragment()
    }

    private lateinit var scratch_card_fragment_cl_main_container: ConstraintLayout
    private lateinit var scratch_card_fragment_sv_main_container: ScrollView

    /**
     * Every view lookup happens here. Until this runs, the lateinit fields are unset, and reading
     * one throws UninitializedPropertyAccessException.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view =

            inflater.inflate(
                R.layout.scratch_card_fragment,
                container, false
            )

        with(view) {
            scratch_card_fragment_btn_next = findViewById(R.id.scratch_card_fragment_btn_next)
            scratch_card_fragment_progress_bar =
                findViewById(R.id.scratch_card_fragment_progress_bar)
            scratch_card_fragment_tet_scratch_card_code =
                findViewById(R.id.scratch_card_fragment_tet_scratch_card_code)
            scratch_card_fragment_til_scratch_card_code =
                findViewById(R.id.scratch_card_fragment_til_scratch_card_code)
            scratch_card_fragment_iv_back =
                findViewById(R.id.scratch_card_fragment_iv_back)
            scratch_card_fragment_cl_main_container =
                findViewById(R.id.scratch_card_fragment_cl_main_container)
            scratch_card_fragment_sv_main_container =
                findViewById(R.id.scratch_card_fragment_sv_main_container)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Only registered users may redeem a coupon
        if (RequestParams.instance.userDetail.userId.isNullOrEmpty()) {

            // The dialog cannot be dismissed by back or an outside tap, so the user must choose
            // cancel, which pops this screen, or register. Because the check runs on every
            // onResume, coming back from registration still without a user id shows it again.
            AlertDialog.Builder(activity)
                .setTitle(R.string.redeem_coupon_title)
                .setCancelable(false)
                .setMessage(R.string.register_for_claim_coupon_code)
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    popBackStack()
                }
                .setPositiveButton(R.string.register) { _, _ ->
                    val registration = RegistrationFragment2()
                    val bundle = Bundle()
                    // Tells the registration screen it was opened from here, using the same value
                    // that submission stores in source.
                    bundle.putString("IS_FROM", "SCRACTH_CARD_SCREEN")
                    registration.arguments = bundle
                    // Registration is opened with openFragment, while an accepted coupon's result
                    // uses replaceFragment.
                    callback?.openFragment(registration, registration.screenName, "slide_left")
                }
                .setIcon(R.drawable.ic_also_read_fire)
                .show()
        } else {
            // For a user with an id, enabling the main container is the only step taken.
            scratch_card_fragment_cl_main_container.isEnabled = true

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders scopes the view model to this fragment, so it is kept across
        // configuration changes.
        mRedeemCouponViewModel = ViewModelProviders.of(this)[RedeemViewModel::class.java]
        // The indicator starts hidden until a submission shows it.
        hideProgress()
        scratch_card_fragment_btn_next.setOnClickListener {
            // Submission is deferred through UiDispatcher.schedule rather than run inside the
            // click handler.
            UiDispatcher.schedule {
                onScratchCardSubmitted()
            }
        }

        scratch_card_fragment_iv_back.setOnClickListener {
            AppConstants.hideKeyboard(view)
            popBackStack()
        }

        // Screen tracking runs once per onActivityCreated, next to the two events sent by
        // trackScreenView.
        trackEvent(context, TrackingSource.SCREEN, "[coupon_screen] ", null, "Home")
        trackScreenView("coupon_screen")
    }

}
