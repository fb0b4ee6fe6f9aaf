/*
 * Binds one saved payment card from a JSON object and lets the user type its CVV when the card is
 * selected. bindCard gives the row whose adapter position equals selectedPosition a green icon
 * tint and a visible, focused CVV field, writes the card type and last four digits, picks a
 * network logo, and attaches a text watcher. On each edit the watcher copies the CVV into that
 * same JsonObject under "cvv" and passes the whole object, as a string, to the payment listener.
 * Row clicks go to the listener passed in, with the adapter position as the row's tag.
 */
package app.viewholder

import analytics.OnItemClickListener
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.garvefen.R

class SavedCardViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
    private val context: Context = containerView.context
    private val layout: ConstraintLayout = itemView.findViewById(R.id.saved_card_layout)
    private val imageView: ImageView = itemView.findViewById(R.id.saved_card_imageview)
    private val numberView: TextView = itemView.findViewById(R.id.saved_card_number_tv)

    val cvvView: EditText = itemView.findViewById(R.id.cvv_tv)
    /**
     * Kept so the watcher from the previous bind can be removed, because an EditText keeps every
     * listener added to it.
     */
    private var cvvWatcher: CvvTextWatcher? = null


    /**
     * Holds the JsonObject passed to bindCard, so CVV edits change the caller's object in place.
     */
    inner class CvvTextWatcher(private val data: JsonObject, private val viewHolder: SavedCardViewHolder, private val onPaymentItemClickListener: OnItemClickListener<String>?) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            s.toString()
            data.addProperty("cvv", viewHolder.cvvView.text.toString())
            if (onPaymentItemClickListener != null) {
                // The position argument is always 0, so the card can only be told apart by the
                // JSON payload.
                onPaymentItemClickListener.onItemClick(0, viewHolder.cvvView, data.toString())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }


    fun bindCard(data: JsonObject, onPaymentItemClickListener: OnItemClickListener<String>?, listner: View.OnClickListener, selectedPosition: Int) {
        layout.setOnClickListener(listner)
        layout.tag = adapterPosition
        if (selectedPosition == adapterPosition) {
            imageView.backgroundTintList = ColorStateList.valueOf(imageView.context.resources.getColor(R.color.green))
            cvvView.visibility = View.VISIBLE
            cvvView.requestFocus()
        } else {
            imageView.backgroundTintList = ColorStateList.valueOf(imageView.context.resources.getColor(R.color.grey))
            cvvView.visibility = View.GONE
        }
        // Expects data.card to be an object with string fields type and last4; type "debit" and
        // last4 "1234" give "debit card - 1234", and a missing key throws.
        numberView.text = data.get("card").asJsonObject.get("type").asString + " card - " + data.get("card").asJsonObject.get("last4").asString

        // Matching is on the lowercased network name, and a name not listed here leaves whatever
        // drawable the ImageView already had.
        when (data.get("card").asJsonObject.get("network").asString.toLowerCase()) {
            "mastercard" -> imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, R.drawable.mastercard))
            "diners" -> imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, R.drawable.diners_club))
            "amex" -> imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, R.drawable.american_express))
            "visa" -> imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, R.drawable.visa))
            "bajaj" -> imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, R.drawable.bajaj_finserv))
            "rupay" -> imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, R.drawable.rupay))
            "maestro" -> imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, R.drawable.maestro))
        }
        // Without this removal a recycled row would also write the CVV into the previous card's
        // JSON and notify for it.
        cvvWatcher?.let { cvvView.removeTextChangedListener(it) }
        cvvWatcher = CvvTextWatcher(data, this, onPaymentItemClickListener)
        cvvView.addTextChangedListener(cvvWatcher)
    }


}
