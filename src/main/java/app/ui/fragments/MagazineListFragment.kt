/*
 * Fetches a short list of magazines through a view model and shows it, with paths from that list
 * to a magazine's issue tabs and to a month archive. onViewCreated sets up the adapter, observes
 * the view model's live data and starts loadMagazines. Each response reaches showMagazines through
 * the observer, while fetchMagazines is given this fragment as its ErrorHandler, whose
 * onAPISuccess and onAPIFailure stop the loaders or show the error. Every response overwrites the
 * shared magazines list, and archiveEntries and openMagazineTabs build their lists from it, so
 * both reflect only the latest response. Menu taps, magazine taps and retries are posted through
 * UiDispatcher instead of running inside the click callback.
 */
package app.ui.fragments

import android.os.Bundle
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics.AnalyticsTracker
import analytics.createVerticalLayoutManager
import app.adapters.MagazineAdapter
import app.collection.MagazineViewModel
import com.garvefen.vikatan.GarveFen
import app.state.UiDispatcher
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.latest.home.magazines.MagazinesItem
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.vikatan.ui.main.activities.MagazineGridTabActivity
import com.garvefen.vikatan.ui.main.models.MagazineArchiveModel
import com.garvefen.vikatan.ui.main.models.MagazineTabInfoModel
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView

/**
 * The Magazines tab: the latest issue of every magazine (fragment_magazine_list). Tapping a
 * magazine opens its issues in tabs; the archive menu item lets the reader pick a magazine and a
 * month, which opens that month's issues. isLoaded turns true once magazines have been shown.
 */
class MagazineListFragment : BaseFragment(), ErrorHandler, MagazineArchiveFragment.OnFilterListener {

    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null
    private var progressBar: AVLoadingIndicatorView? = null
    private var endProgressBar: EndLessScrollProgressBar? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: MagazineAdapter? = null
    private lateinit var viewModel: MagazineViewModel

    /**
     * Cleared and refilled in place on every response; the archive dialog and the tab screen take
     * their entries from it.
     */
    private val magazines = ArrayList<MagazinesItem>()

