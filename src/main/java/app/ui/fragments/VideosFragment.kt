/*
 * Shows a paged video collection in a RecyclerView, topped by a submenu row of sub-collections
 * that is built from the first load's results. onActivityCreated picks the slug, calls loadPage(0)
 * and attaches the adapter. The CollectionLoader then calls notifyChange for each batch and
 * notifyComplete at the end, and reaching the list's end calls loadPage for the next page.
 * getCollectionInnerList() is the shared row list that every step edits before pushing it to the
 * adapter. Single stories are held in pendingStories and added as one horizontal row shortly after
 * completion, while refresh, retry and section selection reset the flags that steer loading.
 */
package app.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.adapters.CollectionAdapter2
import app.adapters.SubMenuAdapter
import app.collection.CollectionDetail
import app.collection.CollectionLoader
import app.state.UiDispatcher
import app.ui.viewholder.WebContentViewHolder.OnUrlClickListener
import app.collection.ui.VipAudioViewHolder.PaymentClickListener

import analytics.AppUtils
import analytics.RecyclerScrollListener
import analytics.TrackingSource
import analytics.createVerticalLayoutManager
import analytics.isMainThread
import analytics.isNetworkAvailable
import analytics.trackEvent

import app.handlers.ClickHandler
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.CollectionInnerListModel
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView

/**
 * Receives the loader callbacks (notifyChange, notifyComplete) and the submenu selection, and is
 * passed to CollectionAdapter2 several times as its click and action listener.
 */
class VideosFragment : CollectionLayoutFragment(), CollectionAdapter2.ActionListener, CollectionLoader.CollectionListener, SubMenuAdapter.SubMenuListener, ClickHandler.CollectionObserver, OnUrlClickListener, PaymentClickListener {

    private var collectionLoader: CollectionLoader? = null
    /**
     * Starts as "videos", is replaced in onActivityCreated from the arguments or a string
     * resource, is set by onItemSelected, and goes back to "videos" on refresh or retry.
     */
    private var slug: String = "videos"
    /**
     * Comes from the "submenu_list" argument, or is filled by notifyChange with one entry per
     * non-empty collection until submenuAdded is set.
     */
    private var submenuItems: ArrayList<MenuItemModel>? = null
    /**
     * Once true, notifyChange stops adding menu entries and notifyComplete stops inserting the
     * submenu row; refresh and retry set it back to false.
     */
    private var submenuAdded = false
    /**
     * True after a submenu section is picked. loadPage then skips clearing on page 0 and loads
     * nothing for later pages, so a section shows only its first page.
     */
    private var sectionSelected = false
    private val pageSize = 10
    /**
     * Single stories that arrive when the list does not hold exactly one row; notifyComplete turns
     * them into one horizontal row and then empties this list.
     */
    private val pendingStories = ArrayList<Story>()
    private var collectionName = ""
    /**
     * Position of the highlighted submenu entry. Null means no entry is marked as selected.
     */
    private var selectedIndex: Int? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: AVLoadingIndicatorView

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null
    private var endProgressBar: EndLessScrollProgressBar? = null
    private var adapter: CollectionAdapter2? = null

