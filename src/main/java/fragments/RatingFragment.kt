/*
 * Shows the rating dialog and reports a submitted rating to the activity it is attached to.
 * onAttach takes the host as listener when it implements the interface, the rating bar keeps the
 * chosen value in rating, and submit checks that value before reporting. onStart sizes the window
 * to its content over a transparent background, so only the layout's own shape shows.
 */
package fragments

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

/**
 * Star rating prompt (rateus_dialog). Submitting needs a connection and at least one whole star;
 * it records that the user has rated, tells the host the rating and that the prompt was submitted,
 * and closes. The host activity must implement [OnRatingSubmitListener] to hear about it.
 */
class RatingFragment : DialogFragment() {
    /**
     * Null when the host does not implement the interface; submitting then still records the flag
     * and dismisses, but notifies no one.
     */
    private var listener: OnRatingSubmitListener? = null
    /**
     * Whole stars taken from the rating bar; 0 means nothing has been chosen yet.
     */
    private var rating = 0

    interface OnRatingSubmitListener {
        fun onRatingSubmitted(rating: Int)

        fun onSubmit()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnRatingSubmitListener
    }

    override fun onDetach() {
        // Cleared on detach, so the fragment keeps no reference to the activity after it leaves.
        listener = null
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rateus_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val closeButton: TextView? = view.findViewById(R.id.rateus_dialog_btn_close)
        val submitButton: TextView? = view.findViewById(R.id.rateus_dialog_btn_submit)
        val ratingBar: RatingBar? = view.findViewById(R.id.ratingbar)

        closeButton?.setOnClickListener { dismiss() }
        // The float is truncated: half a star becomes 0, which submit treats as no rating, and 3.5
        // stars becomes 3.
        ratingBar?.setOnRatingBarChangeListener { _, value, _ -> rating = value.toInt() }
        submitButton?.setOnClickListener { submit() }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun submit() {
        // Does nothing when the fragment is no longer attached to an activity.
        val host: Activity = activity ?: return
        if (!NetworkUtils.isConnected(host.applicationContext)) {
            showShortToast(host, getString(R.string.no_internet))
            return
        }
        if (rating == 0) {
            showShortToast(host, "Rating Please")
            return
        }
        // The flag is written before the host is told and before the dialog closes.
        AppUtils.putStringPref(host, "IS_USER_ALREADY_RATEUS", "Y")
        listener?.onRatingSubmitted(rating)
        listener?.onSubmit()
        dismiss()
    }
}
