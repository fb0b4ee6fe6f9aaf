/*
 * Binds one home-feed card that shows a collection's stories in a nested vertical list, with a
 * tappable header and an optional info icon. bind copies the slug, name, stories and secondary
 * stories into the holder's own fields, sets up the nested RecyclerView once, and attaches a fresh
 * adapter fed with the full list and a preview of at most five stories. Clicks reach onClick: the
 * info icon opens a popup showing the stored info text, and the header logs a visit and opens
 * ReadMoreFragment with one of the two story lists. onClick only reads state written by the latest
 * bind, so bind must run first.
 */
package app.readmore

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Size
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
import analytics.OnStoryClickListener

import app.home.ReadMoreFragment
import app.home.adapters.SpacingItemDecoration
import app.home.adapters.TopPremiumStoryAdapter

/**
 * Serves as the click listener for both the header and the info icon, and tells them apart by view
 * id in onClick.
 */
class TopPremiumStoryCollectionViewHolder(private val rootView: View) :
    RecyclerView.ViewHolder(rootView), View.OnClickListener {
    private val recyclerView: RecyclerView
    private val readMoreIcon: ImageView
    private val infoIcon: ImageView
    private val titleView: TextView
    private val headerView: View
    /**
     * Null until the first bind, so it also marks whether the nested list has been set up yet.
     */
    private var adapter: TopPremiumStoryAdapter? = null
    private var collectionName = ""
    private var slug = ""
    private var fragmentCallbacks: HomeNavigator? = null
    /**
     * The same list instance is reused across binds and is handed to the adapter and, on header
     * click, to the fragment bundle.
     */
    private var stories: ArrayList<Story> = ArrayList()
    /**
     * Only overwritten when info_text is non-empty; otherwise the old text stays, but the icon is
     * hidden, so it cannot be shown.
     */
    private var infoText = "";
    /**
     * Picks which list the header click passes to ReadMoreFragment: secondaryStories when true,
     * stories when false.
     */
    private var useSecondaryStories: Boolean = false
    private var context: Context? = null
    private val TAG = TopPremiumStoryCollectionViewHolder::class.java.simpleName;
    private var secondaryStories: ArrayList<Story> = ArrayList()

    init {
        recyclerView =
            rootView.findViewById(R.id.top_premium_story_collection_recycler_view)
        readMoreIcon =
            rootView.findViewById(R.id.top_premium_story_collection_header_read_more_iv)
        infoIcon = rootView.findViewById(R.id.top_premium_story_collection_info)
        titleView = rootView.findViewById(R.id.top_premium_story_collection_header_title_tv)
        headerView = rootView.findViewById(R.id.top_premium_story_header)
    }

    /**
     * SLUG, COLLECTION_NAME and secondaryStories are dereferenced with !!, so a null in any of
     * them throws.
     */
    fun bind(
        collectionItem: CollectionItem?,
        storyList: List<Story>?,
        metadata: AssociatedMetadata?,
        SLUG: String?,
        COLLECTION_NAME: String?,
        listner: View.OnClickListener,
        fragmentCallbacks: HomeNavigator,
        useSecondaryStoryList: Boolean,
        react_card_style: String?,
        onStoryClickListener: OnStoryClickListener?, info_text: String?, secondaryStories: List<Story>?, context: Context?
    ) {
        infoIcon.setOnClickListener(this)
        headerView.setOnClickListener(this)
        titleView.text = COLLECTION_NAME
        // collectionName holds the collection name, not SLUG, and throws if COLLECTION_NAME is
        // null.
        collectionName = COLLECTION_NAME!!
        this.fragmentCallbacks = fragmentCallbacks
        slug = SLUG!!
        stories.clear()
        useSecondaryStories = useSecondaryStoryList;
        // A null or "" info_text hides the icon with GONE, which also removes the space it takes
        // in the layout.
        if (!info_text.isNullOrEmpty()) {
            infoText = info_text;
            infoIcon.visibility = View.VISIBLE
        } else {
            infoIcon.visibility = View.GONE
        }
        this.context = context;
        // The decoration and layout manager are attached only on the first bind, so rebinding a
        // recycled holder does not stack another SpacingItemDecoration.
        if (adapter == null) {
            val topPremiumViewDecorator = SpacingItemDecoration()
            recyclerView.addItemDecoration(topPremiumViewDecorator)
            val mLayoutManager = LinearLayoutManager(
                rootView.context, RecyclerView.VERTICAL, false
            )
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = mLayoutManager
        }
        // The adapter is built on every bind, with this collection's settings and listeners, and
        // before storyList is added, so it starts with empty lists; the updateStories call below
        // supplies the bound data.
        adapter = TopPremiumStoryAdapter(
            metadata, stories, previewStories, listner, SLUG,
            useSecondaryStoryList, react_card_style, onStoryClickListener
        )
        recyclerView.adapter = adapter
        if (storyList != null) {
            stories.addAll(storyList)
        }
        // Copies the caller's list into this holder's own list rather than keeping a reference to
        // it.
        this.secondaryStories.clear()
        this.secondaryStories.addAll(secondaryStories!!);
        // By now stories is filled, so previewStories is computed again: 8 stories give a 5-item
        // preview, 3 stories give all 3.
        adapter?.updateStories(stories, previewStories)
        ContextCompat.getDrawable(
            rootView.context,
            R.drawable.horizontal_divider
        )
    }

    // The preview shows at most the first five stories.
    val previewStories: List<Story>
        get() {
            // For five or fewer stories the getter returns the stories list itself, not a copy.
            if (stories.size > 0) {
                if (stories.size > 5) {
                    return stories.take(
                        5
                    ) as ArrayList<Story>
                }
            }
            return stories
        }

    /**
     * Returns null for a null view or when reading its screen location throws. For a view at
     * screen y 600 that is 40 px tall, top is 320 and bottom is 360; left is always 180 and right
     * is always 0.
     */
    fun getAnchorRect(v: View?): Rect? {
        val location = IntArray(2)
        if (v == null) {
            return null
        }
        try {
            v.getLocationOnScreen(location)
        } catch (e: NullPointerException) {
            return null
        }
        val anchorRect = Rect()
        anchorRect.left = 180;
        anchorRect.top = location[1] - 280
        anchorRect.right = 0
        anchorRect.bottom = anchorRect.top + v.height
        return anchorRect
    }

    fun showInfoPopup(context: Context, view: View) {
        var width: Int
        var height: Int
        val myTVpopupWindow = PopupWindow(view.context)
        myTVpopupWindow.isOutsideTouchable = true
        myTVpopupWindow.contentView = LayoutInflater.from(view.context)
            .inflate(R.layout.info_popup_view, null)
        val tv = myTVpopupWindow.contentView
            .findViewById<TextView>(R.id.myTV)
        tv.text = infoText
        // The width leaves 100 px of the screen free, so a 1080 px screen gives a 980 px popup.
        width = AppUtils.screenWidth(itemView.context) - 100
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val anchorRect: Rect? = getAnchorRect(view)
        myTVpopupWindow.width = width
        myTVpopupWindow.height = height
        myTVpopupWindow.setBackgroundDrawable(null)

        val position = IntArray(2)
        view.getLocationOnScreen(position)
        val w = myTVpopupWindow.contentView.measuredWidth
        val h = myTVpopupWindow.contentView.measuredHeight
        val p = Size(w, h)
        val displaymetrics = view.resources?.displayMetrics
        val anchorHeight = view.height
        // Shown below the info icon, slightly offset
        myTVpopupWindow.showAsDropDown(view, 5, 2, Gravity.BOTTOM);
    }

    /**
     * Ids other than the info icon and the header are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.top_premium_story_collection_info -> {
                showInfoPopup(v!!.context, v)
            }
            R.id.top_premium_story_header -> {
                // The visit is only reported when a collection name is set, and nothing is sent if
                // the analytics instance is null.
                if (!TextUtils.isEmpty(collectionName)) {
                    val instance = QuintypeAnalyticsService.getInstance()
                    instance?.notifyCollectionVisitPageView(collectionName)
                }
                val readMoreFragment = ReadMoreFragment()
                val bundle = Bundle()
                bundle.putString("HomeFragment.ExtraSlug", slug)
                // The fragment's title comes from a fixed string resource, not from
                // collectionName.
                bundle.putString(
                    "EXTRA_COLLECTION_NAME",
                    rootView.context?.getString(R.string.top_premium_story)
                )
                // An empty chosen list adds no EXTRA_STORY_LIST entry, so the fragment gets only
                // the slug and title.
                if (!useSecondaryStories) {
                    if (stories.size > 0) {
                        bundle.putSerializable("EXTRA_STORY_LIST", stories)
                    }
                } else {
                    if (secondaryStories.size > 0) {
                        bundle.putSerializable(
                            "EXTRA_STORY_LIST",
                            secondaryStories
                        )
                    }
                }
                readMoreFragment.arguments = bundle
                // If the holder was never bound, fragmentCallbacks is null and the header click
                // opens nothing.
                fragmentCallbacks?.replaceFragment(
                    readMoreFragment, readMoreFragment.screenName, "slide_left"
                )
            }
        }
    }
}
