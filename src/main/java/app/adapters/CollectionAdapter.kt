/*
 * Adapts a list of collection items to a RecyclerView that uses one view type for all rows. Clicks
 * on bound rows come back to the adapter's own onClick, which uses the clicked view's id to pick a
 * target. A row may open a sub-collection fragment, a story pager over every story in the list, a
 * horoscope fragment or a web page. The item list and view type can be swapped later through
 * updateItems.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.WebActivity
import app.collection2.HorizontalItemViewHolder
import app.collection3.CollectionItemViewHolder
import analytics.HomeNavigator
import app.stories.StoryStack
import app.state.UiDispatcher
import app.ui.fragments.CollectionFragment
import app.ui.fragments.RasipalanFragment
import app.viewholder.ListingViewType

/**
 * The navigator is used for fragment changes and associatedMetadata for the layout check when a
 * collection opens; either may be null.
 */
class CollectionAdapter(
    private var items: ArrayList<CollectionItem>?,
    private var viewType: Int,
    private var navigator: HomeNavigator?,
    private var associatedMetadata: AssociatedMetadata?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private var scale: Double = 1.0

    /**
     * A null list counts as empty, so nothing is bound until updateItems supplies items.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Every position reports the same type, taken from the constructor or the last updateItems
     * call, so a list never mixes row layouts.
     */
    override fun getItemViewType(position: Int) = viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both holder kinds get a newly built AssociatedMetadata rather than the constructor's
        // field, and the adapter itself as the click listener.
        var associatedMdata = AssociatedMetadata()
        if (holder is HorizontalItemViewHolder) {
            holder.bind(items?.get(position), associatedMdata, this)
        } else if (holder is CollectionItemViewHolder) {
            holder.bind(items?.get(position), associatedMdata, this)
        }
    }

    override fun onClick(view: View?) {
        // All click handling runs inside UiDispatcher.dispatch, and a null view ends the work
        // early.
        UiDispatcher.dispatch({
            if (view == null) {
                return@dispatch
            }
            val ctx = view.context as Context
            // When offline, no navigation happens and only the toast in the else branch is shown.
            val isConnected = NetworkUtils.isConnected(ctx)
            if (isConnected) {
                // Both lists are rebuilt on every click. itemsList holds each non-null item, and
                // storyList holds only the items that carry a story, so the two can differ in
                // length.
                val itemsList = ArrayList<CollectionItem>()
                val storyList = ArrayList<Story>()

                // The view tag is cast to Int and used as the clicked item's index in itemsList.
                val pos = view.tag as Int
                for (i in 0 until items?.size as Int) {
                    val collectionItem = items?.get(i)
                    if (collectionItem != null) {
                        itemsList.add(collectionItem)
                    }
                    collectionItem?.story?.let { storyList.add(it) }
                }

                when (view.id) {
                    R.id.author_profile_cl,
                    R.id.collection_horizontal_item_cv,
                    R.id.app_discover_grid_cv_main_container,
                    R.id.news_bundle_row_cv_main_container,
                    -> {
                        logdExt("==== clicked from VIP Screen screen Grid view item")
                        val fragment = CollectionFragment()
                        val bundle = Bundle()
                        bundle.putString("HomeFragment.ExtraSlug", itemsList[pos].slug)
                        bundle.putString("EXTRA_COLLECTION_NAME", itemsList[pos].name)
                        bundle.putBoolean("sub_collection", true)
                        bundle.putString(
                            "collection_template", itemsList[pos].template!!
                        )
                        // Form_layout is added only when the metadata layout is exactly
                        // "collection-discover-12", and it takes the name of the item's first
                        // metadata type.
                        if (associatedMetadata?.associatedMetadataLayout != null) {
                            logdExt("===onclick+SeriesCollectionListAdapter-layout" + associatedMetadata?.associatedMetadataLayout)
                            if (associatedMetadata?.associatedMetadataLayout.equals(
                                    "collection-discover-12"
                                )
                            ) {
                                bundle.putString(
                                    "Form_layout",
                                    itemsList[pos]?.metadata?.type?.get(
                                        0
                                    )?.name
                                )
                            }
                        }

                        fragment.arguments = bundle
                        // With a null navigator the fragment is built but never shown.
                        navigator?.replaceFragment(
                            fragment, fragment.screenName, "slide_left"
                        )
                    }
                    R.id.large_image_story_cv_main_container,
                    R.id.title_below_large_image_row_cl_main_container,
                    R.id.left_image_child_row_cv_main_container,
                    R.id.left_image_medium_row_cv_main_container,
                    R.id.title_below_image_transparent_bg_row_cl_main_container,
                    R.id.title_below_image_block_section_header_row_cl_main_container,
                    R.id.pager_carousel_half_slider_row_cl_main_container,
                    R.id.pager_carousel_full_screen_simple_slider_row_cl_main_container,
                    R.id.pager_carousel_title_inside_image_row_cl_main_container,
                    -> {
                        val storyPagerIntent = Intent(
                            ctx, StoryPagerActivity::class.java
                        )
                        val storyPagerActivityBundle = Bundle()

                        // The clicked item's story is looked up in storyList. For example, with
                        // items [A without story, B with s1, C with s2] and pos 2, storyList is
                        // [s1, s2], so the position is 1. A missing story or an index of -1 falls
                        // back to 0.
                        val storyPosition = items?.getOrNull(pos)?.story
                            ?.let { storyList.indexOf(it) }?.takeIf { it >= 0 } ?: 0
                        storyPagerActivityBundle.putInt(
                            "spa_args_story_position",
                            storyPosition,
                        )

                        // The whole story list goes through StoryStack rather than the intent, and
                        // it is pushed before startActivity. Only the start position travels in
                        // the bundle.
                        StoryStack.getStack().push(storyList)
                        storyPagerIntent.putExtra(
                            "story_pager_activity_bundle",
                            storyPagerActivityBundle
                        )
                        ctx.startActivity(
                            storyPagerIntent
                        )
                    }
                    // Load-more clicks only log; no data is fetched here.
                    R.id.load_more_row_cl_main_container -> {
                        logdExt("clicked on loadmore container")

                    }
                    R.id.discover_widget_main_container ->{
                        val mSeriesSlug = itemsList[pos]?.slug
                        val mSeriesName = itemsList[pos]?.name
                        // The item name is compared with these two fixed strings, which differ
                        // only by a space, using ignoreCase set to false, so only an exact match
                        // opens the fragment.
                        val horoscopeName = "\u0bb0\u0bbe\u0b9a\u0bbf\u0baa\u0bb2\u0ba9\u0bcd"
                        val horoscopeNameSpaced = "\u0bb0\u0bbe\u0b9a\u0bbf \u0baa\u0bb2\u0ba9\u0bcd"
                        // Horoscope items open the horoscope screen, all others open in WebActivity
                        if (mSeriesName.isNullOrEmpty().not() && ( mSeriesName.toString().equals(
                                horoscopeName,
                                false) || mSeriesName.toString().equals(horoscopeNameSpaced, false))) {
                            val mfragment = RasipalanFragment()
                            val bundle = Bundle()
                            // The slug is a fixed path rather than the item's slug, and the key is
                            // read from a separate new RasipalanFragment instance.
                            bundle.putString(RasipalanFragment().storySlugKey,"horoscope/rasipalan")
                            bundle.putString("EXTRA_COLLECTION_NAME",mSeriesName.toString())
                            bundle.putBoolean("sub_collection", true)
                            mfragment.arguments = bundle
                            navigator?.replaceFragment(
                                mfragment,
                                mfragment.screenName,
                                "slide_left"
                            )
                        }else{
                            // The web page opens only when both slug and name are non-empty, and
                            // the slug is passed as the URL extra.
                            if (mSeriesSlug.isNullOrEmpty().not() && mSeriesName.isNullOrEmpty().not()) {
                                val intent = Intent(ctx, WebActivity::class.java)
                                intent.putExtra(WebActivity().titleExtraKey, mSeriesName)
                                intent.putExtra(WebActivity().urlExtraKey, mSeriesSlug)
                                ctx.startActivity(intent)
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(ctx, ctx.resources.getString(R.string.no_internet), Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    /**
     * View type 1110 maps to the discover grid story row and 1114 to the discover grid audio story
     * row. Every other value, including the default from the constructor, gets the right image
     * child row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1110 -> {
                ListingViewType.APP_DISCOVER_GRID_STORY_ITEM.createViewHolder(
                    parent
                )
            }
            1114 -> {
                ListingViewType.APP_DISCOVER_GRID_AUDIO_STORY_ITEM.createViewHolder(
                    parent
                )
            }
            else -> {
                ListingViewType.RIGHT_IMAGE_CHILD_ITEM.createViewHolder(parent)
            }
        }
    }

    fun setScale(scale: Double) {
        this.scale = scale
    }

    /**
     * The given list is held by reference, so later changes to it show up after the next refresh.
     * notifyDataSetChanged rebinds every row.
     */
    fun updateItems(mCollectionItemList: ArrayList<CollectionItem>, viewtype: Int) {
        this.items = mCollectionItemList
        this.viewType = viewtype
        this.notifyDataSetChanged()
    }
}
