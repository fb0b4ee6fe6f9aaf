/*
 * Shows a list of stories in a RecyclerView where every row uses the one view type given at
 * construction. onCreateViewHolder turns that type into a holder, mostly through ListingViewType.
 * onBindViewHolder picks a bind call by the holder's class and passes the adapter in as the click
 * listener for every row. Each click is handed to UiDispatcher and then to handleClick. When the
 * device is online, handleClick copies the non-null stories onto StoryStack, or serializes one
 * story with Gson. It then opens a story pager fragment, a story pager activity, the video
 * category activity or the web stories activity, chosen by the clicked view's id.
 */
package app.adapters

import analytics.FragmentCallbacks
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.stories.StoryStack
import app.state.UiDispatcher
import app.titlerow.RatingRowHolder
import app.titlerow.TitleGridRowHolder
import app.titlerow.TitleInsideImageSliderHolder
import app.ui.fragments.StoryPagerFragment
import app.ui.viewholder.HalfLeftImageViewHolder
import app.ui.viewholder.HalfTitleBelowImageViewHolder
import app.ui.viewholder.HalfTitleImageViewHolder
import app.ui.viewholder.LargeImageStoryViewHolder
import app.ui.viewholder.LeftImageChildViewHolder
import app.ui.viewholder.LeftImageMediumViewHolder
import app.ui.viewholder.LeftImageStoryViewHolder
import app.ui.viewholder.LoadMoreHolder
import app.ui.viewholder.NoImageChildViewHolder
import app.ui.viewholder.TitleBelowImageViewHolder
import app.ui.viewholder.TitleBelowLargeImageViewHolder
import app.ui.viewholder.TitleInsideImageGradientHeaderHolder
import app.ui.viewholder.TitleInsideImageHeaderHolder
import app.ui.viewholder.WebStoryViewHolder
import app.viewholder.AdViewHolder
import app.viewholder.CollectionHorizontalViewHolder
import app.viewholder.HorizontalCollectionViewHolder
import app.viewholder.ListingViewType
import app.viewholder.NativeAdViewHolder
import app.viewholder.VideoFirstItemViewHolder
import app.viewholder.VideoGridViewHolder
import app.viewholder.VideoHorizontalViewHolder
import com.google.gson.Gson
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.VideoCategoryActivity
import com.garvefen.vikatan.ui.main.activities.WebStoriesActivity

/**
 * Serves as both the adapter and the View.OnClickListener that the bound holders receive, so every
 * row's clicks come back to onClick below.
 */
class StoryFeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, View.OnClickListener {
    /**
     * Null means the list is empty, since getItemCount returns 0. The adapter keeps this reference
     * and does not copy it, so binding and clicking both read whatever the list holds at that
     * moment.
     */
    private var mStories: List<Story>? = null
    /**
     * One type for every position. getItemViewType returns it unchanged and onCreateViewHolder
     * maps it to a holder.
     */
    private var mViewType = 0
    private var mCallback: FragmentCallbacks? = null
    private var mMetadata: AssociatedMetadata? = null
    /**
     * mCollectionName, lastCollectionSlug and mWidgetSource are set only by the longer
     * constructor. With the shorter one they stay null, and the video click routes put null
     * extras.
     */
    private var mCollectionName: String? = null
    private var lastCollectionSlug: String? = null
    private var mWidgetSource: String? = null
    /**
     * Used only when binding a VideoGridViewHolder. There it is passed on with a non-null
     * assertion.
     */
    private var mCollectionFilter: SubMenuAdapter.SubMenuListener? = null
    /**
     * A multiplier handed to the ratio-aware binds, such as the title-below-image and half-title
     * holders. It starts at 1.0, so sizes are unchanged until setScale is called.
     */
    private var scale = 1.0

