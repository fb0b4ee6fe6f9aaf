/*
 * Shows recommended stories with a single row kind and counts zero rows when the list is null.
 * Each bind passes a ForYouStoryViewHolder the story, the section's index, id and header flag, the
 * full story list, the callback, the list size and the row's position.
 */
package app.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import analytics.OnStoryClickListener

import app.viewholder.ForYouStoryViewHolder
import app.viewholder.ListingViewType

import com.garvefen.oxygen.models.story.Story

class RecommendStoryAdapter(private val stories: List<Story>?,
                       private val sectionIndex: Int,
                       private val sectionId: String?,
                       private val headerVisible: Boolean,
                       private val allStories: List<Story>?,
                       private val callback: OnStoryClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = stories?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        // This returns the default type for every row, which matches the single holder kind
        // created below.
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val story = stories?.get(position)
        if (holder is ForYouStoryViewHolder)
            holder.bind(
                story, true, sectionIndex, sectionId,
                headerVisible, allStories, callback, stories?.size as Int, position
            )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListingViewType.RECOMMEND_STORY_VIEWHOLDER.createViewHolder(parent)
    }
}
