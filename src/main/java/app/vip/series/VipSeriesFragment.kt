/*
 * Builds a paged screen for one VIP series collection, shown as a single horizontal row inside a
 * vertical list. onViewCreated reads the slug, template and layout arguments, requests page 0
 * through a CollectionLoader and binds a CollectionAdapter2 over the inherited inner list. The
 * loader calls back notifyChange, whose sections are merged into entry 0 of that list by
 * addCollectionSection and buildCollectionModel. notifyComplete then stops the spinners and clears
 * isLoading, so the next scroll can page further until totalCount is reached. Swipe-refresh and
 * the retry button clear the list, reset paging and reload page 0; trackPageView sends analytics
 * each time the view is created.
 */
package app.vip.series

import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.SharedPreferenceHelper
import analytics.TrackingSource
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.CollectionAdapter2
import app.adapters.SubMenuAdapter
import app.collection.CollectionDetail
import app.collection.CollectionItemModel
import app.collection.CollectionLoader
import app.collection.ui.VipAudioViewHolder
import app.collection2.CollectionRowViewHolder
import app.data.remote.AccountService
import app.handlers.ClickHandler
import app.state.RequestParams
import app.state.UiDispatcher
import app.ui.fragments.CollectionLayoutFragment
import app.ui.viewholder.WebContentViewHolder
import analytics.createVerticalLayoutManager
import analytics.isMainThread
import analytics.isNetworkAvailable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.models.CollectionInnerListModel
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The fragment is the loader's listener, passed as `this` to every load call. Behavior lives only
 * in notifyChange, notifyComplete and getTitle2; every other listener override here has an empty
 * body.
 */
