/*
 * Lists the subscriptions carried in a RedeemCouponResponse argument and activates the one the
 * user claims, using the coupon code from the "REDEEM_COUPON_CODE" argument. onActivityCreated
 * fills the subscriptions list, hands it to RedeemedCouponAdapter and sets this fragment as the
 * adapter's click listener. A claim button's tag holds its list position, and onClick passes it to
 * redeemCoupon, which indexes the same list, calls RedeemViewModel.activateSubscription and shows
 * the result in a dialog. On success the back stack is cleared and MagazineListFragment is shown.
 */
package app.ui.fragments

import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.createVerticalLayoutManager
import analytics.encodeBase64
import analytics.trackEvent
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.adapters.RedeemedCouponAdapter
import app.state.RequestParams
import app.state.UiDispatcher
import app.viewmodels.RedeemViewModel
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.models.redeemcoupon.RedeemCouponResponse
import com.garvefen.vikatan.ui.main.models.redeemcoupon.RedeemSubscriptionList
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class RedeemCouponFragment : BaseFragment(), View.OnClickListener {

    private var adapter: RedeemedCouponAdapter? = null
    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null
    private var tagListRecyclerView: RecyclerView? = null
    private lateinit var viewModel: RedeemViewModel
    /**
     * Filled once in onActivityCreated and shared with the adapter; positions stored in button
     * tags index into this list.
     */
    private val subscriptions = ArrayList<RedeemSubscriptionList>()
    var progressBar: AVLoadingIndicatorView? = null
    /**
     * Empty until onActivityCreated reads the argument, which throws if it is absent.
     */
    private var couponCode: String = ""

    companion object

    private fun hideProgress() {
        progressBar?.smoothToHide()
        retryContainer?.visibility = View.GONE
    }

    /*
     * Activates the subscription at the given list position with the entered coupon code
     */
    private fun redeemCoupon(pos: Int) {
        progressBar?.smoothToShow()
        // Both lookups throw if the subscription id or the stored user id is null.
        val subsId = subscriptions[pos].subId!!
        val userId = RequestParams.getInstance().userDetail.userId!!
        // The header is the Base64 of a fixed prefix joined to the subscription id, and the id
        // itself is also sent Base64-encoded.
        val header = encodeBase64("REDEEM_HEADER_SECRET_PLACEHOLDER" + subsId)
        viewModel.activateSubscription(header, couponCode, encodeBase64(subsId), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    progressBar?.smoothToHide()
                    // Status "0" is treated as failure, showing only the message and staying on
                    // this screen; every other status is treated as success.
                    if (response.status.equals("0")) {
                        AlertDialog.Builder(context).setTitle(resources.getString(R.string.redeem_coupon_title)).setCancelable(false).setMessage(response.msg).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_also_read_fire).show()
                    } else {
                        AlertDialog.Builder(context).setTitle(resources.getString(R.string.redeem_coupon_title)).setCancelable(false).setMessage(response.msg).setPositiveButton(android.R.string.ok) { _, _ ->
                            activity?.supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                            val magazineListFragment = MagazineListFragment.newInstance()
                            callback?.replaceFragment(magazineListFragment, magazineListFragment.screenName, "slide_left")
                        }
                                .setIcon(R.drawable.ic_also_read_fire).show()
                    }
                }) { error ->
                    progressBar?.smoothToHide()
                    logdExt("Error from activiate coupon code is $error")
                }.let { disposables.add(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tag_list, container, false)
        retryContainer = view?.findViewById(R.id.retry_container)
        errorMessage = view?.findViewById(R.id.error_message)
        retryButton = view?.findViewById(R.id.retry_button)
        tagListRecyclerView = view?.findViewById(R.id.tag_list_recycler_view)
        progressBar = view?.findViewById(R.id.tag_list_progress_bar)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        UiDispatcher.schedule(Runnable {
            // The tag must be the Int position set for the item; any other tag type makes this
            // cast throw.
            val pos = v!!.getTag() as Int
            // The keyboard is hidden before the claim id is matched, so it closes even on taps
            // that are not handled.
            AppConstants.hideKeyboard(v)
            when (v.id) {
                R.id.redeem_coupon_code_item_btn_claim -> {
                    redeemCoupon(pos)
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val response = arguments?.getParcelable<RedeemCouponResponse>("REDEEM_COUPON_CODE_RESPONSE")
        couponCode = arguments?.getString("REDEEM_COUPON_CODE")!!
        // Hides the spinner and the retry container, which this screen does not otherwise show.
        hideProgress()
        viewModel = ViewModelProviders.of(this).get(RedeemViewModel::class.java)
        adapter = RedeemedCouponAdapter(this)
        tagListRecyclerView?.layoutManager = tagListRecyclerView?.let { createVerticalLayoutManager(it) }
        tagListRecyclerView?.setAdapter(adapter)
        // If the response or its list is null, the list stays empty and the adapter shows no
        // items.
        response?.subscriptionList?.forEach { subscriptions.add(it) }
        adapter?.setItems(subscriptions)
        trackEvent(activity, TrackingSource.SCREEN, "[" + "RedeemActivity " + "]" + " ", null, "")
        // The context is cast to Activity, so this requires the fragment to be attached.
        AppUtils.trackScreenView(context as Activity, "REDEEM_COUPON_CODE", "")
    }
}
