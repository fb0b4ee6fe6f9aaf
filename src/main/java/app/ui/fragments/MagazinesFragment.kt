/*
 * Shows a grid of magazine issues for one tab, whose info comes from the "TAB_INFO" argument, and
 * loads them through MagazineViewModel. When AppUtils().isKnownMagazineId accepts the tab's id, a
 * month strip and a year spinner are shown. Each selection becomes a start/end millis range that
 * is fetched with fetchMagazineById. For any other id the filter is hidden and issues are paged
 * with fetchMagazinePage as the grid scrolls. Results arrive on magazineLiveData and are appended
 * to the shared issues list, while the ErrorHandler callbacks drive the progress, retry and
 * empty-state views. onCreateView builds the views and filter adapters, and onActivityCreated must
 * set tabInfo and mAdapter before the first load, because the loaders dereference both.
 */
package app.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.latest.home.magazines.IssuesItem
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.MagazineArchiveModel
import com.garvefen.vikatan.ui.main.models.MagazineTabInfoModel
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView
import analytics.AppUtils
import analytics.EventType
import analytics.RecyclerScrollListener
import analytics.convertMillis
import analytics.createGridLayoutManager
import analytics.trackEvent
import app.adapters.IssuesAdapter
import app.collection.MagazineViewModel
import app.collection.MagazineViewModel.MagazineViewModelFactory
import app.state.UiDispatcher
import magazine.filter.MonthAdapter
import magazine.filter.YearAdapter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class MagazinesFragment : BaseFragment(), ErrorHandler,
    MonthAdapter.OnMonthSelectedListener,
    YearAdapter.OnYearSelectedListener {
    private var filterView: ConstraintLayout? = null
    private var monthRecyclerView: RecyclerView? = null
    private var yearSpinner: Spinner? = null
    /**
     * Holds -1 until initCurrentDate stores the calendar month, which is 0-based. onCreateView
     * only scrolls the month strip when this differs from -1.
     */
    private var currentMonth = -1
    private var currentYear = 0
    /**
     * Set back to false whenever the spinner listener is attached, so that the spinner's first
     * onItemSelected call only arms the flag and does not reload.
     */
    private var spinnerReady = false
    var selectedMonthIndex = 0
    var selectedYearIndex = 0
    /**
     * The 0-based month index that applyFilter turns into a date range. onMonthSelected updates
     * it, and initCurrentDate seeds it with the current month.
     */
    private var selectedMonth = 0
    private var verticalLayoutManager: LinearLayoutManager? = null
    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null
    private var endlessProgressBar: EndLessScrollProgressBar? = null
    private var progressBar: AVLoadingIndicatorView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Created in onCreate, so it exists before onCreateView and onActivityCreated use it.
     */
    lateinit var mMagazineViewModel: MagazineViewModel

    /**
     * Read from the arguments in onActivityCreated. getTabInfo callers apply !!, so any load
     * before that point would throw.
     */
    private var tabInfo: MagazineTabInfoModel? = null

    /**
     * Accumulates issues across paged responses in onMagazinesLoaded. It is cleared before each
     * new filter fetch and each first-page fetch, so stale issues are not mixed in.
     */
    private val issues = arrayListOf<IssuesItem>()
    private lateinit var mAdapter: IssuesAdapter
    private val pageSize = 21
    /**
     * Kept as text and parsed with Integer.parseInt in applyFilter. It stays "0" until
     * initCurrentDate replaces it with the current year.
     */
    var yearText = "0"
    private var magazineArchiveList = ArrayList<MagazineArchiveModel>()


    companion object {
        fun newInstance(): MagazinesFragment {
            return MagazinesFragment()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory is given the application instance from GarveFen.instance.
        // ViewModelProviders.of(this, ...) scopes the view model to this fragment.
        val magazineViewModelFactory = MagazineViewModelFactory(GarveFen.instance)
        mMagazineViewModel = ViewModelProviders.of(
            this,
            magazineViewModelFactory
        ).get(MagazineViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(
            R.layout.fragment_magazines_grid,
            container,
            false
        )
        // The month list and the year spinner are looked up inside the filter view, so they are
        // null if that container is missing from the layout.
        filterView = v.findViewById(R.id.magazine_filter_view)
        monthRecyclerView = filterView?.findViewById(R.id.month_recycler_view)
        yearSpinner = filterView?.findViewById(R.id.year_spinner)
        retryContainer = v.findViewById(R.id.retry_container)
        errorMessage = v.findViewById(R.id.error_message)
        retryButton = v.findViewById(R.id.retry_button)
        endlessProgressBar = v.findViewById(R.id.fragment_magazine_grid_pb_end_progress)
        progressBar = v.findViewById(R.id.fragment_magazine_grid_progress_bar)
        swipeRefresh = v.findViewById(R.id.fragment_magazine_grid_swipeContainer)
        recyclerView = v.findViewById(R.id.fragment_magazine_grid_recycler_view)
        val monthNameList = monthNames()
        val yearsList = yearList()


        // This must run before the adapters are built, because MonthAdapter receives currentMonth
        // as its selected position.
        initCurrentDate()
        mMonthAdapter = MonthAdapter(requireContext(), monthNameList.toList(), currentMonth,this)
        // The adapter gets the list newest first. The listener below indexes the same
        // list, so a spinner position maps to the year it shows.
        mYearAdapter =
            YearAdapter(requireContext(), yearsList.toList(), selectedYearIndex,
                this)
        // A horizontal strip for the month names. Scrolling to currentMonth makes this month
        // visible on first show, because the names are listed from index 0 (January) to 11.
        monthLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        if(currentMonth != -1)
            monthLayoutManager?.scrollToPosition(currentMonth)
        verticalLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        monthRecyclerView?.run {
            layoutManager = monthLayoutManager
            adapter = mMonthAdapter
        }

        yearSpinner?.adapter = mYearAdapter
        // Reset each time the listener is set, because the spinner reports its initial selection
        // once an adapter is attached.
        spinnerReady = false

        yearSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // the first selection is fired by the spinner itself when the adapter is set
                if (spinnerReady) {
                    // Keeps the stored index, the adapter's highlighted position and yearText
                    // together. Position 0 is the newest year, since yearList counts down.
                    selectedYearIndex = position
                    mYearAdapter.setSelectedPosition(position)
                    selectedMonthIndex = position
                    // loadIssuesForTab then either applies the month filter for this year or, for
                    // ids that are not known, refetches the first page.
                    yearText = yearsList[position]
                    loadIssuesForTab()

                } else {
                    spinnerReady = true
                }
            }

        }
        return v
    }


    /**
     * Builds upper-case short month names in the default locale, one for each calendar month from
     * 0 to 11. A month whose formatting throws is logged and skipped, so the list can then hold
     * fewer than 12 names.
     */
    fun monthNames(): ArrayList<String> {
        val monthList = ArrayList<String>()
        for (i in 0..11) {
            try {
                val calendar = Calendar.getInstance(TimeZone.getDefault())
                // The day is set to 1 before the month. Otherwise a day such as the 31st, set on a
                // 30-day month, would make the lenient Calendar roll into the next month and
                // repeat a name.
                calendar[Calendar.DAY_OF_MONTH] = 1
                calendar[Calendar.MONTH] = i

                // short month name MMM e.g. SEP
                val format = SimpleDateFormat("MMM")
                val month: String = format.format(calendar.time)
                val monthName = month.uppercase()
                monthList.add(monthName)
            } catch (e: Exception) {
                logdExt("===Exception$e")
            }
        }
        return monthList
    }

    /**
     * Lists years as strings from the current year down to 2006 inclusive, newest first. For a
     * current year Y this gives Y, Y-1, …, 2006.
     */
    fun yearList(): ArrayList<String> {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val yearList = ArrayList<String>()
        for (i in year downTo 2005 + 1) {
            yearList.add(i.toString())
        }
        return yearList
    }


    /**
     * Stores the current year in both currentYear and yearText, and the current 0-based month in
     * both currentMonth and selectedMonth, so the first filter targets this month.
     */
    fun initCurrentDate() {
        val calendar = Calendar.getInstance()
        currentYear = calendar[Calendar.YEAR]
        yearText = "$currentYear"
        val month = calendar.get(Calendar.MONTH)
        currentMonth = month
        selectedMonth = currentMonth
        println("Current year and Month === $month ===== $currentYear")
    }

    fun getTabInfo(): MagazineTabInfoModel? {
        return tabInfo
    }

    fun getPageSize(): Int {
        return pageSize
    }

    fun getEndlessProgressBar(): EndLessScrollProgressBar? {
        return endlessProgressBar
    }

    /**
     * Returns a pair of start and end millis for the given month and year
     */
    private fun monthRangeMillis(mon: Int, year: Int): Pair<Long, Long> {
        // clear() zeroes every field, so the start is midnight on the first day of the month in
        // the default time zone.
        val start = Calendar.getInstance()
        start.clear()
        start.set(Calendar.MONTH, mon)
        start.set(Calendar.YEAR, year)
        start.set(Calendar.DAY_OF_MONTH, start.getActualMinimum(Calendar.DAY_OF_MONTH))
        val startMillis = start.timeInMillis

        // The end is cloned from the start so that it keeps the same year and month. Only the day
        // and time are then moved.
        val end = start.clone() as Calendar
        // getActualMaximum follows the month's real length, so February gives 28 or 29 depending
        // on the year.
        end.set(Calendar.DAY_OF_MONTH, start.getActualMaximum(Calendar.DAY_OF_MONTH))
        // HOUR is the 12-hour field, so 11 combined with AM_PM set to PM gives 23:59:59.
        // Milliseconds stay 0 from clear().
        end.set(Calendar.HOUR, 11)
        end.set(Calendar.MINUTE, 59)
        end.set(Calendar.SECOND, 59)
        end.set(Calendar.AM_PM, Calendar.PM)

        val endMillis = end.timeInMillis
        // The first value is the start of the month and the second is the end.
        return (convertMillis(startMillis) to convertMillis(endMillis))
    }

    private val scrollListener = object : RecyclerScrollListener() {

        override fun onScrolled(dx: Int, dy: Int) {
            // "on scrolled" no op
        }

        // Paging only applies to ids that isKnownMagazineId rejects. Known ids are loaded per
        // month by applyFilter and never page.
        override fun onLoadMore(page: Int) {
            val tab = getTabInfo()!!
            if (!AppUtils().isKnownMagazineId(tab.entityId)) {
                getEndlessProgressBar()?.showProgressBar()
                mMagazineViewModel.fetchMagazinePage(
                    tab.entityId.toInt(),
                    getPageSize(), page, this@MagazinesFragment
                )
            }
        }
    }

    private fun observeMagazines() {
        val observer = androidx.lifecycle.Observer<NewMagazineResponseModel> { magazines ->
            onMagazinesLoaded(magazines)
        }
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
        // is added again when the view is recreated.
        mMagazineViewModel.magazineLiveData.observe(viewLifecycleOwner, observer)
    }

    private fun onMagazinesLoaded(response: NewMagazineResponseModel) {
        logdExt("Magazine response :" + response.magazines)

        // Only the first magazine in the response is read. A null magazines list or an empty one
        // throws here.
        val issue = response.magazines!![0].issues

        // The response issues are appended rather than replacing the list, so pages loaded by
        // onLoadMore build on earlier ones.
        issues.addAll(issue as ArrayList<IssuesItem>)

        // The listener is removed before it is added back. addOnScrollListener does not
        // deduplicate, so each response would otherwise attach another copy.
        recyclerView?.removeOnScrollListener(scrollListener)
        updateListVisibility()
        recyclerView?.addOnScrollListener(scrollListener)
    }


    /**
     * Checks connectivity, then picks the month-filter path or the paging path based on the tab's
     * id. With no connection it shows the no-internet error instead.
     */
    private fun loadIssuesForTab() {
        var isConnected = NetworkUtils.isConnected(context?.applicationContext!!)
        if (isConnected) {

            val tab = getTabInfo()!!
            if (AppUtils().isKnownMagazineId(tab.entityId)) {
                filterView?.visibility = View.VISIBLE
                // The endless-scroll listener is reset on both paths, so its page tracking
                // restarts for the new query.
                scrollListener.reset()
                progressBar?.show()
                retryContainer?.visibility = View.GONE
                swipeRefresh?.visibility = View.VISIBLE
                applyFilter()
            } else {
                filterView?.visibility = View.GONE
                issues.clear()
                scrollListener.reset()
                // Requests page 0 of size pageSize. Later pages come from onLoadMore as the user
                // scrolls.
                mMagazineViewModel.fetchMagazinePage(
                    tab.entityId.toInt(),
                    getPageSize(), 0, this@MagazinesFragment
                )

            }
        } else {
            showError(context?.getText(R.string.no_internet))
        }
    }

    /**
     * Hides both progress indicators and the list container and shows the retry panel. The retry
     * button reruns loadIssuesForTab through UiDispatcher.schedule.
     */
    private fun showError(message: CharSequence?) {
        progressBar?.hide()
        endlessProgressBar?.hideProgressBar()
        swipeRefresh?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message
        retryButton?.setOnClickListener {
            UiDispatcher.schedule({
                retryLoad()
            })
        }
    }

    /**
     * Retrying repeats the whole tab load, so for known ids it reapplies the current month and
     * year filter.
     */
    private fun retryLoad() {
        loadIssuesForTab()
    }

    /**
     * Shown by applyFilter when the chosen month is not earlier than the current one. Both buttons
     * only dismiss the dialog, and no fetch follows.
     */
    fun showFutureDateAlert() {
        var customAlertDialog: AlertDialog? = null
        val alertDialogBuilder = AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
        val inflater: LayoutInflater = LayoutInflater.from(requireActivity())
        val dialogView: View = inflater.inflate(R.layout.custom_alert_view, null)
        alertDialogBuilder.setView(dialogView)

        val headerImage: ConstraintLayout = dialogView.findViewById(R.id.alert_header)
        val titleHeader: ConstraintLayout = dialogView.findViewById(R.id.alert_title)
        val alertTitle: TextView = dialogView.findViewById(R.id.tv_alert_title)
        val alertMessage: TextView = dialogView.findViewById(R.id.tv_alert_message)
        val alertImageView: ImageView = dialogView.findViewById(R.id.alert_imageView)
        val buttonPositive: Button = dialogView.findViewById(R.id.btn_positive)
        val buttonNegative: Button = dialogView.findViewById(R.id.btn_negative)


        alertTitle.text = "Search"
        alertMessage.text = "Search  should  to be earlier than the current at date."
        buttonNegative.text = "Cancel"
        buttonPositive.text = "ok"
        alertImageView.setBackgroundResource(R.drawable.ic_alert_default)
        headerImage.visibility = View.VISIBLE
        titleHeader.visibility = View.GONE

        // The lambdas capture the customAlertDialog variable, not its value. It is assigned below,
        // before any click can happen, so dismiss reaches the created dialog.
        buttonNegative.setOnClickListener { v -> dismissAlert(customAlertDialog, v) }
        buttonPositive.setOnClickListener { v -> dismissAlertOk(customAlertDialog, v) }

        customAlertDialog = alertDialogBuilder.create()
        customAlertDialog?.show()

    }

    private fun dismissAlert(customAlertDialog: Dialog?, view: View) {
        val dialog = customAlertDialog as AlertDialog?
        dialog?.dismiss()
    }

    private fun dismissAlertOk(customAlertDialog: Dialog?, view: View) {
        val dialog = customAlertDialog as AlertDialog?
        dialog?.dismiss()

    }

    /**
     * Does nothing once the fragment is detached. An empty list hides the grid and shows the
     * no-magazines error; otherwise mAdapter receives the whole accumulated list.
     */
    private fun updateListVisibility(){
        if (isAdded) {
            if (issues.isEmpty()) {
                recyclerView?.visibility = View.GONE
                showError(getText(R.string.err_no_magazines))
            } else {
                swipeRefresh?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
                mAdapter.setItems(issues)
                logdExt("Magazine filter adapter not null")
            }
        }
    }

    /**
     * Calling onLoadFinished lets the scroll listener ask for more pages later, even after a
     * failed request.
     */
    override fun onAPIFailure() {
        logdExt( "onAPIFailure")

        if (isAdded) {
            progressBar?.hide()
            swipeRefresh?.isRefreshing = false
            scrollListener.onLoadFinished()
            showError(context?.resources?.getString(R.string.oops))
        }
    }

    /**
     * This only resets progress and visibility. The list contents themselves come through
     * magazineLiveData into onMagazinesLoaded.
     */
    override fun onAPISuccess() {
        logdExt( "onAPISuccess")
        if (isAdded) {
            retryContainer?.visibility = View.GONE
            progressBar?.hide()
            swipeRefresh?.isRefreshing = false
            getEndlessProgressBar()?.hideProgressBar()
            recyclerView?.visibility = View.VISIBLE
            scrollListener.onLoadFinished()
            updateListVisibility()
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The tab info is read before the adapter and the first load, both of which dereference it
        // with !!.
        tabInfo = arguments?.getParcelable("TAB_INFO")

        val context = requireContext()
        mAdapter = IssuesAdapter(context, callback)
        mAdapter.setEntityId(tabInfo!!.entityId)
        mAdapter.setEntityTitle(tabInfo!!.name)
        mAdapter.setFrom("grid-page")
        // The issues grid has 3 columns, built by createGridLayoutManager.
        recyclerView?.layoutManager = createGridLayoutManager(recyclerView!!,3)
        recyclerView?.adapter = mAdapter
        // The observer is registered before the first request, so a response is not missed.
        observeMagazines()
        loadIssuesForTab()
        trackEvent(
            context, EventType.SCREEN, "[magazine_category_screen] ",
            null, "magazine_category_screen"
        )
        // Pull-to-refresh is disabled. The layout is still shown or hidden as the container of the
        // list.
        swipeRefresh?.isEnabled = false
        AppUtils.trackScreenView(context as Activity, "magazine_category_screen", "")
    }

    private var monthLayoutManager: LinearLayoutManager? =
        null

    private lateinit var mMonthAdapter: MonthAdapter
    private lateinit var mYearAdapter: YearAdapter


    /**
     * The position is stored even when it is -1, but a fetch only runs for a real month index.
     */
    override fun onMonthSelected(position: Int, month: String) {
        selectedMonth = position
        if(position != -1){
            applyFilter()
        }

    }

    /**
     * Fetches issues for selectedMonth in the year held by yearText. It shows the future-date
     * alert when yearText equals the first value of getCurrentYearMonth and that pair's second
     * value is below selectedMonth + 1. For example, a selectedMonth of 4 is compared against 5.
     */
    fun applyFilter() {
        val yearString = yearText
        val monthIndex = selectedMonth
        var currentYearMonth = AppUtils().getCurrentYearMonth()
        val year = currentYearMonth.first
        val month = currentYearMonth.second
        if (year == Integer.parseInt(yearText) && month < selectedMonth + 1) {
            showFutureDateAlert()
        } else {
            // The range spans from the first to the last millisecond of that month, as built by
            // monthRangeMillis.
            val millis = monthRangeMillis(monthIndex, Integer.parseInt(yearString))
            fetchMagazineById(millis.first, millis.second)
            logdExt("filter for startDAteInMilli == $millis")
        }
    }

    private fun fetchMagazineById(
        startDateInMilli: Long,
        endDateInMilli: Long
    ) {
        val isConnected = NetworkUtils.isConnected(context?.applicationContext!!)
        if (isConnected) {
            // The previous results are cleared before the request, so the grid shows only issues
            // within the new date range.
            issues.clear()
            progressBar?.show()
            retryContainer?.visibility = View.GONE
            swipeRefresh?.visibility = View.GONE
            // The tab's entityId is parsed as an Int, so a non-numeric id throws here.
            val entityId = getTabInfo()?.entityId?.let { Integer.parseInt(it) }
            mMagazineViewModel.fetchMagazineById(
                entityId!!,
                startDateInMilli,
                endDateInMilli,
                this@MagazinesFragment
            )
        }else{
            showError(context?.getText(R.string.no_internet))
        }
    }

}
