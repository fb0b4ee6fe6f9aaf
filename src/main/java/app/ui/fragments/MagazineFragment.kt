/*
 * Shows the list of magazines from a fragment-scoped view model, with a retry panel, an archive
 * filter dialog and a one-time spotlight on the archive menu item. After onCreate builds the DAO
 * and view model and onCreateView binds the views, onActivityCreated creates the adapter, starts
 * observing the view model and calls loadMagazines, which clears the list and asks the view model
 * to fetch. handleMagazineResponse refills the shared magazines list from whatever the view model
 * posts. The ErrorHandler callbacks onAPISuccess and onAPIFailure then switch between the list and
 * the error panel. The archive dialog, the filter callback and item selection all read that same
 * magazines list, and menu clicks, retries and selections run through UiDispatcher.schedule.
 */
package app.ui.fragments

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.MagazineAdapter
import app.collection.MagazineViewModel
import app.collection.MagazineViewModelFactory
import app.state.UiDispatcher
import app.storage.MagBookDao
import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.RecyclerScrollListener
import analytics.TrackingSource
import analytics.createVerticalLayoutManager
import analytics.inflateView
import analytics.trackEvent
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.latest.home.magazines.MagazinesItem
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.MagazineGridTabActivity
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.models.MagazineArchiveModel
import com.garvefen.vikatan.ui.main.models.MagazineTabInfoModel
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView

/**
 * Implements ErrorHandler so the view model fetch can report success or failure here, and
 * OnFilterListener so the archive dialog can hand back the chosen magazine and date range.
 */
class MagazineFragment : BaseFragment(), ErrorHandler, MagazineArchiveFragment.OnFilterListener {

    /**
     * Retry Views
     */
    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null

    /**
     * View references stay nullable because they come from findViewById on a view that may itself
     * be null, so every use goes through a safe call.
     */
    private var progressBar: AVLoadingIndicatorView? = null
    private var endProgressBar: EndLessScrollProgressBar? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Assigned only in onActivityCreated, so loadMagazines, handleMagazineResponse and
     * onAPISuccess must not run before that or this property is uninitialized.
     */
    private lateinit var mAdapter: MagazineAdapter
    lateinit var mMagazineViewModel: MagazineViewModel
    private lateinit var magBookDao: MagBookDao
    var loaded: Boolean = false
        private set
    /**
     * The one list instance that setItems receives; clear and addAll change its contents without
     * replacing the reference.
     */
    private val magazines = ArrayList<MagazinesItem>()

    override fun getTitle2(): String =
        getString(R.string.magazine)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val db = AppDatabase.getOrCreateDatabase(activity as FragmentActivity)
        magBookDao = db?.magBookDao() as MagBookDao

        // Scoped to this fragment, so the same view model instance is reused while this fragment
        // lives.
        mMagazineViewModel = ViewModelProvider(
            this,
            MagazineViewModelFactory(GarveFen.getInstance())
        ).get(MagazineViewModel::class.java)

        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops any items already in the menu, so only this fragment's magazine
        // menu is shown.
        menu.clear()
        inflater.inflate(R.menu.magazine_options_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null container gives a null view, so every field below stays null and null is
        // returned.
        val view = container?.inflateView(R.layout.fragment_magazine_list)

        retryContainer = view?.findViewById(R.id.retry_container)
        errorMessage = view?.findViewById(R.id.error_message)
        retryButton = view?.findViewById(R.id.retry_button)

        progressBar = view?.findViewById(R.id.fragment_magazine_list_progress_bar)
        endProgressBar = view?.findViewById(R.id.fragment_magazine_list_pb_end_progress)
        swipeRefresh = view?.findViewById(R.id.fragment_magazine_list_swipeContainer)
        recyclerView = view?.findViewById(R.id.fragment_magazine_list_recycler_view)

        return view
    }

    /**
     * The actual handling is deferred through UiDispatcher; false is returned every time, whatever
     * the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        UiDispatcher.instance.schedule(Runnable {
            handleMenuItem(item)
        })
        return false
    }

    override fun onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu()
    }

    private fun handleMenuItem(item: MenuItem) {
        val id = item.itemId
        when (id) {
            // The archive dialog opens only once magazines are loaded; with an empty list the
            // click does nothing.
            R.id.action_archive_magazine -> if (magazines.isNotEmpty()) {
                openArchiveDialog()
            }

            R.id.action_home_new -> {
                (activity as MainActivity).setupDrawer()
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Turns each loaded magazine into an archive model from its entityId and name and passes them
     * under "ARG_ENTITY_LIST". It registers this fragment as the listener, so the user's choice
     * comes back through onFilterSelected.
     */
    private fun openArchiveDialog() {
        val modelList = ArrayList<MagazineArchiveModel>()
        for (model in magazines) {
            modelList.add(MagazineArchiveModel(model.entityId, model.name))
        }

        val archiveFragment = MagazineArchiveFragment()
        archiveFragment.setArchiveListener(this)
        val bundle = Bundle()
        bundle.putParcelableArrayList("ARG_ENTITY_LIST", modelList)
        archiveFragment.arguments = bundle
        if (activity != null && activity!!.supportFragmentManager != null) {
            archiveFragment.show(activity!!.supportFragmentManager, "magazine archive dialog")
        }

        logEvent("magazine_filter_click")
    }