class VipSeriesFragment : CollectionLayoutFragment(),  CollectionLoader.CollectionListener,
    CollectionAdapter2.ActionListener,
    ClickHandler.CollectionObserver, SubMenuAdapter.SubMenuListener,WebContentViewHolder.OnUrlClickListener,
    VipAudioViewHolder.PaymentClickListener {
    /**
     * lateinit views are assigned in onCreateView, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView:RecyclerView;
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout;
    private lateinit var fragmentLayout:ConstraintLayout;
    /**
     * Null until the first onViewCreated; the instance is then kept, so a recreated view reuses it
     * in the else branch instead of building a new one.
     */
    private var adapter:CollectionAdapter2?= null;
    private lateinit var progressBar: AVLoadingIndicatorView;
    private lateinit var endlessProgressBar: EndLessScrollProgressBar;
    /**
     * Created in onCreate and disposed in onDestroy, so it lives as long as the fragment, not just
     * its view.
     */
    private var repository:CollectionLoader?= null;
    /**
     * Filled in onViewCreated only when NetworkUtils reports a connection; loadCollectionPage
     * sends whatever value it holds.
     */
    private var slug:String = "";
    private var isSubCollection:Boolean = false;
    /**
     * Set in notifyChange from the first item's collectionResponse; loadNextPage asks for more
     * only while the row's item count is below it, so 0 stops all paging.
     */
    private var totalCount = 0;
    /**
     * Advanced by loadNextPage and set back to 0 by resetPaging; it is the page index passed to
     * the loader.
     */
    private var scrollPage = 0;
    private val pageSize =  5;
    /**
     * Starts true so that scroll events cannot request page 1 before the first load has completed.
     */
    private var isLoading = true;
    private var collectionName:String? = null;
    private var exclusiveTag:String = ""
    private var collectionItems= ArrayList<CollectionItem>()
    /**
     * Copied from the "collection_template" argument whether or not the device is online.
     */
    private var collectionTemplate: String = "";

    /**
     * Nullable retry views: showError and showContent reach them through safe calls, so a layout
     * without them only skips those updates.
     */
    private var retryContainer : LinearLayout?= null;
    private var errorMessage:TextView ?= null;
    private var retryButton:AppCompatButton ?= null;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader is built once per fragment instance; onViewCreated only reuses it.
        repository = CollectionLoader()

    }

    override fun onDestroy() {
        // Disposing before super releases the loader's pending work while the fragment is still in
        // a known state.
        repository?.dispose()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewRoot = inflater.inflate(
            R.layout.series_collection_frgament_layout,
            container,
            false
        )

        recyclerView = viewRoot.findViewById<RecyclerView>(R.id.vip_series_collection_recycler_view)
        fragmentLayout = viewRoot.findViewById<ConstraintLayout>(R.id.vip_series_collection_fragment_layout)
        progressBar = viewRoot.findViewById(R.id.vip_series_collection_fragment_progress_bar)
        swipeRefreshLayout = viewRoot.findViewById(R.id.vip_series_collection_swipeContainer)
        endlessProgressBar = viewRoot.findViewById(R.id.vip_series_collection_pb_end_progress)
        retryContainer = viewRoot.findViewById(R.id.retry_container)
        errorMessage = viewRoot.findViewById(R.id.error_message)
        retryButton = viewRoot.findViewById(R.id.retry_button)
        // Vertical outer list; the horizontal paging happens inside the single row built by
        // buildCollectionModel.
        recyclerView.layoutManager = createVerticalLayoutManager(recyclerView)

        collectionName = arguments?.getString("EXTRA_COLLECTION_NAME")
        // Read here for the first view and read again in onViewCreated, which overwrites it only
        // when online.
        isSubCollection = arguments?.getBoolean("sub_collection") ?: false

        // On each scroll state change, the view holder at adapter position 0 is looked up.
        // RecyclerView returns null when that row is not laid out, and then no page is requested.
        // Example: the row shows 10 items and totalCount is 23, so loadNextPage(10) asks for the
        // next page.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!getCollectionInnerList().isNullOrEmpty() && getCollectionInnerList().size>0) {
                    val rowHolder = this@VipSeriesFragment.recyclerView.findViewHolderForAdapterPosition(0)
                    if (rowHolder is CollectionRowViewHolder) {
                        // The count comes from the nested adapter of the row, because all pages
                        // are appended into that one row.
                        val loadedCount = rowHolder.innerRecyclerView?.adapter?.itemCount as Int
                        logdExt("Recyclerview scroll new is called ===== " + loadedCount)
                        loadNextPage(loadedCount)
                    }

                }


            }
        })

        // Pull-to-refresh clears everything and reloads page 0, or shows the offline error.
        swipeRefreshLayout.setOnRefreshListener { refreshCollections() }

        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var mApplicationContext: Context? = activity?.applicationContext

        // The `!!` throws if the fragment has no activity at this point; the slug and exclusive
        // tag are only read when connected.
        if (NetworkUtils.isConnected(mApplicationContext!!)) {
            // The slug argument is required when online; a missing value throws here.
            slug = arguments?.getString("HomeFragment.ExtraSlug")!!
            isSubCollection = arguments?.getBoolean("sub_collection") ?: false
            if (arguments?.getString("mr_kazhugu_exclusive") != null) {
                exclusiveTag = arguments?.getString("mr_kazhugu_exclusive")!!
            }
        }

        if (arguments?.getString("collection_template") != null) {
            collectionTemplate = arguments?.getString("collection_template")!!
        }

        // Page 0 is requested before the adapter exists; results reach the adapter later through
        // notifyChange and showRecyclerView.
        loadCollectionPage(0)

        // The adapter gets the inherited inner list itself, so clearing or changing that list
        // changes what the adapter holds.
        if (adapter == null) {
            adapter =
                CollectionAdapter2(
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
        } else {
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = adapter
            if (!NetworkUtils.isConnected(mApplicationContext!!)) {
                showError(activity?.getText(R.string.no_internet))
                if (activity is MainActivity) {
                    (activity as MainActivity).showOfflineDialog()
                }
            }
        }
        // Runs on every view creation, so returning to this screen sends the page view again.
        trackPageView()

    }

    override fun getTitle2(): String? {
        // The value comes from the "EXTRA_COLLECTION_NAME" argument read in onCreateView and may
        // be null.
        return collectionName
    }

    fun onRefreshComplete() {

    }

    override fun onSectionChanged(slug: String, position: Int) {

    }

    /**
     * Callbacks that arrive after the fragment is detached are dropped before any view is touched.
     */
    override fun notifyChange(data: ArrayList<CollectionDetail>) {
        logdExt("VipSeriesscreen  collection data size " + data.size)

        if (!isAdded) {
            return
        }
        // Sections without items are skipped entirely: they neither add rows nor toggle the
        // endless loader.
        data.forEach {
            logdExt("level Observed Thread " + isMainThread() + " after Emit:" + it.title + " ====" + it.metadata?.metadescription + "===" + it.summary)
            if (!it.items.isNullOrEmpty()){
                logdExt("comming inside homeScreenNewfragment prepareLayoutEngine if condition && mLinkedHashMap.values.toList().get(index).outerCollectionInnerItem is === " + it.items)

                // Each section that has a collectionResponse on its first item overwrites
                // totalCount, so with several sections the last one wins.
                if (!(it.items.isNullOrEmpty()) && it.items?.size!! > 0) {
                    val collectionResponse = it.items?.firstOrNull()?.collectionResponse
                    if (collectionResponse != null) {
                        totalCount = collectionResponse.totalCount
                        logdExt("Home collection data size totalcount -- " + totalCount)
                    }
                }

                val associatedMetadataLayout : String? = it.associatedMetadata?.associatedMetadataLayout

                logdExt("====== home page associate meta data layout ===" + associatedMetadataLayout + " ")

                // Only two layouts produce a row: "collection-discover-2" builds it without
                // infinite scroll and "collection-discover-12" with it. Any other layout still
                // reaches showRecyclerView below but adds nothing.
                if (associatedMetadataLayout == "collection-discover-2") {
                    addCollectionSection(
                        getCollectionInnerList(),
                        it.items as ArrayList<CollectionItemModel>,
                        it.associatedMetadata!!,
                        it.slug,
                        it.title!!,
                        associatedMetadataLayout,
                        it.metadata,
                        false
                    )
                } else if (associatedMetadataLayout == "collection-discover-12") {
                    addCollectionSection(
                        getCollectionInnerList(),
                        it.items as ArrayList<CollectionItemModel>,
                        it.associatedMetadata!!,
                        it.slug,
                        it.title!!,
                        associatedMetadataLayout,
                        it.metadata,
                        true
                    )
                }

                // Posting defers the adapter update to the view's next message-queue pass rather
                // than running it inside the loader callback.
                recyclerView.post {
                    showRecyclerView()
                }
                // While swipe-refresh is spinning, the bottom loader is hidden so two indicators
                // are not shown at once; notifyComplete hides it afterwards.
                if (!swipeRefreshLayout.isRefreshing)
                    endlessProgressBar.visibility = View.VISIBLE
                else
                    endlessProgressBar.visibility = View.GONE
            }

        }
    }

    /**
     * Filters a section down to its nested collections and hands them to buildCollectionModel.
     * outerCollectionSlug, layout and collectionInnerItem are accepted but not read.
     */
    fun addCollectionSection(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        innerCollectionItemModelList: ArrayList<CollectionItemModel>,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata,
        collectionSlug: String?,
        outerCollectionSlug: String,
        layout: String,
        collectionInnerItem: Metadata?,
        infiniteScroll: Boolean
    ) {
        val bundleCollectionList = ArrayList<CollectionItem>()
        val listOfBundle = ArrayList<CollectionItemModel>()

        for (i in innerCollectionItemModelList.indices) {
            val arrayItem = innerCollectionItemModelList.get(i)
            // Only items whose type equals "collection" are kept. Example: 5 items, 3 of type
            // "collection", give 3 entries in bundleCollectionList.
            if (arrayItem.collectionItem.type?.equals("collection") as Boolean) {
                listOfBundle.add(arrayItem)
            }
        }

        for (i in listOfBundle.indices) {
            bundleCollectionList.add(listOfBundle.get(i).collectionItem)
        }

        // The flag only selects the inner view holder type, 1114 versus 1110; both paths use a
        // width percentage of 0.3.
        if (infiniteScroll) {
            buildCollectionModel(
                collectionItemList,
                bundleCollectionList,
                1114,
                mOuterCollectionAssociatedMetadata,
                collectionSlug,
                0.3
            )
        } else {
            buildCollectionModel(
                collectionItemList,
                bundleCollectionList,
                1110,
                mOuterCollectionAssociatedMetadata,
                collectionSlug,
                0.3
            )
        }

    }



    /**
     * Keeps the inner list at a single entry at index 0 that accumulates every page. Example: page
     * 0 brings 10 items, making a row of 10. Page 1 appends 10 more to that same list, so the old
     * entry is replaced by one holding 20.
     */
    fun buildCollectionModel(
        collectionItemList: ArrayList<CollectionInnerListModel>,
        bundleCollectionList: ArrayList<CollectionItem>,
        mOuterViewHolderType: Int,
        mOuterCollectionAssociatedMetadata: AssociatedMetadata,
        collectionSlug: String?,
        percentage: Double
    ) {
        val collectionModel = CollectionInnerListModel.CollectionInnerListBuilder()
        if (collectionItemList.isNotEmpty()) {
            // The existing entry's list is cast and mutated in place, so the previous model and
            // the new one share the same ArrayList.
            val existingItems = collectionItemList.firstOrNull()?.collectionItemList
            val bundleItemListAppended = existingItems as ArrayList<CollectionItem>
            bundleItemListAppended.addAll(bundleCollectionList)
            collectionModel.setCollectionItemList(bundleItemListAppended)
        }
        // On an empty list, the first page's items become the row's list directly.
        if (collectionItemList.isEmpty() && collectionItemList.size == 0) {
            collectionModel.setCollectionItemList(bundleCollectionList)
        }

        // Theme "dark" selects colorAccent, any other value the off-white color. `activity as
        // Context` throws if the fragment is detached.
        if (mOuterCollectionAssociatedMetadata.associatedMetadataTheme.equals("dark")){
            collectionModel.setRecyclerViewColor(ContextCompat.getColor(activity as Context, R.color.colorAccent))
        }
        else{
            collectionModel.setRecyclerViewColor(ContextCompat.getColor(activity as Context, R.color.off_white_bg_color))
        }

        // The outer type is always 1109; only the inner type varies with the caller.
        collectionModel.setOuterViewHolderType(1109)
        collectionModel.setInnerViewHolderType(mOuterViewHolderType)
        collectionModel.setAssociatedMetadata(mOuterCollectionAssociatedMetadata)
        collectionModel.setOuterCollectionName(collectionSlug)
        collectionModel.setViewWidthPercentage(percentage)

        // Removing entry 0 before inserting keeps exactly one row; without it each page would add
        // another row.
        if (collectionItemList.isNotEmpty() && collectionItemList.size > 0) {
            collectionItemList.removeAt(0)
        }
        collectionItemList.add(0, collectionModel.buildCollectionInnerListModel())
    }

    /**
     * Loader signals that a request has ended. While the list is still empty only the spinners
     * stop, so isLoading keeps its value.
     */
    override fun notifyComplete() {
        if (!isAdded) return

        swipeRefreshLayout.isRefreshing = false
        progressBar.hide()
        if (getCollectionInnerList().isNotEmpty()) {
            showContent()
            finishLoading()
            endlessProgressBar.visibility = View.GONE
        }
    }


    /**
     * isLoading is set back to true so that scroll events cannot request pages until the reloaded
     * page 0 completes.
     */
    fun resetPaging() {
        scrollPage = 0;
        this.isLoading = true;
    }

    /**
     * Used for every load except the "app-discover-7" layout, which uses getLargePageSize.
     */
    fun getPageSize(): Int {
        return 10;
    }

    fun getLargePageSize(): Int {
        return 20;
    }

    fun finishLoading() {
        this.isLoading = false;
    }

    /**
     * size is the row's current item count. Example: with totalCount 23 and 10 items shown after
     * page 0, page 1 is requested; at 23 nothing more is asked for. isLoading stays true until
     * notifyComplete, which stops further scroll events from sending duplicate requests.
     */
    fun loadNextPage(size: Int) {
        if (!isLoading && size < totalCount) {
            scrollPage++
            endlessProgressBar.post { showEndlessLoader() }
            this.isLoading = true;
            logdExt("Recyclerview scroll new is called")
            loadCollectionPage(scrollPage)
        }

    }

    /**
     * Nothing is requested unless a non-empty "Form_layout" argument exists, so without it
     * isLoading stays true and no spinner is stopped by a callback. All three branches send the
     * same field list and the fragment as listener.
     */
    private fun loadCollectionPage(page: Int) {
        if (arguments?.getString("Form_layout") != null) {
            if (!TextUtils.isEmpty(arguments?.getString("Form_layout"))) {
                // "app-discover-2" goes through loadCollection3 with the normal page size.
                if (arguments?.getString("Form_layout").equals("app-discover-2")) {
                    repository?.loadCollection3(
                        slug,
                        page,
                        getPageSize(),
                        "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,story-template,metadata,read-time,cards",
                        this
                    )
                } else if (arguments?.getString("Form_layout").equals("app-discover-7") ||
                    arguments?.getString("Form_layout").equals("explorer-type-11") ||
                    arguments?.getString("Form_layout").equals("collection-discover-10")
                ) {
                    // A local shadows the field. Example: slug "abc" is requested as
                    // "audiobooks-abc".
                    var slug = "audiobooks-" + this.slug
                    // the audiobook home layout loads a larger page
                    var pageSize = if (arguments?.getString("Form_layout").equals("app-discover-7")) {
                        getLargePageSize()
                    } else {
                        getPageSize()
                    }
                    repository?.loadOtherCollection(
                        slug,
                        page,
                        pageSize,
                        "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,story-template,metadata,read-time,cards",
                        this
                    )
                } else {
                    // Every other layout uses the plain loadCollection call with the normal page
                    // size.
                    repository?.loadCollection(
                        slug,
                        page,
                        getPageSize(),
                        "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,story-template,metadata,read-time,cards",
                        this
                    )
                }
            }
        }
    }


    /**
     * Hides the list and both spinners and shows the retry panel. Each call installs a new click
     * listener that replaces the previous one.
     */
    private fun showError(message: CharSequence?) {
        endlessProgressBar.visibility = View.GONE;
        progressBar.hide()
        swipeRefreshLayout.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message
        retryButton?.setOnClickListener {
            // The retry is handed to UiDispatcher.schedule rather than run directly inside the
            // click handler.
            UiDispatcher.schedule({ retryLoad() })
        }
    }

    /**
     * Rechecks the network first, so repeated taps while offline only refresh the error text and
     * dialog.
     */
    private fun retryLoad() {
        val isAvailable: Boolean = isNetworkAvailable(requireContext())
        if (isAvailable) {
            progressBar.show()
            retryContainer?.visibility = View.GONE

            // Clearing and resetting before notifyDataSetChanged makes the adapter redraw an empty
            // list before page 0 arrives.
            getCollectionInnerList().clear()
            resetPaging()
            adapter?.notifyDataSetChanged()
            loadCollectionPage(0)


        } else {
            showError(activity?.getText(R.string.no_internet))
            if (activity is MainActivity) {
                (activity as MainActivity).showOfflineDialog()
            }

        }
    }

    /**
     * Reverses showError's visibility changes; notifyComplete calls it once data exists.
     */
    private fun showContent() {
        retryContainer?.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
    }

    fun onCollectionCleared() {

    }

    override fun onBeforeAction() {

    }

    override fun onItemSelected(slug: String, collectionName: String, position: Int) {

    }

    override fun onSubMenuSelected(slug: String, position: Int, collectionname: String) {

    }

    override fun onPositionChanged(secondPos: Int) {

    }

    /**
     * Same reset sequence as retryLoad; offline, it must also stop the refresh spinner, which the
     * swipe gesture started.
     */
    private fun refreshCollections() {

        if (isNetworkAvailable(requireActivity())) {

            getCollectionInnerList().clear()
            resetPaging()
            adapter?.notifyDataSetChanged()
            loadCollectionPage(0)
        } else {
            swipeRefreshLayout.isRefreshing = false
            showError(activity?.getText(R.string.no_internet))
            if (activity is MainActivity) {
                (activity as MainActivity).showOfflineDialog()
            }
        }
    }

    private fun showEndlessLoader() {
        // Starts the bar's own progress animation as well as making it visible.
        endlessProgressBar.showProgressBar()
        endlessProgressBar.visibility = View.VISIBLE
    }

    private fun showRecyclerView() {
        recyclerView.visibility = View.VISIBLE
        // Hands the whole inner list to the adapter; buildCollectionModel has already replaced
        // entry 0.
        adapter?.updateCollectionList(getCollectionInnerList())
    }

    override fun onUrlClick(urlRedirect: String) {

    }

    override fun onPaymentClick(
        itemid: String,
        clickedItem: Story?,
        isPriceApplicable: Boolean,
        buyTXT: String?,
        seriesId: String?,
        featureSource:String
    ) {

    }

    /**
     * Runs only for sub-collections. For the three audiobook layouts, one event name is chosen:
     * "app-discover-7" gives HomeAudioBook, "explorer-type-11" gives AudioBookView with id, title
     * and author, and any other gives AudioSectionView. Every other layout sends PageView with an
     * empty previous screen. Both paths then store "VIP-Section-" plus the slug, such as
     * "VIP-Section-abc", under "PreviousScreenName".
     */
    private fun trackPageView() {

        if (isSubCollection) {

            var noPreviousScreen="";

            if (arguments?.getString("Form_layout").equals("app-discover-7")
                || arguments?.getString("Form_layout").equals("explorer-type-11")
                || arguments?.getString("Form_layout").equals("collection-discover-10")) {
                    var uicomponentforvipdetailpage = arguments?.getString("uicomponent")
                    var uicomponenttitleforvipdetailpage = arguments?.getString("uicomponenttitle")
                    var idforvipdetailpage = arguments?.getString("collection_id")
                    var titleforvipdetailpage = arguments?.getString("EXTRA_COLLECTION_NAME")
                    var authorforvipdetailpage = arguments?.getString("author")
                    // Read before it is overwritten at the end of this branch, so the event
                    // carries the screen that was shown before this one.
                    var previousScreenName = SharedPreferenceHelper.getStringPref(requireActivity(), "PreviousScreenName")

                    analytics.trackEvent(
                        activity,
                        TrackingSource.SCREEN,
                        "VIP-Section-" + slug, null, "Home"
                    );
                    // Each event is sent twice, once through trackEvent to AnalyticsTracker and
                    // once through sendAnalyticsPing as a JSON ping, with the same arguments.
                    if (arguments?.getString("Form_layout").equals("app-discover-7")) {
                        trackEvent("HomeAudioBook", "VIP-Section-" + slug, "", "", "", previousScreenName, uicomponentforvipdetailpage ?: "", uicomponenttitleforvipdetailpage ?: "")
                        sendAnalyticsPing("HomeAudioBook", "VIP-Section-" + slug, "", "", "", previousScreenName, uicomponentforvipdetailpage ?: "", uicomponenttitleforvipdetailpage ?: "")
                    } else {
                        if (arguments?.getString("Form_layout").equals("explorer-type-11")) {
                            trackEvent("AudioBookView", "VIP-Section-" + slug, idforvipdetailpage ?: "", titleforvipdetailpage ?: "", authorforvipdetailpage ?: "", previousScreenName, uicomponentforvipdetailpage ?: "", uicomponenttitleforvipdetailpage ?: "")
                            sendAnalyticsPing("AudioBookView", "VIP-Section-" + slug, idforvipdetailpage ?: "", titleforvipdetailpage ?: "", authorforvipdetailpage ?: "", previousScreenName, uicomponentforvipdetailpage ?: "", uicomponenttitleforvipdetailpage ?: "")
                        } else {
                            trackEvent("AudioSectionView", "VIP-Section-" + slug, "", "", "", previousScreenName, uicomponentforvipdetailpage ?: "", uicomponenttitleforvipdetailpage ?: "")
                            sendAnalyticsPing("AudioSectionView", "VIP-Section-" + slug, "", "", "", previousScreenName, uicomponentforvipdetailpage ?: "", uicomponenttitleforvipdetailpage ?: "")
                        }
                    }

                    // The next screen reads this value as its previous screen name.
                    SharedPreferenceHelper.putStringPref(requireActivity(), "PreviousScreenName", "VIP-Section-" + slug)


            } else {

                analytics.trackEvent(
                    activity,
                    TrackingSource.SCREEN,
                    "VIP-Section-" + slug, null, "Home"
                );
                trackEvent(
                    "PageView",
                    "VIP-Section-" + slug,
                    "",
                    "",
                    "",
                    noPreviousScreen,
                    "","");
                sendAnalyticsPing(
                    "PageView",
                    "VIP-Section-" + slug,
                    "",
                    "",
                    "",
                    noPreviousScreen,
                    "","");

                SharedPreferenceHelper.putStringPref(requireActivity(), "PreviousScreenName", "VIP-Section-" + slug)
            }



        }

    }
    /**
     * Sends a SCREEN event with an empty payload, then an EVENT whose payload holds PageTitle plus
     * only the non-empty optional fields. `context as Activity` throws when the fragment is
     * detached.
     */
    private fun trackEvent(event: String, pageTitle: String, id: String, title: String, authorname: String?, preScreenName: String?, uicomponent:String, uicomponenttitle:String) {

        val payload = HashMap<String, String>()
        val mTrackEvent = AnalyticsTracker.getInstance()
        mTrackEvent.trackEvent(context as Activity,TrackingSource.SCREEN,pageTitle,payload)
        val eventpayload = HashMap<String, String>()

        eventpayload["PageTitle"]= pageTitle

        if(!id.isNullOrEmpty())
            eventpayload["AudioBookID"]= id
        if(!title.isNullOrEmpty())
            eventpayload["AudioBookTitle"]= title
        if(!authorname.isNullOrEmpty())
            eventpayload[AppConstants.getAuthorKey()]= authorname.toString()
        if(!preScreenName.isNullOrEmpty())
            eventpayload["previousScreenName"]= preScreenName.toString()
        if(!uicomponent.isNullOrEmpty())
            eventpayload["uicomponent"]= uicomponent.toString()
        if(!uicomponenttitle.isNullOrEmpty()){
            eventpayload["uicomponenttitle"]= uicomponenttitle.toString()
            // For AudioSectionView, the component title is also sent as SectionTitle.
            if(event == "AudioSectionView")
                eventpayload["SectionTitle"]=uicomponenttitle.toString()
        }

        val mTrackMultiEvent =  AnalyticsTracker.getInstance()
        mTrackMultiEvent.trackEvent(context as Activity, TrackingSource.EVENT,event,eventpayload)
    }
    /**
     * Builds the payload as data, holding user (cookie and customer), event (timestamp,
     * eventattribute and type) and device. It is posted only when the stored ping config has
     * "ping" equal to "Y" and a non-empty "base_url". Exceptions thrown while building or sending
     * are caught and dropped, and the request's result and error are ignored.
     */
    fun sendAnalyticsPing(
        eventName: String,
        screenName: String,
        AudioBookID: String,
        AudioBookTitle: String,
        author: String,
        previousScreenName: String,
        uicomponent:String,
        uicomponenttitle:String
    ) {
        var pingFlag = ""
        try {
            var userId = ""
            var pingUrl = ""

            val ip = activity?.let { SharedPreferenceHelper.getStringPref(it, "pulbic_ip_address") }
            val rfmScoreJson = activity?.let { SharedPreferenceHelper.getStringPref(it, "user_rfm_score") }

            // The stored RFM score is a JSON string; when it is absent, an empty object is sent as
            // "rfm".
            var rfmResponseJson: JsonObject = JsonObject()
            if (!rfmScoreJson.isNullOrEmpty()) {
                rfmResponseJson = Gson().fromJson(rfmScoreJson, JsonObject::class.java)
            }

            val event = JsonObject().apply {
                // timeInMillis is epoch milliseconds, so the time zone chosen here does not change
                // the value sent.
                addProperty("timestamp", Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")).timeInMillis)
            }

            val eventAttr = JsonObject().apply {
                addProperty("pageTitle", "HomeFragment")
                addProperty("PagePath", "")
                addProperty("source", "app")
                addProperty("domain", "androidapp")
                addProperty("UtmSource", "sampleapp_androidapp")
                addProperty("screenName", screenName)
                if (AudioBookID.isNotEmpty())
                    addProperty("AudioBookID", AudioBookID)
                if (AudioBookTitle.isNotEmpty())
                    addProperty("AudioBookTitle", AudioBookTitle)
                if (author.isNotEmpty())
                    addProperty("author", author)
                if (previousScreenName.isNotEmpty())
                    addProperty("previousScreenName", previousScreenName)
                if (uicomponent.isNotEmpty())
                    addProperty("uicomponent", uicomponent)
                if (uicomponenttitle.isNotEmpty()) {
                    addProperty("uicomponenttitle", uicomponenttitle)
                    if (eventName == "AudioSectionView")
                        addProperty("SectionTitle", uicomponenttitle)
                }
                // The `!!` throws when installation details are missing; the catch below then
                // drops the whole ping.
                addProperty("UtmCampaign", RequestParams.installationDetails!!.appVersionName)
            }

            event.apply {
                add("eventattribute", eventAttr)
                addProperty("type", eventName)
            }

            val device = JsonObject().apply {
                addProperty("devicetype", "mobile")
                addProperty("CookieID", activity?.let { AppConstants.getAndroidId(it) })
                addProperty("AppVersion", "5.6.4.3")
                addProperty("AppId", "com.sampleapp")
                addProperty("Platform", RequestParams.installationDetails?.platform!!)
                addProperty("lpId", "")
                addProperty("ip", ip)
                addProperty("city", "")
                addProperty("country", Locale.getDefault().country)
                addProperty("SessionID", activity?.let { SharedPreferenceHelper.getStringPref(it, "app_session_id") })
                add("rfm", rfmResponseJson)
            }

            val customer = JsonObject().apply {
                // Logged-in users send their details and userId, which is also passed to
                // pingEventPageView. Anonymous users send empty strings in the same fields.
                if (GarveFen.getInstance().isUserLoggedIn()) {
                    userId = RequestParams.userDetail.userId!!
                    addProperty("userId", RequestParams.userDetail.userId)
                    addProperty("username", RequestParams.userDetail.username)
                    addProperty("userType", RequestParams.userDetail.userType)
                    addProperty("userEmail", RequestParams.userDetail.userEmail)
                    addProperty("userJoinDate", RequestParams.userDetail.userJoinDate)
                } else {
                    addProperty("userId", "")
                    addProperty("username", "")
                    addProperty("userType", "")
                    addProperty("userEmail", "")
                    addProperty("userJoinDate", "")
                    userId = ""
                }
                addProperty("lpId", "")
                addProperty("ip", ip)
                addProperty("city", "")
                addProperty("country", Locale.getDefault().country)
            }

            val user = JsonObject().apply {
                addProperty("cookie", activity?.let { AppConstants.getAndroidId(it) })
                add("customer", customer)
            }

            val data = JsonObject().apply {
                add("user", user)
                add("event", event)
                add("device", device)
            }

            val payload = JsonObject().apply {
                add("data", data)
            }

            // The ping config is a JSON string in shared preferences; without it, pingFlag stays
            // empty and nothing is sent.
            val pingUrlJson = activity?.let { SharedPreferenceHelper.getStringPref(it, "vikatan_ping_base_url") }

            val pingData = if (!TextUtils.isEmpty(pingUrlJson)) {
                Gson().fromJson<JsonObject>(
                    pingUrlJson,
                    object : TypeToken<JsonObject>() {}.type
                )
            } else {
                null
            }
            if (!TextUtils.isEmpty(pingUrlJson) && pingData != null) {
                // A config without "ping" or "base_url" makes `!!` throw, and the catch then skips
                // the ping.
                pingFlag = pingData.get("ping")!!.asString
                pingUrl = pingData.get("base_url")!!.asString
            }

            if (pingFlag == "Y" && pingUrl.isNotEmpty()) {
                // The request runs on the IO scheduler and is observed on the main thread; its
                // result and error are both ignored.
                AccountService().pingEventPageView(
                    userId,
                    payload,
                    pingUrl
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {/* do nothing */ },
                    {/* do nothing */ }
                )
            }
        } catch (e: Exception) {
            // do nothing
        }
    }
}
