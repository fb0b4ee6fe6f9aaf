/*
 * Bottom sheet that lets the user pick a payment mode. On first use it shows an information panel,
 * and Continue swaps it for the billing options. A stored preference skips that panel on every
 * later opening. Tapping an option reports a fixed mode string to the registered listener and then
 * dismisses the sheet. Every dismissal, including back press or swipe, also calls the listener's
 * onDismissed.
 */
package app.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.AppUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garvefen.R

class PaymentOptionsSheet: BottomSheetDialogFragment() {

    private var learnMoreButton: Button? = null
    private var continueButton : Button? = null
    private var infoLayout : ConstraintLayout? = null
    private var billingLayout : ConstraintLayout? = null
    private var directPayOption : RelativeLayout? = null
    private var googlePayOption : RelativeLayout? = null
    private var descriptionText : TextView? = null
    private var country : String? = null
    /**
     * Optional callback target. When it is null, selections and dismissals happen silently.
     */
    private var listener: PaymentListener? = null

    /**
     * Both this and the Learn More handler open the same help page through an ACTION_VIEW intent.
     */
    private fun openHelpLink(view: View){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/11174377?darktheme=false")))
    }

    private fun openLearnMoreLink(view:View)
    {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/11174377?darktheme=false")))
    }

    private fun onContinueClick(view:View)
    {
        showBillingLayout()
    }

    private fun selectDirectPay(view: View)
    {
        // "VikPay" and "Google-inapp" are the exact strings listeners receive. With no listener
        // set, the choice is dropped before dismiss() runs.
        listener?.onPaymentModeSelected("VikPay")
        dismiss()
    }

    private fun selectGooglePay(view: View)
    {
        listener?.onPaymentModeSelected("Google-inapp")
        dismiss()
    }

    /**
     * The listener gets onPaymentModeSelected before dismiss() runs, so it always sees the choice
     * before onDismissed. A sheet closed without a choice produces only onDismissed.
     */
    private fun onSheetDismissed(di: DialogInterface) {
        listener?.onDismissed()
    }

    /**
     * Call this before the sheet is shown. The field is not kept in arguments or saved state, so a
     * sheet recreated by the system starts with no listener.
     */
    fun setListener(listener: PaymentListener) {
        this.listener = listener
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.information_bottomsheet_layout, container, false)
        learnMoreButton = view.findViewById(R.id.btn_Learnmore)
        continueButton = view.findViewById(R.id.btn_continue)
        infoLayout = view.findViewById(R.id.cl_info_layout)
        billingLayout = view.findViewById(R.id.cl_billing_layout)
        directPayOption = view.findViewById(R.id.vikatan_pay_option)
        googlePayOption = view.findViewById(R.id.google_pay_option)
        descriptionText = view.findViewById(R.id.tv_desc)
        country = AppUtils.getStringPref(requireContext(),"Country")
        // The info layout is shown only the first time; afterwards the billing options appear directly
        val layoutvisible = AppUtils.getBooleanPref(requireContext(),"info_layout_visiable",false)
        if(layoutvisible)
        {
            infoLayout?.visibility = View.GONE
            billingLayout?.visibility = View.VISIBLE
            // Also makes both payment rows visible, which the visibility lines above leave
            // untouched.
            showBillingLayout()
        }
        else
        {
            infoLayout?.visibility = View.VISIBLE
            billingLayout?.visibility = View.GONE
            // The flag is written as soon as the panel appears, not when Continue is tapped.
            // Closing the sheet at this point still skips the panel next time.
            AppUtils.putBooleanPref(requireContext(),"info_layout_visiable", true)
        }

        descriptionText?.setOnClickListener {
            v -> openHelpLink(v)
        }
        learnMoreButton?.setOnClickListener {
            v -> openLearnMoreLink(v)
        }
        continueButton?.setOnClickListener {
            v -> onContinueClick(v)
        }
        directPayOption?.setOnClickListener {
            v -> selectDirectPay(v)
        }
        googlePayOption?.setOnClickListener {
            v -> selectGooglePay(v)
        }

        return view
    }

    /**
     * Shared by the Continue button and the returning-user path in onCreateView, so both reach the
     * same panel state.
     */
    private fun showBillingLayout()
    {
        infoLayout?.visibility = View.GONE
        billingLayout?.visibility = View.VISIBLE
        directPayOption?.visibility = View.VISIBLE
        googlePayOption?.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The base dismissal runs first, then the listener is told.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onSheetDismissed(dialog)
    }

    override fun getTheme(): Int {
        return R.style.BaseBottomSheetDialogWhite
    }

    /**
     * Callbacks the host implements to learn which mode was chosen and when the sheet goes away.
     */
    interface PaymentListener {
         fun onPaymentModeSelected(paymentMode: String)

         fun onDismissed()
    }


}