    private fun observeMagazines() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed; the posted
        // value is asserted non-null before handling.
        mMagazineViewModel.magazineLiveData.observe(viewLifecycleOwner, { magazinesResponse ->
            handleMagazineResponse(magazinesResponse!!)
        })
    }

    /**
     * Replaces the list contents on each response. For example, a response with 3 magazines leaves
     * magazines at size 3 and passes it to the adapter, while a null or empty response leaves the
     * list empty and shows the oops error.
     */
    private fun handleMagazineResponse(magazinesResponse: NewMagazineResponseModel) {
        logdExt("Magazine response :" + magazinesResponse.magazines)
        magazines.clear()
        if (!magazinesResponse.magazines.isNullOrEmpty()) {
            magazines.addAll(magazinesResponse.magazines!!)
            mAdapter.setItems(magazines)
        } else {
            val string = activity?.resources?.getString(R.string.oops)
            showError(string)
        }
    }

    /**
     * Runs on a background thread via AsyncTask.execute, so activity is read once into host;
     * trackEvent gets host even when null, but AppUtils only when non-null.
     */
    private fun trackScreenView() {
        val host = activity
        trackEvent(host, TrackingSource.SCREEN, "[Home] ", null, "Magazine")
        if (host != null) {
            AppUtils.trackScreenView(host, "Magazine", "")
        }
    }

    /**
     * Sends the same event name to the simple tracker and to Firebase, with an empty bundle.
     */
    private fun logEvent(name: String) {
        AnalyticsTracker.getInstance().trackSimpleEvent(name)
        val bundle = Bundle()
        AnalyticsTracker.getInstance().logFirebaseEvent(name, bundle)
    }

    private val scrollListener: RecyclerScrollListener =
        object : RecyclerScrollListener() {
            override fun onScrollStateChanged(newState: Int) {

            }

            override fun onScrolled(dx: Int, dy: Int) {

            }
        }

    /**
     * The isAdded check drops callbacks that arrive after the fragment has left its activity,
     * before any view or resource is touched.
     */
    override fun onAPIFailure() {
        logdExt("onAPIFailure")
        if (!isAdded) {
            return
        }
        progressBar?.hide()
        endProgressBar?.hideProgressBar()
        swipeRefresh?.isRefreshing = false
        val string = activity?.resources?.getString(R.string.oops)
        showError(string)
    }

    /**
     * The list is revealed only when magazines already holds items. If it is still empty at this
     * point, no view changes here and the spinner keeps showing.
     */
    override fun onAPISuccess() {
        logdExt("onAPISuccess")

        if (!isAdded) {
            return
        }

        if (magazines.size > 0) {
            retryContainer?.visibility = View.GONE
            progressBar?.hide()
            swipeRefresh?.isRefreshing = false
            endProgressBar?.hideProgressBar()
            recyclerView?.visibility = View.VISIBLE
            mAdapter.setItems(magazines)
        }
    }

    /**
     * The flag defaults to true and is cleared only when the sequence finishes or is cancelled, so
     * a spotlight that never completes is shown again the next time.
     */
    private fun showTapTargetOnce() {

        if (!isAdded) {
            return
        }
        val context = context as Context
        if (AppUtils.getBooleanPref(context, "IS_MAGAZINE_SCREEN_FIRST_TIME", true)) {
            try {

                val tapTargetViewProperties = TapTargetSequence(activity)

                // The host must be MainActivity, because the target is looked up in its toolbar.
                val mActivity: MainActivity = activity as MainActivity


                // Because the target is cancelable, tapping outside cancels the sequence; that
                // path also clears the flag through onSequenceCanceled.
                val archiveTarget = TapTarget.forToolbarMenuItem(
                    mActivity.getToolbar(),
                    R.id.action_archive_magazine,
                    resources.getString(R.string.spot_light_magazine_archive),
                    resources.getString(R.string.spot_light_magazine_archive_description)
                ).outerCircleColor(R.color.colorPrimary)
                    .targetCircleColor(R.color.white)
                    .transparentTarget(true)
                    .targetRadius(40)
                    .cancelable(true)

                tapTargetViewProperties.targets(archiveTarget)
                    .listener(object : TapTargetSequence.Listener {
                        override fun onSequenceCanceled(lastTarget: TapTarget?) {
                            // The callback can arrive later than the call that started the
                            // sequence, so the same isAdded check is repeated before context is read.
                            if (!isAdded) {
                                return
                            }
                            val context = context as Context
                            AppUtils.putBooleanPref(context, "IS_MAGAZINE_SCREEN_FIRST_TIME", false)
                        }

                        override fun onSequenceFinish() {
                            if (!isAdded) {
                                return
                            }
                            val context = context as Context
                            AppUtils.putBooleanPref(context, "IS_MAGAZINE_SCREEN_FIRST_TIME", false)
                        }

                        override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
                        }
                    })

                tapTargetViewProperties.start()
            } catch (ex: IllegalArgumentException) {
                // The toolbar menu item may not exist yet; try again shortly
                Handler().postDelayed(Runnable {
                    // Re-enters showTapTargetOnce after 500 ms and repeats while the exception
                    // recurs and the flag stays true; the isAdded check ends the loop once the
                    // fragment is detached.
                    showTapTargetDelayed()
                }, 500)
            }

        }
    }

    private fun showTapTargetDelayed() {
        showTapTargetOnce()
    }

    /**
     * Rebuilds the archive list from the current magazines and stores it on MagazineGridFragment2
     * before navigation; if callback is null, no fragment is shown.
     */
    override fun onFilterSelected(archiveModel: MagazineArchiveModel, startDate: Long, endDate: Long) {
        val modelList = ArrayList<MagazineArchiveModel>()
        for (model in magazines) {
            modelList.add(MagazineArchiveModel(model.entityId, model.name))
        }

        val fragment: BaseFragment =
            MagazineGridFragment2.newInstance(archiveModel, startDate, endDate)
        MagazineGridFragment2.setArchiveList(modelList)

        callback?.replaceFragment(fragment, fragment.screenName, "slide_left")

    }

    /**
     * Hides every loading indicator and the swipe container, then shows the retry panel; each call
     * sets a fresh click listener in place of the previous one.
     */
    private fun showError(text: CharSequence?) {
        progressBar?.hide()
        endProgressBar?.hideProgressBar()
        swipeRefresh?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = text
        retryButton?.setOnClickListener { onRetryClick(it) }
    }

    /**
     * The retry is scheduled on UiDispatcher rather than run inside the click, and it repeats the
     * full load.
     */
    private fun onRetryClick(v: View) {
        UiDispatcher.instance.schedule(Runnable {
            retryLoad()
        })
    }

    private fun retryLoad() {
        loadMagazines()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context: Context = requireContext()
        // Created only here, after onCreateView, because it needs a context and the callback used
        // for navigation.
        mAdapter = MagazineAdapter(context, callback)


        recyclerView?.let {
            it.layoutManager = createVerticalLayoutManager(it)

        }

        recyclerView?.adapter = mAdapter
        recyclerView?.addOnScrollListener(scrollListener)

        observeMagazines()


        // The magazinesList argument is ignored, and the tab models are built from this fragment's
        // magazines with entityId turned into a string. position is passed unchanged, so it
        // indexes modelList in the order of magazines.
        mAdapter.setListener(object : MagazineAdapter.MagazineSelectionListener {
            override fun onMagazineSelected(magazinesList: ArrayList<MagazinesItem>, position: Int) {

                UiDispatcher.instance
                    .schedule(Runnable {

                        val modelList = ArrayList<MagazineTabInfoModel>()
                        for (model in magazines) {
                            modelList.add(MagazineTabInfoModel("${model.entityId}", model.name))
                        }


                        MagazineGridTabActivity.Launcher.launch(
                            activity as AppCompatActivity,
                            position, modelList,
                            ""
                        )
                    })
            }
        })

        // Pull-to-refresh is turned off, so a reload happens only through the retry button.
        swipeRefresh?.isEnabled = false
        loadMagazines()

        AsyncTask.execute {
            trackScreenView()
        }



        // Runs every time the activity is created, but shows the spotlight only while the
        // first-time flag is still set.
        showTapTargetOnce()
    }

    /**
     * Needs an attached activity, since its application context is asserted non-null. When online,
     * it shows the spinner, empties the list and passes the empty list to the adapter so old items
     * disappear, then fetches with this fragment as the ErrorHandler. When offline, it shows the
     * no-internet error, and the offline dialog as well if the host is MainActivity.
     */
    private fun loadMagazines() {
        val context: Context = activity?.applicationContext!!
        if (NetworkUtils.isConnected(context)) {
            progressBar?.show()
            retryContainer?.visibility = View.GONE
            swipeRefresh?.visibility = View.VISIBLE
            magazines.clear()
            mAdapter.setItems(magazines)
            mMagazineViewModel.fetchMagazines(5, 0, this)
        } else {
            showError(activity?.getText(R.string.no_internet))
            if (activity is MainActivity) {
                (activity as MainActivity).showOfflineDialog()
            }
        }

    }

    companion object {
        var spanCount = 0
        var scrollPosition = 0
        var selectedTab :Int= 0


        /**
         * Creates the fragment with no arguments bundle; all of its data comes from the view model
         * after creation.
         */
        fun newInstance(): MagazineFragment {
            return MagazineFragment()
        }
    }
}
