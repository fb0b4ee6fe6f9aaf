/*
 * Binds a numbered trending story row: a one-based rank, the title, a premium icon and a theme
 * background. The constructor keeps a private copy of the container's original background and
 * gives the number circle a grey background. bind sets the click listener with the adapter
 * position as tag, then the icon, background, title and rank in turn.
 */
package app.ui.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

class TrendingStoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val llMainContainer : LinearLayout
    private val tvStoryNumber : TextView
    private val tvStoryTitle: TextView
    private val ivPremiumIcon : ImageView
    private val llCircleContainer : LinearLayout
    private val defaultBackground : Drawable?

    init {
        llMainContainer = itemView.findViewById(R.id.trending_stories_item_ll_main_container)
        // A separate mutable copy is kept so the original is still available after
        // setBackgroundColor replaces the background. Each restore makes a fresh copy, so rows
        // never share one drawable's state.
        defaultBackground = llMainContainer.background?.constantState?.newDrawable()?.mutate()
        tvStoryNumber = itemView.findViewById(R.id.trending_stories_item_tv_trending_story_number)
        tvStoryTitle = itemView.findViewById(R.id.trending_stories_item_tv_trending_story)
        ivPremiumIcon = itemView.findViewById(R.id.trending_stories_item_premium_start_icon)
        llCircleContainer = itemView.findViewById(R.id.trending_stories_circle_container)
        llCircleContainer.background = itemView.context?.let { ContextCompat.getDrawable(it, R.drawable.circle_background_grey) }
    }


    fun bind(story: Story?, postion: Int?, metadata : AssociatedMetadata?, listner : View.OnClickListener) {
        llMainContainer.setOnClickListener(listner)
        llMainContainer.tag=adapterPosition
        // Only an exact "subscription" shows the icon. A null story or null access hides it.
        if(story?.access!=null && story.access.isNotEmpty() && story?.access == "subscription"){
            ivPremiumIcon.visibility = View.VISIBLE
        } else{
            ivPremiumIcon.visibility = View.GONE
        }
        // Only "dark" and "light" change the background. Any other theme or null metadata restores
        // the layout's original background.
        if(metadata?.associatedMetadataTheme== "dark"){
            llMainContainer.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))
        }else if(metadata?.associatedMetadataTheme=="light"){
            llMainContainer.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
        }else{
            llMainContainer.background = defaultBackground?.constantState?.newDrawable()?.mutate()
        }
        // A non-empty alternative headline is trimmed before display. One made only of spaces
        // still passes and shows as empty text. The fallback story headline is shown untrimmed.
        var headline = story?.alternative?.home?.default?.headline
        if(headline != null && headline.length>0) {
            tvStoryTitle.text = headline.trim().toString()
        } else {
            tvStoryTitle.text = story?.headline
        }
        // The rank is one-based, so position 0 shows "1". A null position leaves the previous
        // number in place.
        if (postion != null) {
            tvStoryNumber.text = (postion+1).toString()
        }
    }
}