    var isLoaded: Boolean = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same view model and its live data survive a rotation.
        // The factory hands it the application instance.
        viewModel = ViewModelProvider(this, MagazineViewModel.MagazineViewModelFactory(GarveFen.instance)).get(MagazineViewModel::class.java)
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items inflated earlier into the shared menu, so only the magazine
        // menu's items show.
        menu.clear()
        inflater.inflate(R.menu.magazine_options_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_archive_magazine) {
            // Returning true marks the item handled, so the super call below is skipped.
            UiDispatcher.schedule(Runnable { openArchiveDialog() })
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getTitle2(): String? {
        return getString(R.string.magazine)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_magazine_list, container, false)
        retryContainer = view.findViewById(R.id.retry_container)
        errorMessage = view.findViewById(R.id.error_message)
        retryButton = view.findViewById(R.id.retry_button)
        progressBar = view.findViewById(R.id.fragment_magazine_list_progress_bar)
        endProgressBar = view.findViewById(R.id.fragment_magazine_list_pb_end_progress)
        swipeRefresh = view.findViewById(R.id.fragment_magazine_list_swipeContainer)
        recyclerView = view.findViewById(R.id.fragment_magazine_list_recycler_view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val magazineAdapter = MagazineAdapter(requireContext(), callback)
        magazineAdapter.setListener(object : MagazineAdapter.MagazineSelectionListener {
            override fun onMagazineSelected(items: ArrayList<MagazinesItem>, position: Int) {
                UiDispatcher.schedule(Runnable { openMagazineTabs(position) })
            }
        })
        adapter = magazineAdapter
        recyclerView?.let {
            it.layoutManager = createVerticalLayoutManager(it)
            it.adapter = magazineAdapter
        }
        // Pull-to-refresh is off; the layout is only shown, hidden and told to stop refreshing by
        // loadMagazines, onAPISuccess and showError.
        swipeRefresh?.isEnabled = false
        // Bound to the view's lifecycle, so the observer goes away with the view and a recreated
        // view gets a new one. A null value is ignored.
        viewModel.magazineLiveData.observe(viewLifecycleOwner, Observer<NewMagazineResponseModel> { response ->
            if (response != null) showMagazines(response)
        })
        // Runs on every view creation. If the live data already holds a response, the observer
        // also delivers that response at once.
        loadMagazines()
        logEvent("magazine_screen_view")
    }

    private fun loadMagazines() {
        // With no attached activity nothing happens, not even the error view.
        val context = activity?.applicationContext ?: return
        if (NetworkUtils.isConnected(context)) {
            progressBar?.show()
            retryContainer?.visibility = View.GONE
            swipeRefresh?.visibility = View.VISIBLE
            // Asks for MAGAZINE_LIMIT (5) items from offset 0. The spinner stays up until
            // onAPISuccess or showError hides it.
            viewModel.fetchMagazines(MAGAZINE_LIMIT, MAGAZINE_OFFSET, this)
        } else {
            showError(getString(R.string.no_internet))
        }
    }

    private fun showMagazines(response: NewMagazineResponseModel) {
        // The list is cleared before the check, so a null or empty response empties the adapter
        // and shows the error. isLoaded is only ever set to true here, so it stays true after a
        // later empty response.
        magazines.clear()
        val loadedMagazines = response.magazines
        if (loadedMagazines.isNullOrEmpty()) {
            adapter?.setItems(magazines)
            showError(getString(R.string.oops))
        } else {
            magazines.addAll(loadedMagazines)
            adapter?.setItems(magazines)
            isLoaded = true
        }
    }

    override fun onAPISuccess() {
        // The callback can arrive after the fragment has been detached; in that case it is
        // ignored.
        if (!isAdded) return
        progressBar?.hide()
        endProgressBar?.hideProgressBar()
        swipeRefresh?.isRefreshing = false
        // When an empty response has already switched to the error view, magazines is empty, so
        // this leaves that view as it is.
        if (magazines.isNotEmpty()) {
            retryContainer?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    override fun onAPIFailure() {
        // showError calls getString, which needs an attached fragment.
        if (!isAdded) return
        showError(getString(R.string.oops))
    }

    private fun showError(message: CharSequence) {
        progressBar?.hide()
        endProgressBar?.hideProgressBar()
        swipeRefresh?.isRefreshing = false
        swipeRefresh?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message
        // The listener is set again on each error, replacing the previous one. A retry runs
        // loadMagazines, which hides this block again.
        retryButton?.setOnClickListener { UiDispatcher.schedule(Runnable { loadMagazines() }) }
    }

    /**
     * Builds one entry per loaded magazine, in list order, so an entry's index matches the
     * magazine's list position.
     */
    private fun archiveEntries(): ArrayList<MagazineArchiveModel> {
        val entries = ArrayList<MagazineArchiveModel>()
        for (magazine in magazines) {
            entries.add(MagazineArchiveModel(magazine.entityId, magazine.name))
        }
        return entries
    }

    /**
     * Opens the archive picker over the loaded magazines; nothing happens before any have loaded.
     */
    private fun openArchiveDialog() {
        // The isAdded check is needed because this runs later than the menu tap, when the fragment
        // may already be gone.
        if (magazines.isEmpty() || !isAdded) return
        val archiveFragment = MagazineArchiveFragment()
        archiveFragment.setArchiveListener(this)
        val args = Bundle()
        args.putParcelableArrayList("ARG_ENTITY_LIST", archiveEntries())
        archiveFragment.arguments = args
        archiveFragment.show(parentFragmentManager, "magazine archive dialog")
        logEvent("magazine_filter_click")
    }

    private fun openMagazineTabs(position: Int) {
        // Tabs are built from the whole list, so position indexes them directly. For example,
        // tapping the third magazine passes 2 and opens on the tab for magazines[2]. A null name
        // becomes an empty title.
        val host = activity as? AppCompatActivity ?: return
        val tabs = ArrayList<MagazineTabInfoModel>()
        for (magazine in magazines) {
            tabs.add(MagazineTabInfoModel("${magazine.entityId}", magazine.name ?: ""))
        }
        MagazineGridTabActivity.launch(host, position, tabs, "")
    }

    override fun onFilterSelected(model: MagazineArchiveModel, startMils: Long, endMils: Long) {
        val fragment = MagazineGridFragment2.newInstance(model, startMils, endMils)
        // The archive list is set on the grid screen before the replace, so that screen offers the
        // same magazines. startMils and endMils carry the picked month's range.
        MagazineGridFragment2.setArchiveList(archiveEntries())
        callback?.replaceFragment(fragment, fragment.getScreenName(), "slide_left")
    }

    private fun logEvent(name: String) {
        // Each event goes both to the tracker's own events and to Firebase, with an empty
        // parameter bundle.
        AnalyticsTracker.getInstance().trackSimpleEvent(name)
        AnalyticsTracker.getInstance().logFirebaseEvent(name, Bundle())
    }

    companion object {
        private const val MAGAZINE_LIMIT = 5
        private const val MAGAZINE_OFFSET = 0

        /**
         * Spinner positions of the archive picker (magazine, month and year), kept for the next
         * time it opens.
         */
        private var magazinePosition = 0
        /**
         * As companion fields, these are shared by every instance and live as long as the process.
         * They start at 0 again after a restart.
         */
        private var monthPosition = 0
        private var yearPosition = 0

        fun newInstance(): MagazineListFragment {
            return MagazineListFragment()
        }

        fun setMagazinePosition(magazinePosition: Int) {
            this.magazinePosition = magazinePosition
        }

        fun getMagazinePosition(): Int {
            return magazinePosition
        }

        fun setMonthPosition(monthPosition: Int) {
            this.monthPosition = monthPosition
        }

        fun getMonthPosition(): Int {
            return monthPosition
        }

        fun setYearPosition(yearPosition: Int) {
            this.yearPosition = yearPosition
        }

        fun getYearPosition(): Int {
            return yearPosition
        }
    }
}
