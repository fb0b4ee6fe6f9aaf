/*
 * Shows a followed topic as a list row: a header with the topic name and a vertical list of that
 * topic's stories, up to three of them. bind stores the slug, name, metadata and navigator,
 * refills one story list that the holder owns, and passes a preview to the adapter. onClick then
 * uses those stored fields to open either the collection screen or the preferences screen through
 * the navigator. bind must run before any click, because the navigator stays null until then and
 * navigation does nothing.
 */
package app.readmore

import analytics.HomeNavigator
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.adapters.DividerItemDecoration
import app.home.adapters.UserPreferenceStoryAdapter
import app.ui.fragments.CollectionFragment2
import app.ui.fragments.MyNewsFilterFragment
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

/**
 * Acts as its own click listener for the sub-header and the following container, and onClick tells
 * them apart by view id.
 */
class UserPreferenceTopicViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    private var rootView: View = view
    private val logTag: String = UserPreferenceTopicViewHolder::class.java.simpleName

    private var metadata: AssociatedMetadata? = null
    private var collectionName: String? = ""
    private var collectionSlug: String? = ""
    private val collectionRecycler: RecyclerView
    private var adapter: UserPreferenceStoryAdapter? = null
    /**
     * The same list instance is handed to the adapter when it is created, then cleared and
     * refilled on every bind.
     */
    private var stories: ArrayList<Story> = ArrayList()
    private val headerTitle: TextView

    private val tempView: TextView
    private val followingText: TextView
    private val followingContainer: LinearLayout
    private var fragmentCallbacks: HomeNavigator? = null

    private val readMoreIcon: ImageView
    private val subHeader: View

    init {
        collectionRecycler = rootView.findViewById<View>(R.id.prefernce_topic_collection_recycler_view) as RecyclerView
        headerTitle = rootView.findViewById<View>(R.id.user_preferred_sub_collection_header_title_tv) as TextView
        tempView = rootView.findViewById<View>(R.id.temp_view) as TextView
        followingText = rootView.findViewById<View>(R.id.tv_following) as TextView
        followingContainer = rootView.findViewById<View>(R.id.user_preferred_topic_following_container) as LinearLayout
        readMoreIcon = rootView.findViewById<View>(R.id.user_preferred_sub_collection_header_read_more_iv) as ImageView
        subHeader = rootView.findViewById<View>(R.id.user_preferred_topic_sub_header)
    }

    /**
     * Opens the preferences screen with the filter hidden and flagged as reached from the home
     * page, sliding in from the left.
     */
    private fun openPreferences(context: Context, navigator: HomeNavigator?) {
        val fragment = MyNewsFilterFragment()
        val b = Bundle()
        b.putBoolean("IS_SHOW_FILTER", false)
        b.putBoolean("home_page_preference", true)
        fragment.setArguments(b)
        navigator?.replaceFragment(fragment, fragment.getScreenName(), "slide_left")
    }

    /**
     * collectionName, collectionSlug, followTopic and stories must not be null, or the !!
     * operators throw a NullPointerException.
     */
    fun bind(stories: List<Story>?, metadata: AssociatedMetadata?, collectionSlug: String?, collectionName: String?, listener: View.OnClickListener, fragmentCallbacks: HomeNavigator, followTopic: String?, showTempViewAtEnd: Boolean) {
        this.collectionName = collectionName!!
        this.collectionSlug = collectionSlug!!
        this.metadata = metadata

        this.fragmentCallbacks = fragmentCallbacks
        // This overwrites the collection name set above, so analytics and the collection screen
        // get the topic text instead.
        this.collectionName = followTopic!!
        headerTitle.text = followTopic

        followingContainer?.setOnClickListener(this)
        subHeader.setOnClickListener(this)
        this.stories?.clear()

        // The adapter and layout manager are set up only on the first bind; later binds reuse them
        // and only push new data.
        if (adapter == null) {
            adapter = UserPreferenceStoryAdapter(metadata, this.stories, getPreviewStories(), listener, collectionSlug)
            val layoutManager = LinearLayoutManager(this.rootView.context, LinearLayoutManager.VERTICAL, false)

            collectionRecycler.setHasFixedSize(true)
            collectionRecycler.layoutManager = layoutManager
            collectionRecycler.adapter = adapter
        }
        this.stories.addAll(stories!!)
        // The preview is recomputed after the refill, so the adapter gets the current first three
        // stories.
        adapter?.updateStories(this.stories,getPreviewStories());
        val dividerDrawable = ContextCompat.getDrawable(this.rootView.context, R.drawable.horizontal_divider)
        val dividerItemDecoration = DividerItemDecoration(divider = dividerDrawable)
        // GONE rather than INVISIBLE, so the spacer takes no room when it is hidden.
        if (showTempViewAtEnd) tempView.visibility = View.VISIBLE else tempView.visibility = View.GONE
    }

    /**
     * With five stories this returns the first three. With three or fewer it returns the holder's
     * own list, not a copy.
     */
    fun getPreviewStories(): List<Story> {
        if (stories?.size!! > 0 && stories?.size!! > 3) return stories?.take(3) as ArrayList<Story>
        return this.stories
    }

    override fun onClick(v: View?) {
        val id = v?.id;
        when (id) {
            R.id.user_preferred_topic_sub_header -> {
                // The analytics page view is sent only when there is a non-empty name. Navigation
                // happens either way.
                if (!TextUtils.isEmpty(collectionName))
                    QuintypeAnalyticsService.getInstance()?.notifyCollectionVisitPageView(collectionName!!)
                val fragment = CollectionFragment2()
                val b = Bundle()
                b.putString("HomeFragment.ExtraSlug", collectionSlug)
                b.putString("EXTRA_COLLECTION_NAME", collectionName)
                // The layout is null when there is no metadata.
                b.putString("Form_layout", metadata?.getAssociatedMetadataLayout() )
                fragment.arguments = b
                fragmentCallbacks?.replaceFragment(fragment, fragment.getScreenName(), "slide_left")
            }
            R.id.user_preferred_topic_following_container -> {
                v?.context?.let { openPreferences(it, fragmentCallbacks) }
            }
        }
    }
}
