/*
 * Binds one story to a header card. The card's tag and click listener route taps to the adapter's
 * shared listener. The premium icon follows the story's access value. The hero image is taken from
 * the home alternative's key when present, otherwise from the story's own key, and is loaded from
 * the CDN prefix kept in preferences.
 */
package app.titlerow

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

/**
 * A story card of title_inside_image_header_row: the hero image filling the card, with the premium
 * mark for subscription stories. The card carries the adapter position in its tag for the shared
 * click listener.
 */
class TitleRowHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mainContainer: CardView? = view.findViewById(R.id.title_inside_image_header_row_cv_main_container)
    private val heroImage: SimpleDraweeView? = view.findViewById(R.id.title_inside_image_header_row_iv_hero_icon)
    private val premiumIcon: ImageView? = view.findViewById(R.id.title_inside_image_header_row_premium_start_icon)

    fun bind(story: Story, metadata: AssociatedMetadata?, listener: View.OnClickListener) {
        // The tag is set on every bind, so a recycled card reports its current position rather
        // than the one it had before.
        mainContainer?.tag = adapterPosition
        mainContainer?.setOnClickListener(listener)
        // Only the exact value "subscription" shows the icon. Null or any other value hides it,
        // which also clears the icon left on a recycled card.
        premiumIcon?.visibility = if (story.access == "subscription") View.VISIBLE else View.GONE

        val alternativeKey = story.alternative?.home?.default?.heroImage?.heroImageS3Key
        // An empty alternative key counts as missing, so the story's own hero key is used.
        val imageKey = if (!alternativeKey.isNullOrEmpty()) alternativeKey else story.heroImageS3Key
        if (imageKey.isNullOrEmpty()) {
            // With no key at all, the placeholder replaces whatever image a recycled card still
            // showed.
            heroImage?.setActualImageResource(R.drawable.ic_big_placeholder)
        } else {
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            // The URL is the stored prefix followed directly by the key, with no separator added.
            heroImage?.setImageURI("$cdn$imageKey")
        }
    }
}
