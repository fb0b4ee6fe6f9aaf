/*
 * Loads a collection slug page by page through CollectionLoader and turns each returned
 * CollectionDetail into rows of the list from getCollectionInnerList, which CollectionAdapter2
 * shows. reload requests page 0, and the scroll listener requests the later pages. notifyChange
 * appends rows, and notifyComplete ends the progress display and shows the empty message when
 * nothing arrived. Picking a sub-menu entry swaps the slug and reloads, rebuilding the sub-menu
 * row on top. Collections with a discover layout also start an access check whose answer goes to
 * the adapter.
 */
package app.ui.fragments

import analytics.RecyclerScrollListener
import analytics.createVerticalLayoutManager
import analytics.isNetworkAvailable
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.CollectionAdapter2
import app.adapters.SubMenuAdapter
import app.collection.CollectionDetail
import app.collection.CollectionLoader
import app.collection.ui.VipAudioViewHolder
import app.state.RequestParams
import app.viewmodels.AccountViewModel
import app.handlers.ClickHandler
import app.ui.viewholder.WebContentViewHolder
import androidx.lifecycle.ViewModelProvider
import com.garvefen.R
import com.garvefen.oxygen.models.CollectionInnerListModel
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.garvefen.oxygen.models.story.Story
import fragments.HomeFragment
import com.garvefen.vikatan.subscribe.SubscriptionHomeActivity
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView

/**
 * A discover page built from one collection: the collection named by the
 * "HomeFragment.ExtraSlug" argument is loaded page by page, and each of its collections is laid
 * out by its layout (the home layouts, then the discover ones). The toolbar shows the "EXTRA_COLLECTION_NAME" argument. It is the
 * page that the home screen's tabs hold (AppUtils.createHomeFragment).
 */
