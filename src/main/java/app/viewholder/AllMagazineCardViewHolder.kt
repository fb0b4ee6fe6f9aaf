package app.viewholder

import android.content.Context
import android.view.View
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.AllMagSubscription

/**
 * A subscription plan card of item_all_magazine_card. The adapters set the selection state and
 * listeners on container and checkbox; bind fills the plan texts and prices, which are laid out
 * exactly as in AllMagazineSubscriptionViewHolder, so that holder does the text work over the same
 * views.
 */
class AllMagazineCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val context: Context = view.context
    val container: ConstraintLayout = view.findViewById(R.id.all_magazine_sub_container)
    val checkbox: RadioButton = view.findViewById(R.id.all_magazine_checkbox)
    private val planTexts = AllMagazineSubscriptionViewHolder(view)

    fun bind(data: AllMagSubscription, position: Int) {
        planTexts.bind(data, position)
    }
}