    /**
     * Created once per fragment and reattached whenever the view is rebuilt; reset() is called on
     * refresh, retry and section change so paging starts again from the first page.
     */
    private val scrollListener = object : RecyclerScrollListener() {
        // page is the number of the next page to load; the end spinner shows
        // until notifyComplete or the section-selected branch hides it.
        override fun onEndReached(page: Int) {
            getEndProgressBar()?.showProgressBar()
            loadPage(page)
        }

        override fun onScrolled(dx: Int, dy: Int) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance and disposed in onDestroy.
        collectionLoader = CollectionLoader()
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.collection_fragment_layout, container, false)
        recyclerView = view.findViewById(R.id.collection_fragment_recycler_view)
        progressBar = view.findViewById(R.id.collection_fragment_progress_bar)
        swipeRefreshLayout = view.findViewById(R.id.collection_fragment_swipeContainer)
        retryContainer= view.findViewById(R.id.retry_container)
        errorMessage= view.findViewById(R.id.error_message)
        retryButton= view.findViewById(R.id.retry_button)
        endProgressBar = view.findViewById(R.id.collection_fragment_pb_end_progress)
        recyclerView.layoutManager = recyclerView.createVerticalLayoutManager()
        // The adapter is only non-null when the view is being rebuilt after onActivityCreated
        // already ran. An empty list then shows the "oops" error instead of attaching the adapter.
        if (adapter != null) {
            recyclerView.addOnScrollListener(scrollListener)
            if (getCollectionInnerList().size == 0) {
                logdExt(" mCollectionAdapter != null    no data to show")
                showError(resources.getString(R.string.oops))
            } else {
                recyclerView.adapter = adapter
                adapter?.updateCollectionList(getCollectionInnerList())
                // Both calls set the same nested-scrolling flag, so the list does not scroll
                // inside a parent.
                recyclerView.isNestedScrollingEnabled = false
                ViewCompat.setNestedScrollingEnabled(recyclerView, false)
            }
        }
        return view
    }
    override fun onPositionChanged(position: Int) {
        TODO("Not yet implemented")
    }
    fun onDestroy3() {
    }
    /**
     * Page 0 always sends a request. Later pages are requested only when no section is selected.
     * Example: after onItemSelected, loadPage(0) fetches the chosen slug, but a later
     * onEndReached(1) takes the last branch and only hides the end spinner.
     */
    private fun loadPage(page: Int) {
        if (page == 0) {
            if (!sectionSelected) {
                // Clearing is skipped in section mode because onItemSelected has already cleared
                // the list and put the submenu row at index 0; clearing here would remove that
                // row.
                getCollectionInnerList().clear()
            }
            // The long string is the comma-separated list of story fields to request, and it is
            // the same one used for later pages.
            collectionLoader?.loadCollection(
                slug,
                page,
                pageSize,
                "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,story-template,metadata,read-time,cards",
                this
            )
        }
        else if (!sectionSelected) {
            collectionLoader?.loadCollection(slug, page, pageSize, "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,story-template,metadata,read-time,cards", this)
        } else {
            endProgressBar?.hideProgressBar()
        }
    }
    override fun onBeforeAction() {
    }
    override fun onSubMenuSelected(slug: String, position: Int, collectionname: String) {
    }
    /**
     * Does nothing without a network. Otherwise it empties the rows and pending stories, resets
     * paging, shows the empty list, rebuilds the submenu row with the new index highlighted, and
     * then loads page 0 of the chosen slug.
     */
    override fun onItemSelected(slug: String, collectionName: String, index: Int) {
        // activity!! throws if the fragment is no longer attached.
        var context = activity!!
        if (context.isNetworkAvailable()) {
            getCollectionInnerList().clear()
            pendingStories.clear()
            scrollListener.reset()
            adapter?.updateCollectionList(getCollectionInnerList())
            sectionSelected = true
            this.slug = slug
            this.collectionName = collectionName
            this.selectedIndex = index
            submenuItems?.let {
                if (!it.isEmpty()) {
                    // addSubmenuRow inserts at index 0, so the row stays at the top of the emptied
                    // list.
                    addSubmenuRow(submenuItems, false, true)
                }
            }
            loadPage(0)
        }
    }
    override fun onPaymentClick(
        collectionId: String,
        story: Story?,
        isAuthReq: Boolean,
        originalPrice: String?,
        discountedPrice: String?,
        url: String
    ) {
    }
    fun onRetry() {
    }

    override fun onSectionChanged(slug: String, position: Int) {
    }
    /**
     * Disposes the loader before clearing the shared list, so no more loader callbacks are
     * expected once the rows are gone.
     */
    override fun onDestroy() {
        collectionLoader?.dispose()
        getCollectionInnerList().clear()
        super.onDestroy()
    }
    override fun getTitle2(): String {
        return "Videos"
    }
    /**
     * Returns early when the fragment is not added. Collections with items add one submenu entry,
     * while the submenu is still being built, and then their recommendation rows. A collection
     * without items but with a story is handled by the list size. The adapter is refreshed after
     * each collection.
     */
    override fun notifyChange(data: ArrayList<CollectionDetail>) {
        if (!this.isAdded) {
            return; }
        for (collection in data) {
            logdExt("level Observed Thread ${isMainThread()} after Emit:${collection.title}")
            if (collection.items != null && !collection.items.isEmpty()) {
                logdExt("comming inside homefragment prepareLayoutEngine if condition && mLinkedHashMap.values.toList().get(index).outerCollectionInnerItem is === ${collection.items}")
                if (!submenuAdded) {
                    var itemList = collection.items
                    if (submenuItems == null) {
                        submenuItems = ArrayList()
                    }
                    // Only index 0 acts, so each collection adds exactly one menu entry, whatever
                    // its item count.
                    for (i in itemList.indices) {
                        val story = itemList[i].collectionItem.story
                        if (i == 0) {
                            val menuItemModel = MenuItemModel()
                            // The entry's title is taken from collection.slug and its slug from
                            // collection.title; addSubmenuRow copies these fields as they are
                            // stored.
                            menuItemModel.title = collection.slug
                            menuItemModel.slug = collection.title!!
                            submenuItems?.add(menuItemModel)
                            logdExt("video collection slug: " + collection.title!!)
                            logdExt("video collection name: " + collection.slug)
                        }
                    }
                }
                // title!! and metadata!! throw if either is null, and the cast of totalCount fails
                // if it is not an Int.
                var outerCollectionList = createStoryRecommendations(
                    collection.items,
                    collection.associatedMetadata,
                    collection.slug,
                    collection.title!!,
                    collection.metadata!!,
                    collection.totalCount as Int
                )
                logdExt("preapred list " + outerCollectionList.size + ", " + collection.title)
                getCollectionInnerList().addAll(outerCollectionList)
            } else if (collection.story != null) {
                // A size of 1 means only one row exists, such as the submenu row after
                // onItemSelected. The first such story then gets a header and a story item, and
                // any later ones go to pendingStories.
                if (getCollectionInnerList().size == 1) {
                    // The header metadata is built here with a fixed layout name and a dark theme;
                    // nothing in the loaded collection is used for it.
                    val collectionAssociatedMetadata = AssociatedMetadata()
                    collectionAssociatedMetadata.associatedMetadataLayout =
                        "five-story-one-ad-one-widget"
                    collectionAssociatedMetadata.associatedMetadataTheme =
                        "dark"
                    addCollectionHeaderWithOuter(
                        getCollectionInnerList(), collectionAssociatedMetadata, collectionName,
                        slug
                    )
                    addStoryItemWithSlug(
                        getCollectionInnerList(),
                        1038,
                        collection.story,
                        collectionAssociatedMetadata,
                        collectionName,
                        slug
                    )
                } else if (collection.story != null) {
                    pendingStories.add(collection.story)
                }
            }
            adapter?.updateCollectionList(getCollectionInnerList())

            // The end spinner shows while more data may come, unless a pull-to-refresh spinner is
            // already showing; notifyComplete hides it.
            if (!swipeRefreshLayout.isRefreshing) {
                endProgressBar?.showProgressBar()
            } else {
                endProgressBar?.hideProgressBar()

            }
        }
    }
    /**
     * With rows present, it shows the list, stops every spinner and tells the scroll listener the
     * load is finished so the next end-of-list event can fire. It also adds the submenu row once.
     * With no rows, it shows the "no stories" error.
     */
    override fun notifyComplete() {
        if (!this.isAdded) {
            return; }
        if (getCollectionInnerList().isNotEmpty()) {
            showList()
            swipeRefreshLayout.isRefreshing = false
            progressBar.hide()
            endProgressBar?.hideProgressBar()
            scrollListener.onLoadFinished()
            if (!submenuAdded) {
                submenuItems?.let {
                    if (!it.isEmpty()) {
                        val menuItemModel = MenuItemModel()
                        menuItemModel.title = "All Videos"
                        menuItemModel.slug = "videos"
                        // Prepending shifts every index by one. Example: collections A and B give
                        // [All Videos, A, B], so selectedIndex 2 highlights B.
                        submenuItems?.add(0, menuItemModel)
                        addSubmenuRow(submenuItems, false, true)
                    }
                }
                // Set even when there are no submenu items, so the row is not tried again until a
                // refresh or retry.
                submenuAdded = true
            }
            // After 100 ms, the pending stories are copied into one horizontal row added to the
            // end of the list. The copy is made before the buffer is cleared, so the row keeps its
            // stories.
            Handler().postDelayed({
                if (pendingStories.isNotEmpty()) {
                    val stories = createHorizontalStoryList(
                        ArrayList(pendingStories),
                        1039,
                        null,
                        slug,
                        slug,
                        0.75
                    )
                    getCollectionInnerList().addAll(stories)
                    pendingStories.clear()

                    try {
                        // requireActivity throws once the fragment is detached; the exception is
                        // swallowed, so the rows stay in the list but the adapter is not told
                        // about them.
                        requireActivity().runOnUiThread(RefreshAdapterTask(this))
                    } catch (_: Exception) {
                    }
                }
            }, 100)

        } else {
            endProgressBar?.hideProgressBar()
            showError(activity?.resources?.getString(R.string.no_stories_found))
        }
    }
    override fun onUrlClick(url: String) {
    }

    /**
     * Builds two parallel lists, CollectionItem and Story, with one element per menu entry, and
     * inserts them as a single row at index 0. The selected entry's summary is "Y" and the others
     * are "N". Each story's comments field carries the selected index as text.
     */
    private fun addSubmenuRow(submenuItems: ArrayList<MenuItemModel>?, isTrending: Boolean, isVideoCollection: Boolean) {
        var collectionItems = ArrayList<CollectionItem>()
        var storyList = ArrayList<Story>()
        submenuItems?.let {
            if (!it.isEmpty()) {
                var index = 0
                it.forEach {
                    var collectionItem = CollectionItem()
                    collectionItem.name = it.title
                    collectionItem.slug = it.slug
                    // A null selectedIndex never matches, so every entry is "N". Example: with
                    // selectedIndex 1 and three entries, the marks are N, Y, N and each
                    // story.comments is "1".
                    if (selectedIndex == index) {
                        collectionItem.setSummary("Y")
                    }
                    else {
                        collectionItem.setSummary("N")
                    }
                    collectionItems.add(collectionItem)
                    var story = Story()
                    story.headline = it.title
                    story.slug = it.slug
                   if (selectedIndex == index) {
                        story.summary = "Y"
                    }
                    else {
                        story.summary = "N"
                    }
                    if (selectedIndex != null) {
                        story.comments = selectedIndex.toString()
                    }
                    storyList.add(story)
                    index++
                }
                getCollectionInnerList().add(
                    0,
                    CollectionInnerListModel.CollectionInnerListBuilder()
                        .setCollectionItemList(collectionItems)
                        .setOuterViewHolderType(1034)
                        .isTrendingCollection(isTrending)
                        .setStoryList(storyList)
                        .isVideoCollection(true)
                        .buildCollectionInnerListModel()
                )
                adapter?.updateCollectionList(getCollectionInnerList())
            }
        }
    }
    /**
     * Hides both spinners and the list and shows the retry container with the given text, which
     * may be null.
     */
    private fun showError(errorText: CharSequence?) {
        endProgressBar?.hideProgressBar()
        progressBar.hide()
        swipeRefreshLayout.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = errorText
        retryButton?.setOnClickListener {
            // Each call replaces the button's click listener. The retry work is scheduled through
            // UiDispatcher instead of running inside the click callback.
            UiDispatcher.instance.schedule({
                    var context = activity!!
                    if (context.isNetworkAvailable()) {
                        progressBar.show()
                        retryContainer?.visibility = View.GONE
                        scrollListener.reset()
                        // Resets the section and submenu state so the next notifyComplete rebuilds
                        // the submenu row for the "videos" slug.
                        sectionSelected = false
                        submenuAdded = false
                        submenuItems?.clear()
                        slug = "videos"
                        selectedIndex = null
                        loadPage(0)
                    } else {
                        // Offline again: the error is shown again with a new retry listener, plus
                        // the offline dialog when the host is MainActivity.
                        showError(getActivity()?.getText(R.string.no_internet))
                        if (getActivity() is MainActivity) {
                            (getActivity() as MainActivity).showOfflineDialog()
                        }
                    }

            })
        }
    }
    private fun showList() {
        retryContainer?.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
    }

    fun getEndProgressBar(): EndLessScrollProgressBar? {
        return endProgressBar
    }
    /**
     * When connected, it picks the slug and submenu, starts loading and attaches the adapter; when
     * offline, it shows the error instead. The refresh listener and the screen tracking are set up
     * in both cases.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var appContext = activity?.applicationContext!!
        if (NetworkUtils.isConnected(appContext)) {
            // A missing or empty "HomeFragment.ExtraSlug" argument falls back to the resource
            // slug, and only this branch sends the collection page-view event.
            if (TextUtils.isEmpty(arguments?.getString("HomeFragment.ExtraSlug"))) {
                this.slug = resources.getString(R.string.home_collection_slug)
                var quintypeAnalyticsService = QuintypeAnalyticsService.getInstance()
                quintypeAnalyticsService?.notifyCollectionVisitPageView(this.slug)
            } else {
                this.slug = arguments?.getString("HomeFragment.ExtraSlug")!!
            }
            if (arguments?.getSerializable("submenu_list") != null) {
                // An unchecked cast; a serializable of another type fails when it is used as a
                // MenuItemModel list.
                submenuItems = arguments?.getSerializable("submenu_list") as ArrayList<MenuItemModel>
            }
            // Loading starts before the adapter may exist. notifyChange still adds rows to the
            // shared list but skips adapter updates while the adapter is null.
            loadPage(0)
            // The adapter and scroll listener are created once; a recreated view gets them attached
            // again.
            if (adapter == null) {
                adapter = CollectionAdapter2(
                    getCollectionInnerList(),
                    callback,
                    this,
                    this,
                    context,
                    this,
                    this,
                    this,
                    childFragmentManager
                )
                recyclerView.adapter?.setHasStableIds(true)
                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = adapter
                recyclerView.addOnScrollListener(scrollListener)
            } else {
                recyclerView.adapter = adapter
                recyclerView.addOnScrollListener(scrollListener)
            }
        } else {
            showError(activity?.getText(R.string.no_internet))
            if (activity is MainActivity) {
                (activity as MainActivity).showOfflineDialog()
            }
        }
        // Pull-to-refresh resets everything, including rows, paging, submenu state and pending
        // stories, and reloads page 0 of "videos". When offline, it stops the refresh spinner and
        // shows the no-internet error.
        swipeRefreshLayout.setOnRefreshListener {
            var context = activity!!
            if (context.isNetworkAvailable()) {
                getCollectionInnerList().clear()
                scrollListener.reset()
                sectionSelected = false
                submenuAdded = false
                submenuItems?.clear()
                pendingStories.clear()
                slug = "videos"
                selectedIndex = null
                adapter?.updateCollectionList(getCollectionInnerList())
                loadPage(0)
            } else {
                swipeRefreshLayout.isRefreshing = false
                showError(getActivity()?.getText(R.string.no_internet))
                if (getActivity() is MainActivity) {
                    (getActivity() as MainActivity).showOfflineDialog()
                }
            }
        }

        // Screen and section tracking run on every call, whether online or offline.
        activity.trackEvent(TrackingSource.SCREEN, "[videos] ", null, "videos")
        var appUtils = AppUtils()
        // context!! throws if the fragment is detached at this point.
        appUtils.logSectionView(context!!.applicationContext, "Home", "videos")
        AppUtils.trackScreenView(context as Activity, "videos", "")
    }
    /**
     * Posted to the UI thread from notifyComplete's delayed block. It pushes the current rows to
     * the fragment's adapter, which this nested class can reach because it is declared inside
     * VideosFragment.
     */
    class RefreshAdapterTask(private val fragment: VideosFragment) :
        Runnable {
        override fun run() {
            fragment.adapter?.updateCollectionList(fragment.getCollectionInnerList())

        }
    }
}
