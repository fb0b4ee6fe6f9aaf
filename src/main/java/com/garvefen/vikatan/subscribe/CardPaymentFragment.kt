/*
 * Collects a new card's number, expiry, CVV and holder name, formats the fields while the user
 * types, and sends the details as JSON to a listener when the pay button is tapped. createInstance
 * stores the Razorpay instance and the listener in companion fields that every instance shares, so
 * it must run before a card is typed or paid. onCreateView reads the amount and product text from
 * the arguments and attaches the watchers. Each watcher ends with updatePayNowButton, so the
 * button appears only while isFormValid passes. The card-number watcher calls updateCardNetwork,
 * which sets cardNetwork and maxCardLength; these decide the CVV length, the length filter, the
 * icon and the payload.
 */
package com.garvefen.vikatan.subscribe

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import analytics.OnItemClickListener
import analytics.inflateView
import app.ui.fragments.BaseFragment
import com.razorpay.Razorpay
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.NewCardDetails
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

class CardPaymentFragment : BaseFragment(), View.OnClickListener {

    private var backButton : ImageView? = null
    private var cardNumberEdit : EditText? = null
    var expiryEdit : EditText? = null
    var cvvEdit : EditText? = null
    var cardHolderEdit : EditText? = null
    var payNowButton : TextView? = null
    var invalidCardNumberText : TextView? = null
    private var cardNetworkImage : ImageView? = null
    /**
     * Length of the formatted card number, counting spaces. It stays 0 until updateCardNetwork
     * runs, so the focus jump at full length cannot fire before the network is known.
     */
    var maxCardLength = 0
    /**
     * Both watchers share this flag and set it in onTextChanged. It is true whenever the edit
     * removed or replaced characters, including a watcher's own setText.
     */
    var deleting = false
    /**
     * Network name from Razorpay. It is compared in lowercase to pick the CVV length and the icon,
     * and it is sent as cardName.
     */
    private var cardNetwork = ""
    private var totalAmountText : TextView? = null
    private var viewBillText : TextView? = null
    private var saveCardCheckBox : CheckBox? = null
    private var finalAmount = 0
    private var productList = ""
    private var subscriptionList = ""

