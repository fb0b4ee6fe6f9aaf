/*
 * Shows a small dismissable popup telling the user how much they saved, built from the saved_price
 * argument with the currency symbol in front. It closes from its button, by a touch outside, or on
 * its own three seconds after the view is created.
 */
package app.subscribe.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garvefen.R

class CouponPopupFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.item_coupon_popup, container, false)
        // If the argument is missing, toString on null yields the text null, which is then shown.
        val couponSavedPrice = arguments?.getString("saved_price").toString()
        val couponsCloseBtn = view.findViewById<TextView>(R.id.coupon_close_button)
        couponsCloseBtn.setOnClickListener(View.OnClickListener {
            if (dialog != null && dialog?.isShowing!!)
                dialog?.dismiss()
        })
        val couponSavedPriceTextView = view.findViewById<TextView>(R.id.saved_price_tv)
        couponSavedPriceTextView.text =
            "You saved ${requireActivity().resources.getString(R.string.symbol_inr)}" + "${couponSavedPrice}"
        val handler = Handler()
        // The isShowing check makes this a no-op when the dialog was already closed before the
        // 3000 ms elapsed.
        handler.postDelayed(Runnable {
            if (dialog != null && dialog?.isShowing!!)
                dialog?.dismiss()
        }, 3000)

        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        // Clearing the window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }
}
