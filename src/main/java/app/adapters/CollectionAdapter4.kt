/*
 * A RecyclerView adapter that shows a list of CollectionInnerListModel rows, and each row's view
 * type is taken from its outerViewHolderType. onCreateViewHolder turns that code into a
 * ListingViewType holder. onBindViewHolder then picks a bind call by the holder's class and passes
 * in the row's story or story list, the shared metadata and the listeners. The adapter also acts
 * as the click listener given to VideoCollectionViewHolder. onClick reads the row position from
 * the clicked view's tag, then, based on the view id, either swaps in a CollectionFragment2
 * through HomeNavigator or starts VideoCategoryActivity.
 */
package app.adapters

import analytics.HomeNavigator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.state.UiDispatcher
import app.titlerow.InnerStoryListViewHolder
import app.ui.fragments.CollectionFragment2
import app.ui.viewholder.VideoCollectionViewHolder
import app.viewholder.ListingViewType
import app.viewholder.VideoFirstItemViewHolder
import app.viewholder.VideoHorizontalViewHolder
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.CollectionInnerListModel
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.VideoCategoryActivity

class CollectionAdapter4(
    context: Context,
    private val mCollectionItem: ArrayList<CollectionInnerListModel>,
    private val collectionName: String?,
    outerCollectionSlug: String,
    associatedMetadata: AssociatedMetadata?,
    listner: View.OnClickListener,
    fragmentCallbacks: HomeNavigator?,
    onvideoCollectionFilter: SubMenuAdapter.SubMenuListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    /**
     * Built once per adapter from the CDN image name stored in LocalPreferenceManager under
     * "SP_CDN_IMAGE_NAME".
     */
    private val imageUrlBuilder = ImageUrlBuilder2(
        LocalPreferenceManager[context].getString(
            "SP_CDN_IMAGE_NAME"
        )
    ).build()
    private val associatedMetadata: AssociatedMetadata? = associatedMetadata
    private val itemClickListener: View.OnClickListener
    private val outerCollectionSlug: String = outerCollectionSlug
    private val fragmentCallbacks: HomeNavigator? = fragmentCallbacks
    private val filterListener: SubMenuAdapter.SubMenuListener

    override fun getItemCount(): Int {
        return mCollectionItem.size
    }

    /**
     * The stored code must be one that onCreateViewHolder maps, or the row falls back to the
     * default holder type.
     */
    override fun getItemViewType(position: Int): Int {
        return mCollectionItem[position].outerViewHolderType
    }

    /**
     * Dispatch is by holder class, so a holder of any other class is left unbound. Rows bound as
     * first or horizontal video items must carry a Story, because the as-Story cast throws
     * otherwise. Rows bound as first items or inner story lists also need a non-null
     * fragmentCallbacks, since it is cast with a plain as.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is VideoFirstItemViewHolder) {
            holder.bind(
                mCollectionItem[position].story as Story,
                this.outerCollectionSlug,
                mCollectionItem[position].outerCollectionName,
                associatedMetadata,
                itemClickListener,
                fragmentCallbacks as HomeNavigator
            )
        } else if (holder is VideoHorizontalViewHolder) {
            // Horizontal video items get only the story, the metadata and the click listener
            // passed into the constructor, with no slug or navigator.
            holder.bind(
                mCollectionItem[position].story as Story,
                associatedMetadata,
                itemClickListener
            )
        } else if (holder is InnerStoryListViewHolder) {
            holder.bind(
                mCollectionItem[position].storyList,
                1039,
                0.75,
                outerCollectionSlug,
                collectionName,
                associatedMetadata,
                fragmentCallbacks as HomeNavigator,
                "",
                filterListener
            )
        } else if (holder is VideoCollectionViewHolder) {
            // This holder receives the adapter itself as its listener, which routes its clicks
            // into onClick below.
            holder.bind(
                false, outerCollectionSlug,
                collectionName,
                associatedMetadata,
                this
            )
        }
    }

    /**
     * All handling runs inside the block passed to UiDispatcher.execute. A null view returns early
     * from that block, not from onClick.
     */
    override fun onClick(view: View?) {
        UiDispatcher.execute({
            if (view == null) return@execute
            val story = ArrayList<Story?>()
            // The clicked item's position is kept in the view tag
            val position = view.tag as Int
            val collectionInnerListModel = mCollectionItem[position]
            // In this branch, collectionName is the row's outerCollectionName and hides the
            // adapter's constructor value. The two branches after it use the adapter's value
            // instead.
            if (view.id == R.id.video_collection_name) {
                val collectionName = mCollectionItem[position].outerCollectionName
                // The analytics page view is sent only for a non-empty name, and the service
                // instance may be null, in which case nothing is sent.
                if (!TextUtils.isEmpty(collectionName)) {
                    val oxygenAnalyticsService =
                        QuintypeAnalyticsService.getInstance()
                    oxygenAnalyticsService?.notifyCollectionVisitPageView(
                        collectionName!!
                    )
                }
                val collectionFragment = CollectionFragment2()
                val args = Bundle()
                args.putString(
                    "HomeFragment.ExtraSlug",
                    collectionInnerListModel.mOuterCollectionSlug
                )
                args.putString("EXTRA_COLLECTION_NAME", collectionName)
                collectionFragment.arguments = args
                // The fragment and its arguments are built either way, but it is shown only when a
                // navigator was supplied.
                if (fragmentCallbacks != null) {
                    fragmentCallbacks.replaceFragment(
                        collectionFragment,
                        collectionFragment.getScreenName(),
                        "slide_left"
                    )
                }
            } else if (view.id == R.id.video_collection_more_layout) {
                val intent = Intent(view.context, VideoCategoryActivity::class.java)
                intent.putExtra(
                    "HomeFragment.ExtraSlug",
                    collectionInnerListModel.mOuterCollectionSlug
                )
                intent.putExtra("EXTRA_COLLECTION_NAME", collectionName)
                // An empty "story" extra is sent here, while the card branch below sends a JSON
                // story.
                intent.putExtra("story", "")
                view.context.startActivity(intent)
            } else if (view.id == R.id.video_first_item_cv_main_container || view.id == R.id.video_horizontal_item_cv_main_container) {
                // The same tag value serves both as the row index above and as the index into that
                // row's collectionItemList. The size check keeps that second lookup in range, and
                // the list must be non-null because of the !! assertion. For example, with tag 2
                // and a list of size 2, nothing is started.
                if (mCollectionItem[position].collectionItemList!!.size > view.tag as Int) {
                    val openVideoCategoryIntent =
                        Intent(view.context, VideoCategoryActivity::class.java)
                    val item = mCollectionItem[position].collectionItemList!![view.tag as Int]
                    val slug = item?.slug
                    openVideoCategoryIntent.putExtra("HomeFragment.ExtraSlug", slug)
                    openVideoCategoryIntent.putExtra("EXTRA_COLLECTION_NAME", collectionName)
                    // The row's story is serialised with Gson so it can travel as a plain string
                    // extra.
                    openVideoCategoryIntent.putExtra(
                        "story",
                        com.google.gson.Gson().toJson(mCollectionItem[position].story)
                    )
                    view.context.startActivity(openVideoCategoryIntent)
                }
            }
        })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // For example, 1021 gives a horizontal story list holder, while any code not listed, such
        // as 0, gives the title-below-large-image holder.
        when (viewType) {
            1021 -> return ListingViewType.HORIZONTAL_STORY_LIST_ITEM.createViewHolder(
                parent
            )
            1038 -> return ListingViewType.VIDEO_FIRST_ITEM.createViewHolder(
                parent
            )
            1039 -> return ListingViewType.VIDEO_HORIZONTAL_ITEM.createViewHolder(
                parent
            )
            1040 -> return ListingViewType.VIDEO_COLLECTION_NAME.createViewHolder(
                parent
            )
            else -> return ListingViewType.TITLE_BELOW_LARGE_IMAGE_ITEM.createViewHolder(parent)
        }
    }

    /**
     * This runs after the property initialisers above and fills in the two listener properties
     * that are declared without a value.
     */
    init {
        itemClickListener = listner
        this.filterListener = onvideoCollectionFilter
    }
}
