/*
 * Shows a "top five" block for a collection: a header, an optional info icon, and an inner
 * vertical list of stories. `bind` stores the collection name, slug and info text, then refills
 * the shared `stories` list and pushes it, with its first five entries, to an adapter created on
 * the first bind only. The holder handles its own clicks. The info icon opens a popup with the
 * stored info text. The header records a collection visit and navigates to a read-more screen that
 * receives the full story list.
 */
package app.readmore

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
import analytics.AppUtils
import analytics.HomeNavigator
import app.home.ReadMoreFragment
import app.home.adapters.DividerItemDecoration
import app.home.adapters.TopFiveStoryAdapter

class TopFiveStoryCollectionViewHolder(private val rootView: View) :
    RecyclerView.ViewHolder(rootView), View.OnClickListener {
    private val logTag = TopFiveStoryCollectionViewHolder::class.java.simpleName
    private val recyclerView: RecyclerView
    private val readMoreIcon: ImageView
    private val headerView: View
    private val headerTitleView: TextView
    private val infoIcon: ImageView
    private var adapter: TopFiveStoryAdapter? = null
    private var homeNavigator: HomeNavigator? = null
    private var collectionId: String = ""
    private var slug: String = ""
    /**
     * This one list instance is never replaced. `bind` clears it and refills it, and it is handed
     * both to the adapter and to the navigation bundle.
     */
    private val stories = ArrayList<Story>()
    private var infoText: String = ""

    /**
     * Caps the list at five. For 8 stories it returns a new list of the first 5, and for 3 it
     * returns `stories` itself.
     */
    fun getTopStories(): List<Story> {
        return if (stories.size > 5) {
            stories.take(5)
        } else {
            stories
        }
    }

    fun bind(
        item: CollectionItem?,
        storyList: List<Story>?,
        metaData: AssociatedMetadata?,
        slug: String?,
        collectionName: String?,
        listner: View.OnClickListener,
        fragmentCallbacks: HomeNavigator,
        information: String?
    ) {
        infoIcon.setOnClickListener(this)
        headerView.setOnClickListener(this)
        headerTitleView.text = collectionName
        // `bind` requires non-null `collectionName` and `slug`. The collection name, not `item`,
        // becomes `collectionId` for the visit analytics.
        this.collectionId = collectionName!!
        this.homeNavigator = fragmentCallbacks
        this.slug = slug!!
        // The list is cleared before the adapter is created, so on the first bind the adapter is
        // built from empty lists and gets real data only through `updateStories` below.
        stories.clear()
        if (!TextUtils.isEmpty(information)) {
            infoText = information!!
            infoIcon.visibility = View.VISIBLE
        } else {
            infoIcon.visibility = View.GONE
        }
        // The adapter, layout manager and fixed-size setting are set up once per holder. Later
        // binds only reuse them through `updateStories`.
        if (adapter == null) {
            adapter = TopFiveStoryAdapter(
                metaData,
                stories,
                getTopStories(),
                listner,
                slug
            )
            val layoutManager =
                LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
        }
        ContextCompat.getDrawable(rootView.context, R.drawable.horizontal_divider)
        if (null != storyList) {
            stories.addAll(storyList)
        }
        // This receives the full list and its first five. For 7 stories, the second argument holds
        // 5.
        adapter?.updateStories(stories, getTopStories())
        DividerItemDecoration(null)
    }


    init {
        recyclerView = rootView.findViewById(R.id.top_five_story_collection_recycler_view)
        readMoreIcon = rootView.findViewById(R.id.story_for_you_collection_header_read_more_iv)
        headerView = rootView.findViewById(R.id.top_five_story_collection_top_header)
        headerTitleView = rootView.findViewById(R.id.story_for_you_collection_header_title_tv)
        infoIcon = rootView.findViewById(R.id.story_for_you_img_info)
    }

    /**
     * Returns null if the anchor is null or its screen position cannot be read. Otherwise left is
     * fixed at 180 and right at 0, and only the vertical span follows the anchor. For example, a
     * screen y of 1000 and a height of 40 give top 720 and bottom 760.
     */
    fun computeAnchorRect(anchor: View?): Rect? {
        if (null == anchor) return null
        val loc = IntArray(2)
        try {
            anchor.getLocationOnScreen(loc)
        } catch (e: NullPointerException) {
            return null
        }
        val anchorRect = Rect()
        anchorRect.left = 180
        anchorRect.top = loc[1] - 280
        anchorRect.right = 0
        anchorRect.bottom = anchorRect.top + anchor.height
        return anchorRect
    }

    /**
     * The popup is 100 px narrower than the screen and is dismissed by outside touches. It shows
     * the text saved by the last `bind`, anchored below the tapped view, offset 5 px right and 2
     * px down.
     */
    fun showInfoPopup(context: Context, view: View) {
        val windowWidth = AppUtils.screenWidth(itemView.context)
        val popupWindow = PopupWindow(view.context)
        popupWindow.isOutsideTouchable = true
        val popupView =
            LayoutInflater.from(view.context).inflate(R.layout.info_popup_view, null)
        popupWindow.contentView = popupView
        val myTV = popupWindow.contentView.findViewById<TextView>(R.id.myTV)
        myTV.text = infoText
        popupWindow.width = windowWidth - 100
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        computeAnchorRect(view)
        popupWindow.setBackgroundDrawable(null)
        view.height
        popupWindow.showAsDropDown(view, 5, 2, Gravity.BOTTOM)
    }

    override fun onClick(view: View?) {
        if (view != null && view.id == R.id.story_for_you_img_info) {
            val context: Context = view.context
            showInfoPopup(context, view)
        } else {
            // The visit is reported only when a collection name was bound. Navigation happens even
            // when it was not.
            if (view?.id == R.id.top_five_story_collection_top_header) {
                if (!TextUtils.isEmpty(collectionId)) {
                    val quintypeAnalyticsService = QuintypeAnalyticsService.getInstance()
                    if (quintypeAnalyticsService != null) {
                        quintypeAnalyticsService
                            .notifyCollectionVisitPageView(collectionId)
                    }
                }
                val fragment: ReadMoreFragment = ReadMoreFragment()
                val args = Bundle()
                args.putString("HomeFragment.ExtraSlug", slug)
                val collectionName: String? = rootView.context?.getString(R.string.top_five_story)
                args.putString("EXTRA_COLLECTION_NAME", collectionName)
                // The bundle carries every bound story, not just the five shown, and omits the
                // list entirely when it is empty.
                if (stories.size > 0) {
                    args.putSerializable("EXTRA_STORY_LIST", stories)
                }
                fragment.setArguments(args)
                homeNavigator?.replaceFragment(
                    fragment,
                    fragment.screenName,
                    "slide_left"
                )
            }
        }
    }
}
