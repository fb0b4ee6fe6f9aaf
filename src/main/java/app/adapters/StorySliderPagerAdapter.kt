/*
 * Feeds a ViewPager with top-slider pages, one per story, up to a count taken from the collection
 * metadata. getCount decides how many stories to show. instantiateItem inflates a page, binds it
 * through TopSliderViewHolder with the metadata and the shared click listener, and adds it to the
 * container. destroyItem removes the page again, using the returned view as the page key.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import app.ui.viewholder.TopSliderViewHolder

import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

class StorySliderPagerAdapter(
    private var metadata: AssociatedMetadata?,
    private var stories: List<Story>?,
    private var listner: View.OnClickListener
) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        var count = 0
        // The story list and both metadata counts are cast to Int, so a null list or null metadata
        // throws instead of giving zero pages.
        val storiesCount = stories?.size as Int
        if (storiesCount > 0) {
            val noOfStoriesToShown =  metadata?.associatedMetadataNumberOfSliderStoriesToShow as Int
            val noOfStories = metadata?.associatedMetadataNumberOfStoriesToShow as Int
            // The slider count wins if it lies between 1 and the list size; otherwise the general
            // count wins if it lies in that range. For example, slider 0 and general 4 with 10
            // stories gives 4. Both counts at 0 gives 5 with 10 stories and 3 with 3 stories. A
            // count above the list size sends it to the else, which shows the whole list.
            if (1 <= noOfStoriesToShown && noOfStoriesToShown <= stories!!.size)
                count = noOfStoriesToShown
            else if (1 <= noOfStories && noOfStories <= stories!!.size)
                count = noOfStories
            else if (6 <= noOfStoriesToShown && noOfStoriesToShown <= stories!!.size)
                count = noOfStoriesToShown
            else if (6 <= noOfStories && noOfStories <= stories!!.size)
                count = noOfStories
            else {
                if (5 <= stories!!.size && noOfStoriesToShown <= stories!!.size && noOfStories <= stories!!.size)
                    count = 5
                else
                    count = stories!!.size
            }
        }

        return count
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(collection.context)
        val layout = inflater.inflate(R.layout.home_top_slider_item, collection, false)
        val tvShareBookmarkCommentCount: TextView? = layout.findViewById(R.id.share_bookmark_comment_count_title_tv_title)
        tvShareBookmarkCommentCount?.maxLines = 3
        val holder = TopSliderViewHolder(layout)
        // The position is always below getCount, and getCount never exceeds the list size, so get
        // stays in range.
        val story = stories?.get(position) as Story

        holder.bind(story, metadata, listner)
        // The colour is set after holder.bind, so it overrides any colour that the bind may have
        // given this view.
        tvShareBookmarkCommentCount?.setTextColor(ContextCompat.getColor(collection.context, R.color.colorText))
        collection.addView(layout)
        return layout
    }
}
