/*
 * Lists banks from the fragment arguments for net banking and passes the chosen bank's name to a
 * listener. createInstance stores the Razorpay instance and the listener in companion fields
 * shared by every instance. It must run before the view is created with a non-empty list, since
 * setupBankList requires the instance. onCreateView also builds the amount label with a shrunken
 * superscript currency symbol and opens a product dialog from the bill link. The adapter's
 * selection callback is relayed to the listener unchanged, except that the position is widened to
 * Long.
 */
package com.garvefen.vikatan.subscribe

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import analytics.OnItemClickListener
import analytics.createVerticalLayoutManager
import analytics.inflateView
import app.subscribe.NetBankingAdapter
import app.ui.fragments.BaseFragment
import com.razorpay.Razorpay
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.BankDetails

class NetBankingFragment : BaseFragment(), View.OnClickListener, NetBankingAdapter.NetbankingSelectListener {

    private var backButton : ImageView? = null
    private var bankRecyclerView : RecyclerView? = null
    private var bankAdapter: NetBankingAdapter? = null
    private var totalAmountText : TextView? = null
    private var viewBillLink : TextView? = null
    private var finalAmount = 0
    private var viewBillText : TextView? = null
    private var netbankingBackButton : ImageView? = null
    private var productList = ""
    private var subscriptionList = ""

    companion object {
        private var razorpayInstance: Razorpay? = null
        lateinit var onPaymentItemClickListener: OnItemClickListener<String>
        fun createInstance(razorpay: Razorpay?, onPaymentItemClickListener: OnItemClickListener<String>): NetBankingFragment {
            setRazorpayInstance(razorpay)
            this.onPaymentItemClickListener = onPaymentItemClickListener
            return NetBankingFragment()
        }

        fun setRazorpayInstance(razorpay: Razorpay?) {
            razorpayInstance = razorpay
        }
    }

    /**
     * Gives the adapter the list both in its constructor and through setItems, then sets the
     * Razorpay instance, which the !! requires to be present. notifyDataSetChanged redraws the
     * list.
     */
    private fun setupBankList(bankDetailsArrayList : ArrayList<BankDetails>) {
        bankAdapter = NetBankingAdapter(bankDetailsArrayList, this)
        bankRecyclerView?.adapter = bankAdapter
        bankAdapter?.setItems(bankDetailsArrayList)
        bankAdapter?.setRazorpay(razorpayInstance!!)
        bankAdapter?.notifyDataSetChanged()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // When container is null, root is null and every view field below stays null.
        val root = container?.inflateView(R.layout.fragment_payment_method_netbanking)
        backButton = root?.findViewById(R.id.netbanking_back_button)
        backButton?.setOnClickListener(this)
        bankRecyclerView = root?.findViewById(R.id.netbanking_recyclerview)
        viewBillText = root?.findViewById(R.id.view_bill_tv)
        // Looks up the same id as backButton, so both fields hold one view. onClick compares
        // against this field.
        netbankingBackButton = root?.findViewById(R.id.netbanking_back_button)
        bankRecyclerView?.layoutManager = bankRecyclerView?.createVerticalLayoutManager()
        totalAmountText = root?.findViewById(R.id.total_amount_tv)
        // The "bankDetailsList" argument must be present, because casting null to the non-null
        // list type throws.
        val bankList = arguments?.getSerializable("bankDetailsList") as ArrayList<BankDetails>
        finalAmount = arguments?.getInt("final_amount", 0)!!
        productList = arguments?.getString("final_product_list").toString()
        subscriptionList = arguments?.getString("final_subscription_list").toString()
        // Same id as viewBillText, so the listener set here fires for the view that onClick
        // compares with viewBillText.
        viewBillLink = root?.findViewById(R.id.view_bill_tv)
        viewBillLink?.setOnClickListener(this)
        val amountText = resources.getString(R.string.symbol_inr) + finalAmount
        val spannable = SpannableStringBuilder(amountText)
        spannable.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(RelativeSizeSpan(1f), 1, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        totalAmountText?.text = spannable
        // With an empty list no adapter is attached, so the list shows nothing.
        if(bankList.isNotEmpty()) {
            setupBankList(bankList)
        }
        return root
    }

    /**
     * Forwards the adapter's selection with the position widened to Long.
     */
    override fun onNetbankingItemSelected(pos: Int, view: View, bankName: String) {
        onPaymentItemClickListener.onItemClick(pos.toLong(), view, bankName)
    }

    /**
     * Only the bill link and the back button are handled here; bank rows report through
     * onNetbankingItemSelected.
     */
    override fun onClick(v: View?) {
        if(v == viewBillText) {
            AlertDialog.Builder(requireContext())
                    .setTitle("Product Details")
                    .setCancelable(true)
                    .setMessage(productList)
                    .setNegativeButton(android.R.string.ok, null)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .show()
        }
        else if(v == netbankingBackButton) {
            popBackStack()
        }
    }
}
