/*
 * Shows a vertically stacked list of stories inside one home-page row and opens the latest-news
 * collection screen when its card is tapped. Each bind call replaces the row's StoriesAdapter, and
 * refreshStory adds stories to the adapter from the most recent bind. The card's click handler
 * captures the collection name, metadata and navigator passed to that bind. It then builds a
 * fragment argument bundle and hands the fragment to the navigator.
 */
package app.readmore

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import analytics.AppUtils
import analytics.HomeNavigator
import app.home.adapters.DividerItemDecoration
import app.home.adapters.StoriesAdapter
import app.ui.fragments.CollectionFragment2

class HomeCoverStoryViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    private val logTag: String = HomeCoverStoryViewHolder::class.java.simpleName
    private val recyclerView: RecyclerView = view.findViewById(R.id.new_home_collection_recycler_view)
    /**
     * Null until the first bind, so refreshStory calls before then change nothing.
     */
    private var adapter: StoriesAdapter? = null
    private val latestNewsLayout: LinearLayout = view.findViewById(R.id.home_latest_news_layout)
    private val latestNewsCard: CardView = view.findViewById(R.id.home_latest_news_card)

    /**
     * Adds the story only when doForceRefresh is false; a forced refresh leaves the adapter's
     * contents as they are.
     */
    fun refreshStory(story: Story, doForceRefresh: Boolean) {
        if (!doForceRefresh) {
            adapter?.addStory(story)
        }
    }

    fun bind(
            collectionItem: CollectionItem?,
            stories: List<Story>?,
            metadata: AssociatedMetadata?,
            aspectName: String?,
            collectionName: String?, listner: View.OnClickListener, fragmentCallbacks: HomeNavigator) {
        logdExt("==== Home Top === " + collectionItem?.name)


        // A new adapter is made on every bind, so stories added through refreshStory last only
        // until the next bind.
        adapter = StoriesAdapter(metadata, stories, listner, aspectName)

        val layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        // The row's list is assumed not to change size from its contents, so item changes skip a
        // full relayout of the RecyclerView.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        val enableDarkMode: Boolean = AppUtils.getBooleanPref(view.context, "enable_dark_mode", false)

        val divider: Drawable? = ContextCompat.getDrawable(view.context, R.drawable.horizontal_divider)
        val dividerItemDecoration = DividerItemDecoration(divider)

        latestNewsCard.setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            // collectionName is sent as the collection slug for the page-view event; a null or
            // empty value sends no event.
            val slug = collectionName
            if (!slug.isNullOrEmpty()) {
                QuintypeAnalyticsService.getInstance()?.notifyCollectionVisitPageView(slug)
            }
            val collectionFragment = CollectionFragment2()
            // The slug and collection name come from string resources, so the screen opened is the
            // same whatever collection this row shows; only the layout comes from the bound
            // metadata.
            bundle.putString("HomeFragment.ExtraSlug", latestNewsLayout.context?.getString(R.string.app_latest_news))
            bundle.putString("EXTRA_COLLECTION_NAME", latestNewsLayout.context?.getString(R.string.latest_news1))
            bundle.putString("Form_layout", metadata?.associatedMetadataLayout)
            collectionFragment.arguments = bundle
            // The transition name "slide_left" and the fragment's screenName go to the navigator,
            // which performs the replacement.
            fragmentCallbacks.replaceFragment(collectionFragment, collectionFragment.screenName, "slide_left")
        })


    }
}
