/*
 * Shows a three-column grid of issues for one selected magazine and date range, and lets the user
 * switch magazine or range from an archive dialog. The selection and the archive list live in
 * companion fields. newInstance, setArchiveList and onFilterSelected write them, and onCreate,
 * onActivityCreated and loadMagazines read them. onActivityCreated builds the adapter, starts the
 * first fetch and observes magazineLiveData, whose emissions refill the issue list. The fetch
 * passes this fragment as the ErrorHandler, so onAPISuccess and onAPIFailure choose between the
 * grid and the retry panel, while menu and retry taps run later through UiDispatcher.
 */
package app.ui.fragments

import analytics.AppUtils
import analytics.TrackingSource
import analytics.createGridLayoutManager
import analytics.inflateView
import analytics.trackEvent
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.IssuesAdapter
import app.collection.MagazineViewModel
import app.state.UiDispatcher
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.latest.home.magazines.IssuesItem
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.MagazineArchiveModel
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView

class MagazineGridFragment2 : BaseFragment(), ErrorHandler,
        MagazineArchiveFragment.OnFilterListener {
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: IssuesAdapter
    lateinit var magazineViewModel: MagazineViewModel
    /**
     * Backs the grid: each response replaces its contents, and onAPISuccess and showIssues check
     * it for emptiness.
     */
    private val issues = ArrayList<IssuesItem>()
    private var progressBar: AVLoadingIndicatorView? = null
    private var paginationProgress: EndLessScrollProgressBar? = null

    /**
     * These fields are held in the companion rather than in fragment arguments, so every instance
     * of this fragment reads and writes the same selection.
     */
    companion object {
        private var startDate: Long = 0
        private var endDate: Long = 0
        private var selectedMagazine: MagazineArchiveModel? = null
        private var archiveList: ArrayList<MagazineArchiveModel> = ArrayList()
        /**
         * Stores the selection first and then returns a fresh fragment without arguments, so the
         * values must be set before onCreate and onActivityCreated read them.
         */
        fun newInstance(
                archiveModel: MagazineArchiveModel,
                start: Long,
                end: Long
        ): MagazineGridFragment2 {
            startDate = start
            endDate = end
            selectedMagazine = archiveModel
            return MagazineGridFragment2()
        }

        /**
         * Must be called before onCreate for the archive menu to appear, because onCreate checks
         * this list only once.
         */
        fun setArchiveList(list: ArrayList<MagazineArchiveModel>) {
            archiveList = list
        }
    }

    /**
     * Registers this fragment as the listener, so a choice in the dialog comes back through
     * onFilterSelected. If no activity is attached, nothing is shown.
     */
    private fun showArchiveDialog() {
        val magazineArchiveFragment = MagazineArchiveFragment()
        magazineArchiveFragment.setArchiveListener(this)
        val args = Bundle()
        args.putParcelableArrayList("ARG_ENTITY_LIST", archiveList)
        magazineArchiveFragment.arguments = args
        activity?.supportFragmentManager?.let {
            magazineArchiveFragment.show(
                    it,
                    "magazine archive dialog"
            )
        }
    }

    private fun handleMagazineResponse(response: NewMagazineResponseModel) {
        logdExt("Magazine response :" + response.magazines)
        issues.clear()
        // Only the first magazine's issues are used. The response must hold a non-null magazine
        // list with at least one entry, and its issues must be an ArrayList for the cast.
        issues.addAll(response.magazines!![0].issues as ArrayList<IssuesItem>)
        showIssues()
    }

    /**
     * The archive item does nothing while the archive list is empty. Other items go to the base
     * handler, and its result is dropped.
     */
    private fun handleMenuItemClick(item: MenuItem) {
        if (item.itemId == R.id.action_archive_magazine) {
            if (archiveList.isNotEmpty()) {
                showArchiveDialog()
            }
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun loadMagazines() {
        // Needs an attached activity. When online, it hides the retry panel and the grid and shows
        // the spinner before fetching the stored magazine id and range. When offline, it goes
        // straight to the error panel.
        if (NetworkUtils.isConnected(activity?.applicationContext!!)) {
            progressBar?.show()
            retryContainer?.visibility = View.GONE
            swipeRefreshLayout?.visibility = View.GONE
            magazineViewModel.fetchMagazineById(
                    selectedMagazine!!.entityId!!,
                    startDate,
                    endDate,
                    this
            )
        } else {
            showError(activity?.getText(R.string.no_internet))
        }
    }

    /**
     * Hides both progress indicators and the grid, shows the retry panel with the message, and
     * sets the retry listener again on each call.
     */
    private fun showError(errorMessageString: CharSequence?) {
        if (paginationProgress != null)
            paginationProgress?.hideProgressBar()
        swipeRefreshLayout?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = errorMessageString
        retryButton?.setOnClickListener(this::onRetryClicked)
        progressBar?.hide()
    }

    /**
     * The reload is deferred through UiDispatcher and reuses the stored selection and date range.
     */
    private fun onRetryClicked(view: View) {
        UiDispatcher.instance.schedule({ retryLoad() })
    }

    private fun retryLoad() {
        loadMagazines()
    }

    private fun showIssues() {
        // Returns early while detached. An empty list still reaches the adapter and clears its
        // cells, but leaves the grid's visibility unchanged.
        if (!isAdded) return

        if (!issues.isEmpty()) swipeRefreshLayout?.visibility = View.VISIBLE
        adapter.setItems(issues)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The menu is offered only if the archive list was filled before creation. The ViewModel
        // is scoped to this fragment.
        if (archiveList.isNotEmpty()) {
            setHasOptionsMenu(true)
        } else {
            setHasOptionsMenu(false)
        }

        magazineViewModel = ViewModelProviders.of(
                this,
                MagazineViewModel.MagazineViewModelFactory(GarveFen.getInstance())
        ).get(MagazineViewModel::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears entries already in the menu, so only this fragment's options remain.
        menu.clear()
        inflater.inflate(R.menu.magazine_options_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // If container is null, the view and every field below stay null, and the null-safe calls
        // elsewhere then do nothing.
        val view = container?.inflateView(R.layout.fragment_magazines_grid)
        retryContainer = view?.findViewById(R.id.retry_container)
        errorMessage = view?.findViewById(R.id.error_message)
        retryButton = view?.findViewById(R.id.retry_button)
        swipeRefreshLayout = view?.findViewById(R.id.fragment_magazine_grid_swipeContainer)
        progressBar = view?.findViewById(R.id.fragment_magazine_grid_progress_bar)
        paginationProgress = view?.findViewById(R.id.fragment_magazine_grid_pb_end_progress)
        recyclerView = view?.findViewById(R.id.fragment_magazine_grid_recycler_view)

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns false at once. The real handling runs later on UiDispatcher.
        UiDispatcher.instance.schedule({ handleMenuItemClick(item) })
        return false
    }

    override fun getTitle2(): String {
        return getString(R.string.magazine)
    }

    override fun onAPIFailure() {
        logdExt("onAPIFailure")
        // A failure after detaching is ignored. Otherwise the spinner and refresh indicator stop
        // and a generic message is shown.
        if (isAdded) {
            progressBar?.hide()
            swipeRefreshLayout?.isRefreshing = false
            val errorMessage = activity?.resources?.getString(R.string.oops)
            showError(errorMessage)
        }
    }

    override fun onAPISuccess() {
        logdExt("onAPISuccess")
        if (isAdded) {
            retryContainer?.visibility = View.GONE
            swipeRefreshLayout?.isRefreshing = false
            paginationProgress?.hideProgressBar()
            recyclerView?.visibility = View.VISIBLE
            // Shows the grid or a no-magazines error depending on what the observer has put into
            // issues.
            if (issues.isEmpty()) {
                showError(getString(R.string.err_no_magazines))
            } else {
                showIssues()
            }
            progressBar?.hide()
        }
    }

    override fun onFilterSelected(
            archiveModel: MagazineArchiveModel,
            start: Long,
            end: Long
    ) {
        // Updates the shared selection and the adapter's entity tags before reloading. It is
        // ignored while detached.
        if (!isAdded) return
        startDate = start
        endDate = end
        selectedMagazine = archiveModel
        adapter.setEntityId(selectedMagazine!!.entityId.toString())
        adapter.setEntityTitle(selectedMagazine!!.entityName.orEmpty())
        adapter.setFrom("filter-page")
        loadMagazines()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must exist before loadMagazines and the observer, because showIssues uses
        // this lateinit field.
        adapter = IssuesAdapter(requireContext(), callback)
        adapter.setEntityId(selectedMagazine!!.entityId.toString())
        adapter.setEntityTitle(selectedMagazine!!.entityName.orEmpty())
        adapter.setFrom("filter-page")
        // Three columns per row.
        recyclerView?.layoutManager = recyclerView?.createGridLayoutManager(3)
        recyclerView?.adapter = adapter

        loadMagazines()

        trackEvent(
                activity,
                TrackingSource.SCREEN,
                "[magazine_category_screen] ",
                null,
                "magazine_category_screen"
        )
       // Pull-to-refresh is turned off, so the layout is used only to show or hide the grid.
       swipeRefreshLayout?.isEnabled = false
        AppUtils.trackScreenView(
                activity as Activity,
                "magazine_category_screen",
                ""
        )

        // Observing with viewLifecycleOwner ties delivery to the view's lifecycle, and each
        // emission replaces the issue list.
        magazineViewModel.magazineLiveData.observe(viewLifecycleOwner, Observer {
            handleMagazineResponse(it)
        })
    }
}
