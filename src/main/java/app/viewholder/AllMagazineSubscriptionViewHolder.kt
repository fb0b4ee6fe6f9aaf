/*
 * Binds one subscription plan to a list row, filling its name, description, recommended label and
 * a styled price. The price comes from originalPrice when that is nonzero, otherwise from price. A
 * nonzero discountPercent makes bind show the rounded discounted amount, show the undiscounted
 * amount struck through, and rewrite the description with the discounted figure. Spans then draw
 * the leading character raised at normal size, the digits at 1.5x and any trailing unit at 0.8x.
 * The container and radio button are exposed so the caller can wire up selection.
 */
package app.viewholder

import android.content.Context
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.AllMagSubscription
import java.util.Locale

class AllMagazineSubscriptionViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {
    /**
     * Taken from the item view and used only to read the symbol_inr string resource.
     */
    val context: Context

    private var planName: TextView
    private var planDesc: TextView
    private var price: TextView
    private var actualPrice: TextView
    private var recommendedLabel: TextView
    private var checkbox: RadioButton
    private var container: ConstraintLayout
    fun bind(data: AllMagSubscription, position: Int) {


        // Uppercased with the default locale and then trimmed; a null planName leaves the view
        // with null text.
        planName.text = data.planName?.let { it.uppercase(Locale.getDefault()).trim().toString() }
        // Baseline text; both discount branches below overwrite it with the discounted amount.
        planDesc.text =
            data.planDesc + " " + context.resources.getString(R.string.symbol_inr) + data.price
        // A null or empty label falls back to fixed text, but whether it shows at all depends only
        // on isRecommended.
        if (data.recommendedLabel.isNullOrEmpty()) {
            recommendedLabel.text = "POPULAR PLAN"
        } else {
            recommendedLabel.text = data.recommendedLabel
        }
        if (data.isRecommended) recommendedLabel.visibility = View.VISIBLE else recommendedLabel.visibility =
            View.GONE
        val currency = context.resources.getString(R.string.symbol_inr)
        val validity: String = data.validity()
        // Chooses which amount drives the price view: originalPrice when it is nonzero, otherwise
        // the branch that uses price.
        if (data.originalPrice != 0) {
            val string: String
            if (data.discountPercent != 0) {
                // Example: originalPrice 199 with discountPercent 15 gives round(199 * 85 / 100) =
                // round(169.15) = 169, so the text becomes the symbol followed by "169/month".
                string = context.resources.getString(R.string.symbol_inr) + Math.round(
                    data.originalPrice!!.toDouble() * (100.0 - data.discountPercent!!) / 100.0
                ) + "/month"
                actualPrice.visibility = View.VISIBLE
                actualPrice.text =
                    context.resources.getString(R.string.symbol_inr) + data.originalPrice + data.unit
                actualPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                // The description uses the discounted price field, not the discounted
                // originalPrice shown in the price view.
                planDesc.text = data.planDesc + " " + context.resources.getString(R.string.symbol_inr) +
                        Math.round(data.price!!.toDouble() * (100.0 - data.discountPercent!!) / 100.0)
            } else {
                if (data.unit == "issues") {
                    string = "${data.originalPrice}${data.unit}"
                } else {
                    string = context.resources.getString(R.string.symbol_inr) + data.originalPrice + data.unit
                }
                actualPrice.visibility = View.GONE
            }
            val spannableString = SpannableStringBuilder(string)
            // A 1f relative size leaves the first character unchanged; it only gains a size change
            // where a later span also covers it.
            spannableString.setSpan(
                RelativeSizeSpan(1f),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            ) //make first char small size
            // Shrinks the trailing data.unit.length characters to 0.8x; unit must be non-null here
            // because of the !!.
            spannableString.setSpan(
                RelativeSizeSpan(0.8f),
                spannableString.length - data.unit!!.length,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Text that starts with the symbol gets that one character raised, and the span from
            // index 1 up to the unit enlarged.
            if (data.unit != "issues") {
                spannableString.setSpan(
                    RelativeSizeSpan(1.5f),
                    1,
                    spannableString.length - data.unit!!.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ) // make main string big (more visible)
                spannableString.setSpan(
                    SuperscriptSpan(),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                // With no leading symbol, the enlarged span starts at index 0 so the first digit
                // matches the rest.
                spannableString.setSpan(
                    RelativeSizeSpan(1.5f),
                    0,
                    spannableString.length - data.unit!!.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ) // make main string big (more visible)
            }
            price.text = spannableString
        } else {
            // When originalPrice is zero the price field is shown with no unit suffix.
            val string: String
            if (data.discountPercent != 0) {
                // Example: price 500 with discountPercent 20 gives round(500 * 80 / 100) = 400,
                // shown as the symbol followed by "400".
                string = context.resources.getString(R.string.symbol_inr) + Math.round(
                    data.price!!.toDouble() * (100.0 - data.discountPercent!!) / 100.0
                )
                actualPrice.visibility = View.VISIBLE
                actualPrice.text = context.resources.getString(R.string.symbol_inr) + data.price
                actualPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                planDesc.text =
                    data.planDesc + " " + context.resources.getString(R.string.symbol_inr) + Math.round(
                        data.price!!.toDouble() * (100.0 - data.discountPercent!!) / 100.0
                    )
            } else {
                string = context.resources.getString(R.string.symbol_inr) + data.price
                actualPrice.visibility = View.GONE
            }
            // Same styling as above, but with no unit the enlarged span runs from index 1 to the
            // end.
            val spannableString = SpannableStringBuilder(string)
            spannableString.setSpan(
                RelativeSizeSpan(1f),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            ) //make first char small size
            spannableString.setSpan(
                RelativeSizeSpan(1.5f),
                1,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            ) // make main string big (more visible)
            spannableString.setSpan(
                SuperscriptSpan(),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            price.text = spannableString
        }
    }

    /**
     * Gives the caller the row container so it can attach click handling.
     */
    fun getContainer(): ConstraintLayout {
        return container
    }

    fun getCheckbox(): RadioButton {
        return checkbox
    }

    /**
     * Each child view is looked up once per holder, so bind only assigns values to cached views.
     */
    init {
        context = view.context
        planName = view.findViewById(R.id.all_magazine_sub_plan_name)
        planDesc = view.findViewById(R.id.all_magazine_sub_plan_desc)
        price = view.findViewById(R.id.all_magazine_sub_price_tv)
        actualPrice = view.findViewById(R.id.all_magazine_sub_actual_price_tv)
        recommendedLabel = view.findViewById(R.id.recommended_magazine_tv)
        checkbox = view.findViewById(R.id.all_magazine_checkbox)
        container = view.findViewById(R.id.all_magazine_sub_container)
    }
}