open class CollectionFragment3 : HomeFragment(),
    CollectionAdapter2.ActionListener,
    CollectionLoader.CollectionListener,
    SubMenuAdapter.SubMenuListener,
    ClickHandler.CollectionObserver,
    WebContentViewHolder.OnUrlClickListener,
    VipAudioViewHolder.PaymentClickListener {

    /**
     * Created in onCreate and disposed in onDestroy, so it outlives recreated views.
     */
    private var collectionLoader: CollectionLoader? = null
    /**
     * Set in onCreate from the argument, or from home_collection_slug when the argument is missing
     * or empty. onItemSelected replaces it.
     */
    private var slug = ""
    /**
     * Read by loadPage on every request, not only the first one, to choose between loadCollection2
     * and loadCollection.
     */
    private var videoCollection = false
    private var submenuItems: ArrayList<MenuItemModel>? = null
    /**
     * The position of the chosen sub-menu entry. While it is null, no entry is marked "Y".
     */
    private var selectedIndex: Int? = null
    /**
     * Number of items requested per page, passed unchanged to both loader calls.
     */
    private val pageSize = 10

    private var recyclerView: RecyclerView? = null
    private var progressBar: AVLoadingIndicatorView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null
    private var endProgressBar: EndLessScrollProgressBar? = null
    private var adapter: CollectionAdapter2? = null

    /**
     * onEndReached shows the footer spinner and requests the page it is given. notifyChange adds
     * the rows, and notifyComplete hides the spinner and calls onLoadFinished.
     */
    private val scrollListener = object : RecyclerScrollListener() {
        override fun onEndReached(page: Int) {
            endProgressBar?.showProgressBar()
            loadPage(page)
        }
    }

    /**
     * Video collections are loaded with the items of their nested collections.
     */
    fun setVideoCollection(isVideoCollection: Boolean) {
        // Set this before the view loads its first page, since the flag decides the loader call.
        videoCollection = isVideoCollection
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        collectionLoader = CollectionLoader()
        // takeIf turns an empty argument into null, so it falls back to the home slug like a
        // missing one.
        slug = arguments?.getString("HomeFragment.ExtraSlug")?.takeIf { it.isNotEmpty() }
            ?: getString(R.string.home_collection_slug)
        // A missing argument leaves null, and no sub-menu row is built. A value that is not an
        // ArrayList fails the cast.
        @Suppress("UNCHECKED_CAST")
        submenuItems = arguments?.getSerializable("submenu_list") as ArrayList<MenuItemModel>?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.collection_fragment_layout, container, false)
        recyclerView = view.findViewById(R.id.collection_fragment_recycler_view)
        progressBar = view.findViewById(R.id.collection_fragment_progress_bar)
        swipeRefreshLayout = view.findViewById(R.id.collection_fragment_swipeContainer)
        retryContainer = view.findViewById(R.id.retry_container)
        errorMessage = view.findViewById(R.id.error_message)
        retryButton = view.findViewById(R.id.retry_button)
        endProgressBar = view.findViewById(R.id.collection_fragment_pb_end_progress)
        recyclerView?.let { it.layoutManager = it.createVerticalLayoutManager() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the list view, nothing is wired and no load starts.
        val list = recyclerView ?: return
        // The adapter is kept in the field across onDestroyView and reused when the view is
        // recreated. Its rows are then shown again without a reload.
        val collectionAdapter = adapter ?: CollectionAdapter2(
            getCollectionInnerList(), callback, this, this, context, this, this, this, childFragmentManager
        ).also { adapter = it }
        list.adapter = collectionAdapter
        list.addOnScrollListener(scrollListener)
        swipeRefreshLayout?.setOnRefreshListener { reload() }
        retryButton?.setOnClickListener { reload() }
        // An empty list means nothing has been loaded yet. Otherwise the rows kept from before are
        // handed back to the adapter.
        if (getCollectionInnerList().isEmpty()) {
            reload()
        } else {
            collectionAdapter.updateCollectionList(getCollectionInnerList())
        }
    }

    /**
     * A collection's own page (an audio series among them) asks, as the player does with the "999"
     * prefix, whether the signed-in reader may play the collection; its audio rows play or offer
     * the purchase by the answer.
     */
    private fun checkCollectionAccess(collectionId: String?) {
        // Skipped for signed-out readers and for collections without an id.
        if (collectionId == null || !GarveFen.getInstance().isLoggedIn) return
        val account = ViewModelProvider(this).get(AccountViewModel::class.java)
        // Runs on the io scheduler and delivers on the main thread. A null granted flag counts as
        // not subscribed. An error is only logged, and the adapter keeps its current state.
        disposables.add(
            account.checkCollectionAccess(RequestParams.userDetail.vuid, "999$collectionId", requireContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ adapter?.setSubscribed(it.getGranted() == true) }, { "collection access: $it".logdExt() })
        )
    }

    override fun onDestroy() {
        // The loader belongs to the fragment, not the view, so it is disposed here and not in
        // onDestroyView.
        collectionLoader?.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Detached before the reference is dropped, so the old view's list can no longer trigger
        // loadPage.
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = null
        super.onDestroyView()
    }

    /**
     * The toolbar title. It is null when the argument is absent.
     */
    override fun getTitle2(): String? = arguments?.getString("EXTRA_COLLECTION_NAME")

    private fun reload() {
        // When offline, the pull-to-refresh spinner stops and the error screen replaces the list.
        // The rows already loaded are left as they are.
        if (!requireContext().isNetworkAvailable()) {
            swipeRefreshLayout?.isRefreshing = false
            showError(getText(R.string.no_internet))
            return
        }
        retryContainer?.visibility = View.GONE
        swipeRefreshLayout?.visibility = View.VISIBLE
        // Avoids a second spinner when the pull-to-refresh one is already running.
        if (swipeRefreshLayout?.isRefreshing != true) progressBar?.show()
        // Reset before page 0 is requested, so later end-of-list requests follow the new load.
        scrollListener.reset()
        loadPage(0)
    }

    private fun loadPage(page: Int) {
        // Page 0 clears the rows and puts the sub-menu row first. The adapter is told at once, so
        // the old rows disappear before the response arrives.
        if (page == 0) {
            getCollectionInnerList().clear()
            addSubmenuRow()
            adapter?.updateCollectionList(getCollectionInnerList())
        }
        // The loader is set in onCreate. Without it, nothing is requested.
        val loader = collectionLoader ?: return
        if (videoCollection) {
            // The same slug, page, size and fields go to either call; only the loading method
            // differs.
            loader.loadCollection2(slug, page, pageSize, STORY_FIELDS, this)
        } else {
            loader.loadCollection(slug, page, pageSize, STORY_FIELDS, this)
        }
    }

    /**
     * Each collection is laid out by its home, VIP or discover layout; a single story becomes one
     * story row.
     */
    override fun notifyChange(data: ArrayList<CollectionDetail>) {
        // Responses arriving after the fragment was removed are dropped.
        if (!isAdded) return
        // index is each detail's position in this response, passed to the layout builders.
        for ((index, detail) in data.withIndex()) {
            val items = detail.items
            val metadata = detail.metadata
            val story = detail.story
            // Rows need both items and metadata. A detail with neither items nor a story adds
            // nothing.
            if (!items.isNullOrEmpty() && metadata != null) {
                val layout = detail.associatedMetadata?.associatedMetadataLayout
                // Any layout name starting with this prefix takes the discover path.
                if (layout != null && layout.startsWith("collection-discover")) {
                    // A collection's own page (an audio series, a discover grid) has its discover layout.
                    prepareDiscoverLayout(getCollectionInnerList(), items, detail.associatedMetadata!!, detail.title, detail.slug ?: slug, layout, metadata)
                    // Uses the first item's collection id. An item without one gives null, and
                    // checkCollectionAccess then returns without asking.
                    checkCollectionAccess(items.first().collectionResponse?.id?.toString())
                    continue
                }
                // The home layout engine first; a discover layout it leaves empty goes to the VIP one.
                val rows = prepareLayoutEngine(items, detail.associatedMetadata, detail.title, detail.slug ?: slug, metadata, index)
                // The home engine's rows are used when it gives any. Only an empty result falls
                // back to the VIP layout.
                getCollectionInnerList().addAll(
                    if (rows.isEmpty()) prepareVipLayout(items, detail.associatedMetadata, detail.title, detail.slug ?: slug, metadata, index) else rows
                )
            } else if (story != null) {
                // A detail with a story but no items becomes one row of type 1038 under the page's
                // slug, not the detail's.
                addStoryItemWithSlug(getCollectionInnerList(), STORY_ROW_TYPE, story, detail.associatedMetadata, detail.title, slug)
            }
        }
        // The adapter is refreshed once, after every detail of the response is added.
        adapter?.updateCollectionList(getCollectionInnerList())
    }

    override fun notifyComplete() {
        if (!isAdded) return
        progressBar?.hide()
        endProgressBar?.hideProgressBar()
        swipeRefreshLayout?.isRefreshing = false
        scrollListener.onLoadFinished()
        // An empty list after a complete load means nothing was found. When a sub-menu row is
        // present the list is not empty, so the message is not shown.
        if (getCollectionInnerList().isEmpty()) {
            showError(getText(R.string.no_stories_found))
        }
    }

    /**
     * Hides both spinners and the list and shows the retry container with the message. Its button
     * calls reload.
     */
    private fun showError(text: CharSequence) {
        progressBar?.hide()
        endProgressBar?.hideProgressBar()
        swipeRefreshLayout?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = text
    }

    override fun onBeforeAction() {}

    /**
     * Sub-menu taps arrive through onItemSelected instead.
     */
    override fun onSubMenuSelected(slug: String, position: Int, collectionName: String) {}

    override fun onPositionChanged(position: Int) {}

    /**
     * A sub-menu entry loads its sub-section on this page, under the row that marks it.
     */
    override fun onItemSelected(slug: String, collectionName: String, position: Int) {
        // Later pages and reloads now fetch the sub-section's slug.
        this.slug = slug
        // Also decides which entry addSubmenuRow marks as chosen.
        selectedIndex = position
        reload()
    }

    /**
     * The section's sub-menus ("submenu_list") as the row (1034) on top of the page; the chosen
     * entry's summary is "Y", the others' "N".
     */
    private fun addSubmenuRow() {
        // With no sub-menu entries, no row is added.
        val items = submenuItems?.takeIf { it.isNotEmpty() } ?: return
        // Each entry becomes a Story carrying its title and slug. For example, with entries A, B
        // and C and selectedIndex 1, the summaries are N, Y and N, and each story's comments field
        // holds "1".
        val stories = items.mapIndexed { index, item ->
            Story().apply {
                headline = item.title
                slug = item.slug
                summary = if (index == selectedIndex) "Y" else "N"
                comments = selectedIndex?.toString()
            }
        }
        // Row type 1034, built as a video collection that is not trending.
        getCollectionInnerList().add(
            CollectionInnerListModel.CollectionInnerListBuilder()
                .setOuterViewHolderType(1034)
                .isTrendingCollection(false)
                .setStoryList(ArrayList(stories))
                .isVideoCollection(true)
                .buildCollectionInnerListModel()
        )
    }

    override fun onSectionChanged(section: String, position: Int) {}

    override fun onUrlClick(url: String) {
        // When no installed app handles the URI, startActivity throws ActivityNotFoundException.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens the subscription screen, which returns to [url] after a purchase.
     */
    override fun onPaymentClick(
        collectionId: String,
        story: Story?,
        isAuthReq: Boolean,
        originalPrice: String?,
        discountedPrice: String?,
        url: String
    ) {
        // Only url is forwarded, under the "navigationurl" extra.
        startActivity(
            Intent(requireContext(), SubscriptionHomeActivity::class.java).putExtra("navigationurl", url)
        )
    }

    private companion object {
        const val STORY_ROW_TYPE = 1038
        /**
         * The comma-separated story fields requested on every page, passed unchanged to both
         * loader calls.
         */
        const val STORY_FIELDS =
            "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,story-template,metadata,read-time,cards"
    }
}
