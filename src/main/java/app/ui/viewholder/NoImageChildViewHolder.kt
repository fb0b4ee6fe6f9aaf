/*
 * Binds a story row that has no image. The parent bind runs first. Then the card gets the click
 * listener with the adapter position as its tag, and the premium icon is shown or hidden from the
 * story's access value.
 */
package app.ui.viewholder

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

class NoImageChildViewHolder(view: View) : AuthorTitleViewHolder2(view) {

    private val cvMainContainer : CardView
    private val ivPremiumIcon : ImageView

    init {
        cvMainContainer = view.findViewById(R.id.no_image_child_row_cv_main_container)
        ivPremiumIcon = view.findViewById(R.id.no_image_child_row_premium_start_icon)
    }

    override fun bind(
        collectionItem: Story,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener
    ) {
        super.bind(collectionItem, metadata, listner)
        cvMainContainer.setOnClickListener(listner)
        cvMainContainer.tag=adapterPosition
        // The icon shows only for an exact, case-sensitive "subscription". Null, empty, or a value
        // such as "Subscription" hide it.
        if (!(collectionItem.access.isNullOrEmpty()) && collectionItem.access == "subscription"){
            ivPremiumIcon.visibility = View.VISIBLE
        } else{
            ivPremiumIcon.visibility = View.GONE
        }

    }
}