    /**
     * Shorter form. It sets the stories, metadata, view type, callback and video collection
     * filter, and leaves slug, title and widget source null.
     */
    constructor(stories: List<Story>?, metadata: AssociatedMetadata?, viewType: Int,
                callback: FragmentCallbacks?, onvideoCollectionFilter: SubMenuAdapter.SubMenuListener) : super() {
        mStories = stories
        mMetadata = metadata
        mViewType = viewType
        mCallback = callback
        mCollectionFilter = onvideoCollectionFilter
    }

    /**
     * Runs the shorter constructor first, then records the page slug, section title and widget
     * source. Video rows and click routes read these later.
     */
    constructor(stories: List<Story>?, pageSlug: String?, sectionTitle: String?,
                metadata: AssociatedMetadata?, viewType: Int,
                mFragmentCallbacks: FragmentCallbacks, widgetSource: String?, onvideoCollectionFilter: SubMenuAdapter.SubMenuListener)
            : this(stories, metadata, viewType, mFragmentCallbacks, onvideoCollectionFilter) {
        mWidgetSource = widgetSource
        lastCollectionSlug = pageSlug
        mCollectionName = sectionTitle
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, not as an error.
        return mStories?.size ?: 0
    }


    override fun getItemViewType(position: Int): Int {
        // Ignores position, so every row shares the same holder type and RecyclerView recycles
        // them all from one pool.
        return mViewType
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Metadata and scale are read once into locals, so all branches of this bind use the same
        // values.
        val currentMetadata = mMetadata
        val currentScale: Double = scale

        // A slider holder always reaches the slider branch below. The ad branches run only when
        // there is no story at this position. An ad holder bound with a real story falls through
        // the first chain and nothing is bound.
        if (holder !is TitleInsideImageSliderHolder && mStories?.get(position) != null) {
            // Safe to assert here because the condition above already found a non-null story at
            // this position.
            val item: Story = mStories!![position]
            if (holder is TitleBelowImageViewHolder) {
                holder.bindWithRatio(item, currentMetadata, this, currentScale)
            } else if (holder is TitleBelowLargeImageViewHolder) {
                holder.bindWithRatioAndTag(item, currentMetadata, this, currentScale, mWidgetSource)
            } else if (holder is LeftImageChildViewHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is HalfLeftImageViewHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is LeftImageMediumViewHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is LargeImageStoryViewHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is TitleInsideImageHeaderHolder) {
                holder.bindTinted(item, currentMetadata, this, currentScale)
            } else if (holder is TitleGridRowHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is RatingRowHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is LoadMoreHolder) {
                // The load-more holder receives an empty string instead of the story.
                holder.bind("", currentMetadata, this)
            } else if (holder is HalfTitleBelowImageViewHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is HalfTitleImageViewHolder) {
                holder.bindWithBackgroundColor(item, currentMetadata, this, currentScale, mWidgetSource)
            } else if (holder is NoImageChildViewHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is TitleInsideImageGradientHeaderHolder) {
                holder.bindTinted(item, currentMetadata, this, currentScale)
            } else if (holder is WebStoryViewHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is VideoFirstItemViewHolder) {
                // The video first-item holder also receives the slug, the collection name and the
                // fragment callback, cast to a non-null FragmentCallbacks.
                holder.bind(item, lastCollectionSlug, mCollectionName, currentMetadata, this, mCallback as FragmentCallbacks)
            } else if (holder is VideoHorizontalViewHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is VideoGridViewHolder) {
                holder.bind(item, currentMetadata, this, mCollectionFilter!!)
            } else if (holder is CollectionHorizontalViewHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is LeftImageStoryViewHolder) {
                holder.bind(item, currentMetadata, this)
            } else if (holder is HorizontalCollectionViewHolder) {
                holder.bind(item, currentMetadata, this)
            }
        } else if (holder is TitleInsideImageSliderHolder) {
            // The slider binds the whole story list at once, not the story at this position. That
            // is why it is handled outside the per-item chain.
            holder.bind(mStories, currentMetadata, "", this)
        } else if (holder is NativeAdViewHolder) {
            // Ad holders are only recycled here, never given a story. This runs only when there is
            // no story at the position.
            holder.recycle()
        } else if (holder is AdViewHolder) {
            holder.recycle()
        }
    }