    companion object {
        /**
         * Companion state is shared by every instance of this fragment, and each createInstance
         * call overwrites it.
         */
        private var razorpayInstance: Razorpay? = null
        /**
         * lateinit, so reading it before createInstance has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var onPaymentItemClickListener: OnItemClickListener<String>
        fun createInstance(razorpay: Razorpay?, onPaymentItemClickListener: OnItemClickListener<String>): CardPaymentFragment {
            setRazorpayInstance(razorpay)
            this.onPaymentItemClickListener = onPaymentItemClickListener
            return CardPaymentFragment()
        }

        fun setRazorpayInstance(razorpay: Razorpay?) {
            razorpayInstance = razorpay
        }
    }

    /**
     * Checks only presence and minimum lengths: the expiry needs at least 5 characters ("MM/YY")
     * and the CVV at least 3. The card number only has to be non-empty, since checkCardNumber
     * drives just the error label.
     */
    private fun isFormValid(): Boolean {
        if (cardNumberEdit?.text.toString().isEmpty()) {
            return false
        }
        if (expiryEdit?.text.toString().isEmpty()) {
            return false
        }
        if(expiryEdit?.text.toString().length < 5) {
            return false
        }
        if(cvvEdit?.text.toString().isEmpty()) {
            return false
        }
        if(cvvEdit?.text.toString().length < 3) {
            return false
        }
        if(cardHolderEdit?.text.toString().isEmpty()) {
            return false
        }
        return true
    }

    private fun checkCardNumber() : Boolean {
        // Strips the spaces the watcher inserts, so "1234 5678" is checked as "12345678". The !!
        // throws if no Razorpay instance was set.
        return razorpayInstance!!.isValidCardNumber(cardNumberEdit?.text?.trim().toString().replace(" ", ""))
    }

    private fun updatePayNowButton() {
        // GONE also frees the button's layout space. This runs after every edit in any of the four
        // fields.
        payNowButton?.visibility = if (isFormValid()) View.VISIBLE else View.GONE
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = container?.inflateView(R.layout.fragment_payment_method_card)
        // Missing keys fall back to 0. The !! throws only when the fragment has no arguments
        // bundle at all.
        finalAmount = arguments?.getInt("final_amount", 0)!!
        // When the key is absent, toString on the null result stores the text "null".
        productList = arguments?.getString("final_product_list").toString()
        subscriptionList = arguments?.getString("final_subscription_list").toString()
        backButton = root?.findViewById(R.id.add_new_card_back_button)
        cardNumberEdit = root?.findViewById(R.id.card_number)
        expiryEdit = root?.findViewById(R.id.expiry)
        cvvEdit = root?.findViewById(R.id.cvv)
        cardHolderEdit = root?.findViewById(R.id.card_holder_name)
        payNowButton = root?.findViewById(R.id.card_pay_now_btn)
        invalidCardNumberText = root?.findViewById(R.id.invalid_card_number_tv)
        cardNetworkImage = root?.findViewById(R.id.card_network_image)
        saveCardCheckBox = root?.findViewById(R.id.save_card_checkbox)
        totalAmountText = root?.findViewById(R.id.total_amount_tv)
        viewBillText = root?.findViewById(R.id.view_bill_tv)
        cardNumberEdit?.addTextChangedListener(CardNumberTextWatcher(cardNumberEdit!!))
        expiryEdit?.addTextChangedListener(ExpiryTextWatcher(expiryEdit!!))
        cvvEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Three digits (four for amex) completes the CVV, so focus moves on to the name.
                val cvvLength = if (cardNetwork.lowercase(Locale.getDefault()) == "amex") 4 else 3
                if(s.toString().length == cvvLength) {
                    cardHolderEdit?.requestFocus()
                }
                updatePayNowButton()
            }

        })
        cardHolderEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updatePayNowButton()
            }
        })
        backButton?.setOnClickListener(this)
        payNowButton?.setOnClickListener(this)
        viewBillText?.setOnClickListener(this)
        val amountText = resources.getString(R.string.symbol_inr) + finalAmount
        val spannable = SpannableStringBuilder(amountText)
        // Shrinks the first character (the currency symbol) to 60% and raises it as a superscript,
        // while the digits stay at full size, e.g. "₹499".
        spannable.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(RelativeSizeSpan(1f), 1, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        totalAmountText?.text = spannable

        return root
    }

    /**
     * Formats the number into groups of four. Calling setText inside afterTextChanged runs this
     * watcher again on the new text before the outer call finishes.
     */
    inner class CardNumberTextWatcher(private val etCard: EditText) :
            TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            deleting = before != 0
        }

        /**
         * Typing a fifth digit turns "12345" into "1234 5". The nested call then sees length 6 and
         * detects the network. Backspacing "1234 5" to "1234 " gives length 5 while deleting, so
         * the dangling space is removed, leaving "1234".
         */
        override fun afterTextChanged(s: Editable) {
            val inputString = s.toString()

            val length = inputString.length
            var formatted = StringBuilder()
            formatted.append(inputString)
            // Groups the digits in fours: adds a space, or drops the trailing character while deleting
            if (length > 0 && length % 5 == 0) {
                if (deleting) {
                    formatted.deleteCharAt(length - 1)
                } else {
                    formatted.insert(length - 1, " ")
                }
                etCard.setText(formatted)
                etCard.setSelection(etCard.text.length)
            }
            // Reached in the nested call after the first space is inserted. The text passed still
            // holds its inner space, e.g. "1234 5".
            if (length == 6) {
                    updateCardNetwork(etCard.text.trim().toString())
            }
            if (length > 10) {
                // With maxCardLength 19, typing the last digit of "1234 5678 9012 3456" moves
                // focus to the expiry. It also shows or hides the invalid-number label, based on
                // Razorpay's check.
                if (length == maxCardLength) {
                    expiryEdit?.requestFocus()
                    if (checkCardNumber()) {
                        invalidCardNumberText?.visibility = View.GONE
                    } else {
                        invalidCardNumberText?.visibility = View.VISIBLE
                    }
                }
            }
            updatePayNowButton()
        }
    }

    private fun updateCardNetwork(cardNumber : String) {
        // The network is looked up again on the next line to get its digit count.
        cardNetwork = razorpayInstance?.getCardNetwork(cardNumber).toString()
        val maxLength = razorpayInstance?.getCardNetworkLength(razorpayInstance?.getCardNetwork(cardNumber))
        // Throws if no Razorpay instance is set, since the safe calls above yield null. For a
        // 16-digit network, 16 / 4.0 rounds up to 4, so maxCardLength = 16 + 3 = 19, as in "1234 5678 9012
        // 3456".
        val triCount = maxLength!!/4.0
        val decimal = BigDecimal(triCount).setScale(0, RoundingMode.UP)
        // Digit count plus the separating spaces
        maxCardLength = maxLength + (decimal.toInt() - 1)
        // Replaces any earlier input filters on the field and caps input at maxCardLength
        // characters, spaces included.
        cardNumberEdit?.filters = arrayOf(InputFilter.LengthFilter(maxCardLength))
        // A network name not listed here leaves the previously shown icon unchanged.
        when(cardNetwork.lowercase(Locale.getDefault())) {
            "mastercard" -> {
                cardNetworkImage?.setImageDrawable(ContextCompat.getDrawable(cardNetworkImage!!.context, R.drawable.mastercard))
            }
            "diners" -> {
                cardNetworkImage?.setImageDrawable(ContextCompat.getDrawable(cardNetworkImage!!.context, R.drawable.diners_club))
            }
            "amex" -> {
                cardNetworkImage?.setImageDrawable(ContextCompat.getDrawable(cardNetworkImage!!.context, R.drawable.american_express))
            }
            "visa" -> {
                cardNetworkImage?.setImageDrawable(ContextCompat.getDrawable(cardNetworkImage!!.context, R.drawable.visa))
            }
            "bajaj" -> {
                cardNetworkImage?.setImageDrawable(ContextCompat.getDrawable(cardNetworkImage!!.context, R.drawable.bajaj_finserv))
            }
            "rupay" -> {
                cardNetworkImage?.setImageDrawable(ContextCompat.getDrawable(cardNetworkImage!!.context, R.drawable.rupay))
            }
            "maestro" -> {
                cardNetworkImage?.setImageDrawable(ContextCompat.getDrawable(cardNetworkImage!!.context, R.drawable.maestro))
            }
        }
    }

    /**
     * Inserts the slash for MM/YY and moves focus to the CVV once the expiry is complete. It
     * shares the deleting flag with the card watcher.
     */
    inner class ExpiryTextWatcher(private val expiry : EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            deleting = before != 0
        }

        /**
         * Typing a third character turns "123" into "12/3". Backspacing "12/3" to "12/" gives
         * length 3 while deleting, so the trailing slash is dropped, leaving "12". At length 5,
         * e.g. "12/34", focus moves on to the CVV.
         */
        override fun afterTextChanged(s: Editable?) {
            val inputString = s.toString()

            val length = inputString.length
            var formatted = StringBuilder()
            formatted.append(inputString)
            // Adds the month/year separator, or drops the trailing character while deleting
            if (length > 0 && length == 3) {
                if (deleting) {
                    formatted.deleteCharAt(length - 1)
                } else {
                    formatted.insert(length - 1, "/")
                }
                expiry.setText(formatted)
                expiry.setSelection(expiry.text.length)
            }
            if (length == 5) {
                cvvEdit?.requestFocus()
            }
            updatePayNowButton()
        }
    }

    /**
     * Compares the clicked view by identity against the stored views.
     */
    override fun onClick(v: View?) {
        if(v == viewBillText) {
            // Shows the product text read from the arguments in a cancellable dialog.
            AlertDialog.Builder(requireContext())
                    .setTitle("Product Details")
                    .setCancelable(true)
                    .setMessage(productList)
                    .setNegativeButton(android.R.string.ok, null)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .show()
        }
        else if(v == backButton) {
            popBackStack()
        }
        else if(v == payNowButton) {
            // Reachable only once the button is shown, which happens after isFormValid passes in
            // any field's watcher.
            val newCardDetails = NewCardDetails()
            newCardDetails.cardName = cardNetwork
            // Sends the number as digits only, without the spaces added by the watcher.
            newCardDetails.cardNumber = cardNumberEdit?.text.toString().trim().replace(" ", "")
            // Relies on the slash inserted by the expiry watcher: "12/34" yields month "12" and
            // year "34".
            val position = expiryEdit?.text.toString().indexOf('/')
            val expiryMonth = expiryEdit?.text.toString().substring(0, position)
            val expiryYear = expiryEdit?.text.toString().substring(position + 1)
            newCardDetails.expiryMonth = expiryMonth
            newCardDetails.expiryYear = expiryYear
            newCardDetails.cvv = cvvEdit?.text.toString()
            newCardDetails.cardHolderName = cardHolderEdit?.text.toString()
            // The save choice is sent as an integer flag, 1 or 0.
            if(saveCardCheckBox?.isChecked == true) {
                newCardDetails.saveCard = 1
            } else {
                newCardDetails.saveCard = 0
            }
            payNowButton?.let {
                // Passes position 0, the button view, and the Gson JSON of the card details to the
                // listener shared in the companion.
                onPaymentItemClickListener.onItemClick(0, it, Gson().toJson(newCardDetails))
            }
        }
    }
}
