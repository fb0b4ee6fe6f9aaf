/*
 * Dialog that collects a star rating and passes it to ratingListener on submit. The rating bar's
 * listener keeps the latest value in rating as a whole number. Submit needs a network connection
 * and a nonzero rating; it then records in preferences that the user has rated, notifies the
 * listener and dismisses. Views are found in onCreateView and the listeners are attached in
 * onActivityCreated.
 */
package app.ui.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import analytics.AppUtils
import analytics.showShortToast
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils

class RateUsDialog : DialogFragment() {
    private var closeButton: TextView? = null
    private var submitButton: TextView? = null
    private var ratingBar: RatingBar? = null

    /**
     * Set by the caller before showing the dialog; if it is null, submit still stores the flag and
     * closes.
     */
    var ratingListener: OnRatingSubmitListener? = null
    /**
     * Truncated from the bar's float: 3.5 stars becomes 3, and 0.5 becomes 0, which submit treats
     * as no rating.
     */
    var rating = 0

    public interface OnRatingSubmitListener {
        fun onRatingSubmitted(rating: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                        savedInstanceState: Bundle?): View? {
        var view: View? = inflater!!.inflate(R.layout.rateus_dialog, container, false)
        closeButton = view?.findViewById<TextView>(R.id.rateus_dialog_btn_close)
        ratingBar = view?.findViewById<RatingBar>(R.id.ratingbar)
        submitButton = view?.findViewById<TextView>(R.id.rateus_dialog_btn_submit)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Sizes the window to its content and clears the default background so only the inflated
        // layout is visible.
        dialog?.getWindow()?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        closeButton?.setOnClickListener {
            dialog?.dismiss()
        }

        ratingBar?.setOnRatingBarChangeListener { _, value, _ -> rating = value.toInt() }

        submitButton?.setOnClickListener(View.OnClickListener {
            val context = activity?.applicationContext as Context
            if(NetworkUtils.isConnected(context)){
                if (rating != 0) {
                    // The flag is written before the listener runs, so it is stored even if the
                    // listener is absent.
                    AppUtils.putStringPref(activity as Activity, "IS_USER_ALREADY_RATEUS", "Y")
                    ratingListener?.onRatingSubmitted(rating)
                    dialog?.dismiss()
                } else {
                    showShortToast(activity!!,"Rating Please")
                }
            }else{
                activity?.let { showShortToast(it,resources.getString(R.string.no_internet))}
            }

        })
    }
}
