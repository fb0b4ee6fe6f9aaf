/*
 * Lists the stories of one section, optionally showing the first one as a cover card.
 * getItemViewType returns 1057 only when layoutType is 1 and the row is first, and
 * onCreateViewHolder must test that same value; every other row gets the left-image child row
 * holder. Binding hands each holder the story plus the section-level state captured at
 * construction.
 */
package app.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.magazine.StoryCoverViewHolder
import app.magazine.StoryViewHolder
import app.viewholder.ListingViewType
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt

class StoryAdapter(
    private var title: String?,
    private var storyList: List<Story?>?,
    private var isEnabled: Boolean,
    private
    var position: Int,
    private var id: String?,
    private var isMagazine: Boolean,
    private var layoutType: Int,
    private var bookmarkList: ArrayList<Story>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemViewType(position: Int): Int {

        val pos = position
        // With layout type 1 the first item is shown as a cover story card
        return if ((layoutType == 1) && pos == 0) {
            1057
        } else {
            super.getItemViewType(pos)
        }
    }

    override fun getItemCount(): Int {
        return if (storyList != null) {
            // A null storyList yields zero rows, so onBindViewHolder never runs for it; single
            // elements may still be null and reach bind as null.
            storyList!!.size
        } else
           0

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val story = if (storyList != null) {
            storyList!![position]
        } else {
            null
        }
        when (holder) {
            is StoryCoverViewHolder -> {
                // this.position is the constructor's position, the same for every row, not the row
                // index passed into this method.
                holder.bind(story, isEnabled, this.position, id, isMagazine,bookmarkList)
            }
            is StoryViewHolder -> {
                holder.bind(story, isEnabled, this.position, id, isMagazine,bookmarkList)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        logdExt("ViewType :$viewType")
        return if (viewType == 1057) {
            ListingViewType.COVER_STORY_CARD_VIEWHOLDER.createViewHolder(parent)
        } else {
            ListingViewType.MAGAZINE_LEFT_IMAGE_CHILD_ROW_VIEWHOLDER.createViewHolder(parent)
        }
    }

}
