/*
 * Feeds stories into a list-style view as left-image rows and opens a story pager when a row is
 * tapped. getView reuses recycled row views, keeping each row's view holder in the tag of its
 * tag-holder view and writing the row index into the item view's tag. onClick, run through
 * UiDispatcher, reads that index back. It then pushes the whole story list onto StoryStack and
 * starts StoryPagerActivity with the index, magazine id, entity id and collection-access flag.
 */
package app.adapters

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity

import analytics.HomeNavigator

import app.state.UiDispatcher
import app.stories.StoryStack
import app.ui.viewholder.LeftImageChildViewHolder
import app.viewholder.ListingViewType

import java.util.ArrayList

class StoryAdapter : BaseAdapter, View.OnClickListener {

    private var entityId: String? = null
    private var magazineId: Int = 0
    private var collectionAccess: Boolean = false
    private var stories: ArrayList<Story>
    private val collectionEnabled: Boolean
    private val listener: HomeNavigator?

    constructor(collectionEnabled: Boolean, mStoriesList: ArrayList<Story>, listener: HomeNavigator?) {
        this.collectionEnabled = collectionEnabled
        this.stories = mStoriesList
        this.listener = listener
    }

    /**
     * Adds the values the pager bundle carries. With the shorter constructor, entityId stays null,
     * magazineId 0 and collectionAccess false.
     */
    constructor(collectionEnabled: Boolean, storiesList: ArrayList<Story>, listener: HomeNavigator?, magazineId: Int, entityID: String, collectionAccess: Boolean) : this(collectionEnabled, storiesList, listener) {
        this.entityId = entityID
        this.magazineId = magazineId
        this.collectionAccess = collectionAccess
    }

    override fun getCount(): Int {
        return stories.size
    }

    override fun getItem(i: Int): Any {
        return stories[i]
    }

    /**
     * The row id is just its position.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View? {
        var view = view
        val story = stories[i]
        if (view == null) {
            val viewHolder = ListingViewType.LEFT_IMAGE_CHILD_ITEM.createViewHolder(viewGroup)
            val viewTagHolder = viewHolder as LeftImageChildViewHolder
            // The holder is stored on the tag-holder view so that a recycled row can find it again
            // below without being inflated anew.
            viewTagHolder.tagHolder!!.tag = viewHolder
            view = viewTagHolder.itemView
        }
        // Both new and recycled rows take their holder from this tag, so the tag-holder view must
        // carry the left_image_child_row_tag_holder id.
        val viewHolder = (view.findViewById<View>(R.id.left_image_child_row_tag_holder).tag as LeftImageChildViewHolder)
        viewHolder.bindWithPremium(this.collectionEnabled, story, null, this)
        // Rewritten on every bind, so a recycled row reports the index it shows now.
        viewHolder.itemView.tag = i
        return view
    }

    override fun onClick(view: View?) {
        UiDispatcher.instance.schedule(Runnable {
            if (view == null) {
                return@Runnable
            }
            val position = view.tag as Int
            when (view.id) {
                R.id.left_image_child_row_cv_main_container, R.id.title_inside_image_grid_row_cl_main_container -> {
                    val intent = Intent(view.context, StoryPagerActivity::class.java)
                    // Once set, collectionAccess stays true for every later tap.
                    if (collectionEnabled) {
                        this.collectionAccess = true
                    }
                    val b = Bundle()
                    b.putInt("spa_args_story_position", position)
                    // The adapter's own list is pushed, so position indexes into exactly the list
                    // the pager gets.
                    StoryStack.stack().push(stories)
                    b.putInt("spa_args_magazine_id", magazineId)
                    b.putString("spa_args_entity_id", entityId)
                    b.putBoolean("spa_args_collection_access", collectionAccess)
                    intent.putExtra("story_pager_activity_bundle", b)
                    view.context.startActivity(intent)

                }
            }
        })

    }
}
