package app.titlerow

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.FragmentCallbacks
import analytics.HomeNavigator
import analytics.createHorizontalLayoutManager
import app.adapters.CollectionCardStoryAdapter
import app.preferences.LocalPreferenceManager
import app.stories.StoryStack
import app.viewholder.ListingViewType
import app.viewholder.VideoHorizontalViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import kotlin.math.roundToInt

/**
 * A collection row of default_collection_row that shows the collection's stories in a horizontal
 * list, with the collection's cover as a banner above it when it has one. A tapped story opens in
 * the story pager together with the other stories of the row.
 */
class InnerStoryListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val innerList: RecyclerView = view.findViewById(R.id.default_collection_row_rv_inner_collection)
    private val bannerImage: SimpleDraweeView? = view.findViewById(R.id.collection_banner_iv)
    private val bannerContainer: RelativeLayout? = view.findViewById(R.id.rl_collection_banner_iv)

    private val noOpListener = View.OnClickListener { }

    init {
        innerList.layoutManager = createHorizontalLayoutManager(innerList)
        ViewCompat.setNestedScrollingEnabled(innerList, false)
    }

    /**
     * Story cards for a home collection row. The cards open the story pager themselves; the outer
     * adapter's listener is not given to them, because it reads their tags as its own row positions.
     */
    fun bind(
        collectionItem: CollectionItem?,
        stories: List<Story>?,
        metadata: AssociatedMetadata?,
        collectionSlug: String?,
        collectionName: String?,
        listener: View.OnClickListener,
        navigator: FragmentCallbacks,
        summary: String?
    ) {
        showBanner(collectionItem?.metadata?.coverImage?.coverImageS3Key)
        innerList.adapter = CollectionCardStoryAdapter(itemView.context, stories ?: ArrayList(), metadata, noOpListener)
    }

    /**
     * Stories of a video collection. viewType 1039 shows them as video tiles whose width is
     * widthRatio of the screen; any other type shows story cards.
     */
    fun bind(
        stories: List<Story>?,
        viewType: Int,
        widthRatio: Double,
        collectionSlug: String?,
        collectionName: String?,
        metadata: AssociatedMetadata?,
        navigator: HomeNavigator,
        screenName: String?,
        filterListener: Any?
    ) {
        showBanner(null)
        val list = stories ?: ArrayList()
        innerList.adapter = if (viewType == VIDEO_HORIZONTAL_TYPE) {
            VideoTileAdapter(list, metadata, widthRatio)
        } else {
            CollectionCardStoryAdapter(itemView.context, list, metadata, noOpListener)
        }
    }

    private fun showBanner(coverImageKey: String?) {
        if (coverImageKey.isNullOrEmpty()) {
            bannerContainer?.visibility = View.GONE
            return
        }
        val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
        bannerContainer?.visibility = View.VISIBLE
        bannerImage?.setImageURI("$cdn$coverImageKey")
    }

    private fun openStory(stories: List<Story>, position: Int) {
        val context = itemView.context
        val intent = Intent(context, StoryPagerActivity::class.java)
        val extras = Bundle()
        extras.putInt("spa_args_story_position", position)
        StoryStack.getStack().push(ArrayList(stories))
        intent.putExtra("story_pager_activity_bundle", extras)
        context.startActivity(intent)
    }

    private inner class VideoTileAdapter(
        private val stories: List<Story>,
        private val metadata: AssociatedMetadata?,
        private val widthRatio: Double
    ) : RecyclerView.Adapter<VideoHorizontalViewHolder>(), View.OnClickListener {

        override fun getItemCount(): Int {
            return stories.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHorizontalViewHolder {
            val holder = ListingViewType.VIDEO_HORIZONTAL_ITEM.createViewHolder(parent) as VideoHorizontalViewHolder
            holder.itemView.layoutParams?.let {
                it.width = (AppUtils.screenWidth(parent.context) * widthRatio).roundToInt()
            }
            return holder
        }

        override fun onBindViewHolder(holder: VideoHorizontalViewHolder, position: Int) {
            holder.bind(stories[position], metadata, this)
        }

        override fun onClick(view: View?) {
            val position = view?.tag as? Int ?: return
            if (position in stories.indices) {
                openStory(stories, position)
            }
        }
    }

    companion object {
        private const val VIDEO_HORIZONTAL_TYPE = 1039
    }
}
