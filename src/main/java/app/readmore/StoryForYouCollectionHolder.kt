/*
 * Shows a titled vertical list of stories, an optional info popup and a header that opens a full
 * collection screen. bind copies the incoming lists and settings into the holder's fields and
 * builds a StoryForYouAdapter from both the full list and a subset picked by getDisplayedStories.
 * onClick reads those same fields to show the popup or to fill a Bundle for CollectionFragment2,
 * then hands the fragment to the navigator. The click listeners are only registered in bind, so
 * every click sees state from the latest bind.
 */
package app.readmore

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import analytics.AppUtils
import analytics.HomeNavigator
import analytics.OnStoryClickListener
import app.home.adapters.DividerItemDecoration
import app.home.adapters.StoryForYouAdapter
import app.ui.fragments.CollectionFragment2

/**
 * Acts as the click listener for its own info icon and top header.
 */
class StoryForYouCollectionHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    private var rootView: View = view
    private val tag = StoryForYouCollectionHolder::class.java.simpleName
    private val recyclerView: RecyclerView = rootView.findViewById(R.id.story_for_you_collection_recycler_view)
    private val readMoreIcon: ImageView = rootView.findViewById(R.id.story_for_you_collection_header_read_more_iv)
    private val titleView: TextView = rootView.findViewById(R.id.story_for_you_collection_header_title_tv)
    private val infoIcon: ImageView = rootView.findViewById(R.id.story_for_you_img_info)
    private val topHeaderView: View = rootView.findViewById(R.id.story_for_you_collection_top_header)
    private var adapter: StoryForYouAdapter? = null
    private var associatedMetadata: AssociatedMetadata? = null
    private var navigator: HomeNavigator? = null
    private var isMainScreen: Boolean = false
    private var activityContext: Context? = null
    private var collectionName : String = ""
    private var collectionSlug : String = ""
    private var stories: ArrayList<Story> = arrayListOf()
    private var infoText : String = ""
    /**
     * Sent to the collection screen in place of stories when isMainScreen is true.
     */
    private var storyPagerStories: ArrayList<Story> = arrayListOf()
    fun bind(item: CollectionItem?, stories: List<Story>?, associatedMetadata: AssociatedMetadata?, collectionSlug: String?,
             collectionName: String?, listner: View.OnClickListener, homeNavigator: HomeNavigator?, isMainScreen: Boolean
             , sourceName: String?, cardClickListener: OnStoryClickListener?, infoflowName: String?, storyPagerlist: List<Story>?, activityContext: Context?) {

        // collectionName, collectionSlug, storyPagerlist and stories are read with !!, so a null
        // in any of them throws a NullPointerException during binding.
        infoIcon.setOnClickListener(this)
        topHeaderView.setOnClickListener(this)
        this.collectionName = collectionName!!
        // A null homeNavigator keeps whatever navigator an earlier bind stored on this recycled
        // holder.
        if( homeNavigator != null) {
            this.navigator = homeNavigator
        }
        this.collectionSlug = collectionSlug!!
        titleView.text = collectionName
        // Clearing before addAll stops a recycled holder from piling up stories from earlier
        // binds.
        this.stories.clear()
        // infoText is only replaced when a non-empty name arrives; otherwise the old text stays
        // but the icon is hidden, so it cannot be opened.
        if(infoflowName?.isNotEmpty() == true){
            this.infoText = infoflowName
            infoIcon.visibility = View.VISIBLE
        }else {
            infoIcon.visibility = View.GONE
        }
        this.isMainScreen = isMainScreen
        this.associatedMetadata = associatedMetadata
        this.storyPagerStories.clear()
        this.storyPagerStories.addAll(storyPagerlist!!)
        this.activityContext = activityContext
        if(this.isMainScreen){
            logdExt(" ===  Story For you ===== ${stories?.size}")
        }
        this.stories.addAll(stories!!)
        // getDisplayedStories shuffles on each call, so when the list is longer than the limit,
        // the subset given here and the one given to updateStories below can differ.
        adapter = StoryForYouAdapter(associatedMetadata, this.stories, getDisplayedStories(), listner, collectionSlug, this.isMainScreen, sourceName, cardClickListener)
        val layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter?.updateStories(this.stories, getDisplayedStories())
        val mDivider = ContextCompat.getDrawable(rootView.context, R.drawable.horizontal_divider)
        val itemDecoration = DividerItemDecoration(mDivider)
    }

    /**
     * The limit starts at the full list size. It becomes 7 when the session key is "0", null or
     * empty, and main-screen mode then overrides it to 5. For example, 12 stories off the main
     * screen with no session give 7 random stories; 4 stories come back unchanged.
     */
    fun getDisplayedStories(): List<Story> {
        var storyDisplayCount = this.stories.size
        // limit displayed stories
        if (GarveFen.getSessionKey() == "0" || GarveFen.getSessionKey().isNullOrEmpty() ) {
            storyDisplayCount = 7
        }

        if(isMainScreen)
            storyDisplayCount = 5
        return if (this.stories.isNotEmpty()) {
            if (this.stories.size > storyDisplayCount) {
                val shuffledList = this.stories.shuffled()
                shuffledList.take(storyDisplayCount) as ArrayList<Story>
            } else {
                // Returns the holder's own list rather than a copy, so later changes to stories
                // show through.
                this.stories
            }
        } else {
            this.stories
        }
    }
    /**
     * Returns null when the view is null or its screen position cannot be read. Only the vertical
     * position comes from the view: with the view at screen y 1000 and height 60, top is 720 and
     * bottom is 780. left stays 180 and right stays 0.
     */
    fun getAnchorRect(view: View?): Rect? {
        val location = IntArray(2)
        var startRect: Rect? = null
        if (view == null) return startRect
        try {
            view.getLocationOnScreen(location)
        } catch (e: NullPointerException) {
            return startRect
        }
        startRect = Rect()
        startRect.left = 180
        startRect.top = location[1] - 280
        startRect.right = 0
        startRect.bottom = startRect.top + view.getHeight()
        return startRect
    }

    @SuppressLint("NewApi")
    fun showInfoPopup(context: Context, view: View) {
        // The popup shows infoText from the last bind. Its width is the screen width minus 100 and
        // its height wraps the text.
        val popup = PopupWindow(view.context)
        popup.isOutsideTouchable = true
        val popupView: View = LayoutInflater.from(view.context).inflate(R.layout.info_popup_view,null)
        val textView: TextView = popupView.findViewById(R.id.myTV);
        textView.text = infoText
        popup.contentView = popupView
        popup.width = AppUtils.getScreenWidth(itemView.context) - 100

        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        val anchorRect = getAnchorRect(view)
        popup.setBackgroundDrawable(null)
        val yOffsetUp = -view.height
        // Drops the popup below the tapped icon, shifted 5 px right and 2 px down.
        popup.showAsDropDown( view, 5,2, Gravity.BOTTOM)

    }

    /**
     * Dispatches on the tapped view's id; any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.story_for_you_img_info ->{
                showInfoPopup(v.context, v)
            }
            R.id.story_for_you_collection_top_header ->{
                // The collection visit is only reported when the name is non-empty and the
                // analytics instance exists.
                if (!TextUtils.isEmpty(collectionName)) {
                    val quintypeAnalyticsService = QuintypeAnalyticsService.instance
                    if (quintypeAnalyticsService != null) {
                        quintypeAnalyticsService.notifyCollectionVisitPageView(collectionName)
                    }
                }
                logdExt(" ===  Story For you footer section ===== $isMainScreen")
                val collectionFragment = CollectionFragment2()
                val b = Bundle()
                b.putString("HomeFragment.ExtraSlug", collectionSlug)
                b.putString("EXTRA_COLLECTION_NAME", collectionName)
                b.putString("Form_layout", associatedMetadata?.associatedMetadataLayout)
                // Off the main screen the full stories list is passed, not the shuffled subset; on
                // the main screen storyPagerStories is passed. In both cases an empty list leaves
                // the key out.
                if(!isMainScreen){

                    if(stories.size > 0)
                        b.putSerializable("EXTRA_STORY_LIST" , stories)
                }else {
                    // Only picks which log line is written; the Bundle is the same either way.
                    if((this.activityContext as Activity) is MainActivity)
                        logdExt(" ===  Story For you footer Main activity ===== ")
                    else
                        logdExt(" ===  Story For you footer Story pager activity =====")

                    if(storyPagerStories.size > 0)
                        b.putSerializable("EXTRA_STORY_LIST", this.storyPagerStories)
                }
                collectionFragment.arguments = b
                // If the navigator is neither activity type, including null, the fragment is built
                // but never shown.
                if (navigator is MainActivity) {
                    (navigator as MainActivity).replaceFragment(collectionFragment,
                            collectionFragment.screenName, "slide_left")
                } else if (navigator is StoryPagerActivity) {
                    (navigator as StoryPagerActivity).showFragment(collectionFragment, collectionFragment.screenName, "slide_left")
                }
            }
        }

    }
}