    /**
     * The click is not handled right away. It is scheduled through UiDispatcher, and handleClick
     * runs later with this adapter.
     */
    override fun onClick(view: View?) {
        UiDispatcher.schedule({ handleClick(view, this) })
    }

    /**
     * Does nothing for a null view. When offline, it shows a toast and does not navigate. When
     * online, it builds the story lists and then picks a route by view id.
     */
    private fun handleClick(view: View?, adapter: StoryFeedAdapter) {
        if (view != null) {
            val context = view.context
            if (NetworkUtils.isConnected(view.context)) {

                // Both lists get the same items. storyList feeds the routes that start
                // StoryPagerActivity, and fragmentStoryList feeds the routes that open
                // StoryPagerFragment.
                val storyList = ArrayList<Story>()
                val fragmentStoryList = ArrayList<Story>()

                // The clicked row's position comes from the view's tag, which is expected to be an
                // Int.
                val position = view.tag as Int

                // Copies every non-null story in order and skips null entries. For example, a list
                // of five with one null pushes four stories.
                var i = 0
                val len = adapter.mStories?.size
                while (i < len!!) {
                    if (adapter.mStories?.get(i) != null) {
                        val item = adapter.mStories?.get(i)
                        storyList.add(item!!)
                        fragmentStoryList.add(item)
                    }
                    i++
                }

                // The clicked view's id decides the route. An id that matches no branch does
                // nothing.
                when (view.id) {

                    // Fragment route. The list is pushed onto StoryStack before the fragment is
                    // made. The position and a null page-from go into the arguments, and the
                    // callback swaps the fragment in with a slide-left animation.
                    R.id.pager_carousel_full_screen_simple_slider_row_cl_main_container -> {
                        val fragment = StoryPagerFragment()
                        val bundle = Bundle()
                        StoryStack.stack().push(fragmentStoryList)
                        bundle.putInt("args_story_position", position)
                        bundle.putString("args_page_from", null)
                        fragment.arguments = bundle
                        mCallback?.replaceFragment(fragment, fragment.screenName,
                                "slide_left")
                    }

                    // Same fragment route as above, shared by the title-inside-image and
                    // half-slider carousels.
                    R.id.pager_carousel_title_inside_image_row_cl_main_container,
                    R.id.pager_carousel_half_slider_row_cl_main_container -> {
                        val fragment = StoryPagerFragment()
                        val bundle = Bundle()
                        StoryStack.stack().push(fragmentStoryList)
                        bundle.putInt("args_story_position", position)
                        bundle.putString("args_page_from", null)
                        fragment.arguments = bundle
                        mCallback?.replaceFragment(fragment, fragment.screenName,
                                "slide_left")
                    }

                    // Activity route shared by these row containers. It pushes the copied list
                    // onto StoryStack and starts StoryPagerActivity, with the position inside a
                    // nested bundle extra.
                    R.id.left_image_medium_row_cv_main_container,
                    R.id.left_image_child_row_cv_main_container,
                    R.id.large_image_story_cv_main_container,
                    R.id.left_image_new_story_cv_main_container,
                    R.id.title_inside_image_gradient_header_row_cv_main_container,
                    R.id.title_below_large_image_row_cl_main_container,
                    R.id.title_below_image_block_section_header_row_cl_main_container,
                    R.id.title_below_image_underline_section_header_row_cl_main_container,
                    R.id.title_below_image_transparent_bg_row_cl_main_container -> {
                        val intent = Intent(context, StoryPagerActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("spa_args_story_position", position)
                        StoryStack.stack().push(storyList)
                        intent.putExtra("story_pager_activity_bundle", bundle)
                        context?.startActivity(intent)
                    }

                    // Like the activity route above, but it also puts a page-from value built from
                    // a fixed prefix and the collection name.
                    R.id.collection_horizontal_item_cv -> {
                        val intent = Intent(context, StoryPagerActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("spa_args_story_position", position)
                        StoryStack.stack().push(storyList)
                        intent.putExtra("story_pager_activity_bundle", bundle)
                        bundle.putString("spa_args_page_from", "VIP-Section-$" + adapter.mCollectionName)
                        context?.startActivity(intent)
                    }

                    // Opens the video category activity with the collection slug and name. If the
                    // clicked story's id is null or empty, the story extra is an empty string;
                    // otherwise it is the story serialized to JSON with Gson.
                    R.id.video_collection_horizontal_item_cv,
                    R.id.video_horizontal_item_cv_main_container,
                    R.id.video_first_item_cv_main_container -> {
                        // Indexed directly in mStories, not in the copied list, so null entries
                        // are counted here.
                        val videoItem = adapter.mStories!![position]
                        logdExt("===videoslug" + adapter.lastCollectionSlug)
                        val intent = Intent(context, VideoCategoryActivity::class.java)
                        intent.putExtra("EXTRA_COLLECTION_NAME", adapter.mCollectionName)
                        if (videoItem?.id.isNullOrEmpty()) {
                            intent.putExtra("HomeFragment.ExtraSlug", adapter.lastCollectionSlug)
                            intent.putExtra("story", "")
                        } else {
                            intent.putExtra("HomeFragment.ExtraSlug", adapter.lastCollectionSlug)
                            intent.putExtra("story", Gson().toJson(videoItem!!))
                        }

                        context.startActivity(intent)
                    }


                    // Grid variant of the video route. It puts the same extras, with the slug set
                    // before the id check, not inside each branch.
                    R.id.video_grid_item_cv_main_container -> {
                        val videoItem = adapter.mStories!![position]
                        val intent = Intent(context, VideoCategoryActivity::class.java)
                        intent.putExtra("HomeFragment.ExtraSlug", adapter.lastCollectionSlug)
                        intent.putExtra("EXTRA_COLLECTION_NAME", adapter.mCollectionName)
                        if (videoItem?.id.isNullOrEmpty()) {
                            intent.putExtra("story", "")
                        } else {
                            intent.putExtra("story", Gson().toJson(videoItem!!))
                        }

                        context.startActivity(intent)
                    }

                    // Opens the web stories activity. It gets the story URL, the story as JSON and
                    // an empty page title, under keys read from a new WebStoriesActivity instance.
                    R.id.webstory_item_cv_main_container -> {
                        val webstoryItem = adapter.mStories!![position]

                        logdExt("Webstory url : " + webstoryItem?.storyUrl)
                        val intent = Intent(context, WebStoriesActivity::class.java)
                        intent.putExtra(WebStoriesActivity().pageTitleKey, "")
                        intent.putExtra(WebStoriesActivity().pageUrlKey, webstoryItem?.storyUrl)
                        intent.putExtra(WebStoriesActivity().currentStoryKey, Gson().toJson(webstoryItem!!))
                        context.startActivity(intent)
                    }

                    // Fragment route for the half-left-image child row. It builds the same
                    // StoryPagerFragment arguments as the carousel routes.
                    R.id.half_left_image_child_row_cv_main_container -> {

                        val fragment = StoryPagerFragment()
                        val bundle = Bundle()
                        StoryStack.stack().push(fragmentStoryList)
                        bundle.putInt("args_story_position", position)
                        bundle.putString("args_page_from", null)
                        fragment.arguments = bundle
                        mCallback?.replaceFragment(fragment, fragment.screenName,
                                "slide_left")
                    }

                    // The load-more and news-bundle containers only write a log line and do not
                    // navigate.
                    R.id.load_more_row_cl_main_container -> {
                        logdExt("clicked on loadmore container")

                    }

                    R.id.news_bundle_row_cv_main_container -> {
                        logdExt("clicked on loadmore container")
                    }


                }
            } else {
                Toast.makeText(view.context, view.context.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Maps the adapter's view type to a holder. Most types go through
     * ListingViewType.createViewHolder, and any unlisted type falls back to the right-image child
     * item.
     */
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1017 ->
                ListingViewType.TITLE_INSIDE_IMAGE_ITEM.createViewHolder(parent)
            1018 ->
                ListingViewType.COLLECTION_BUNDLE_ITEM.createViewHolder(parent)
            1015 ->
                ListingViewType.HOME_TOP_SLIDER.createViewHolder(parent)
            1068 ->
                ListingViewType.AUTHOR_HORIZONTAL_LIST.createViewHolder(parent)
            1016 ->
                ListingViewType.TYPE_LOAD_MORE.createViewHolder(parent)
            1009 ->
                ListingViewType.TITLE_INSIDE_IMAGE_GRID_ITEM.createViewHolder(parent)
            1038 ->
                ListingViewType.VIDEO_FIRST_ITEM.createViewHolder(parent)
            1039 ->
                ListingViewType.VIDEO_HORIZONTAL_ITEM.createViewHolder(parent)
            1029 ->
                ListingViewType.TITLE_INSIDE_IMAGE_GRADIENT_ITEM.createViewHolder(parent)
            1002 ->
                ListingViewType.LARGE_IMAGE_STORY_ITEM.createViewHolder(parent)
            1020 ->
                ListingViewType.MAGAZINE_ITEM.createViewHolder(parent)
            1027 ->
                ListingViewType.TITLE_WITHOUT_IMAGE_CHILD.createViewHolder(parent)
            1019 ->
                ListingViewType.TITLE_BELOW_HALF_FEATURED_ITEM.createViewHolder(parent)
            2001 ->
                ListingViewType.WIDGET_ADS_ITEM.createViewHolder(parent)
            1024 ->
                ListingViewType.HALF_TITLE_BELOW_LARGE_IMAGE_ITEM.createViewHolder(parent)
            1000 ->
                ListingViewType.TITLE_BELOW_IMAGE_TRANSPARENT_ITEM.createViewHolder(parent)
            1037 ->
                ListingViewType.WEBSTORY_ITEM.createViewHolder(parent)
            1007 ->
                ListingViewType.TITLE_BELOW_LARGE_IMAGE_ITEM.createViewHolder(parent)
            1061 ->
                ListingViewType.LEFT_IMAGE_NEW_CHILD_ITEM.createViewHolder(parent)
            1001 ->
                ListingViewType.LEFT_IMAGE_CHILD_ITEM.createViewHolder(parent)
            1026 ->
                ListingViewType.HALF_LEFT_IMAGE_CHILD_ITEM.createViewHolder(parent)
            1003 ->
                ListingViewType.LEFT_IMAGE_MEDIUM_ITEM.createViewHolder(parent)
            1010 -> {
                // This row is inflated here directly instead of through ListingViewType
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.title_below_image_block_section_horizontal_scroll_row, parent, false)
                // The holder type built here is RatingRowHolder, so onBindViewHolder binds it
                // through its RatingRowHolder branch.
                RatingRowHolder(view)
            }
            2000 ->
                ListingViewType.NATIVE_ADS_ITEM.createViewHolder(parent)
            1060 ->
                ListingViewType.APP_DISCOVER_STORY_ITEM.createViewHolder(parent)
            1076 ->
                ListingViewType.APP_DISCOVER_VIDEO_STORY_ITEM.createViewHolder(parent)
            // Both of these view types produce the same video category holder.
            1042,
            1048 ->
                ListingViewType.VIDEO_CATEGORY_ITEM.createViewHolder(parent)
            else ->
                ListingViewType.RIGHT_IMAGE_CHILD_ITEM.createViewHolder(parent)

        }
    }


    /**
     * Stores the new scale only. It does not notify the adapter, so only rows bound after this
     * call use the new value.
     */
    fun setScale(scale: Double) {
        this.scale = scale
    }

}
