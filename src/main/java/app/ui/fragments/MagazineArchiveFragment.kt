/*
 * Shows a dialog that can't be cancelled, where the user picks a magazine, a year and a month. The
 * choice is reported as the chosen MagazineArchiveModel plus the start and end times of that
 * month. onActivityCreated fills the spinners from the "ARG_ENTITY_LIST" argument, with a
 * placeholder at position 0, and adds year and month lists. Tapping Filter checks the selection
 * and calls the listener registered through setArchiveListener. It then stores the three spinner
 * positions on MagazineListFragment so the next dialog reopens with them, dismisses the dialog and
 * logs analytics.
 */
package app.ui.fragments

import analytics.AnalyticsTracker
import analytics.TrackingSource
import analytics.getGmtTimeMillis
import analytics.showLongToast
import analytics.trackEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.ui.main.models.MagazineArchiveModel
import app.state.UiDispatcher
import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Calendar

class MagazineArchiveFragment : DialogFragment(), View.OnClickListener {

    private var filterButton: TextView? = null
    private var cancelButton: TextView? = null
    private var magazineSpinner: Spinner? = null
    private var yearSpinner: Spinner? = null
    private var monthSpinner: Spinner? = null
    private val magazineNames: ArrayList<String> = ArrayList()
    private var mMagazineList = ArrayList<MagazineArchiveModel>()
    /**
     * Set by the caller through setArchiveListener before Filter is tapped, and cleared on both
     * Filter and Cancel so it is not called again.
     */
    private var archiveListener: OnFilterListener? = null

    interface OnFilterListener {
        fun onFilterSelected(
            model: MagazineArchiveModel,
            startMils: Long,
            endMils: Long
        )
    }

    private fun logArchiveEvent(eventAction: String, screenName: String) {
        val bundle = Bundle()
        bundle.putString("action", eventAction)
        bundle.putString("Magazine", screenName)
        trackEvent(
            context,
            TrackingSource.EVENT,
            "[Archive] ",
            bundle,
            screenName
        )
        AnalyticsTracker.getInstance().logFirebaseEvent("Archive", bundle)


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps don't close the dialog, so it ends only through Filter or
        // Cancel.
        this.isCancelable = false
    }

    fun setArchiveListener(listener: OnFilterListener?) {
        archiveListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_magazine_archive, container, false)
        filterButton = rootView?.findViewById(R.id.fragment_magazine_archive_tv_filter)
        cancelButton = rootView?.findViewById(R.id.fragment_magazine_archive_tv_cancel)
        magazineSpinner =
            rootView?.findViewById(R.id.fragment_magazine_archive_sp_magazine_list)
        yearSpinner = rootView?.findViewById(R.id.fragment_magazine_archive_sp_year_list)
        monthSpinner = rootView?.findViewById(R.id.fragment_magazine_archive_sp_month_list)

        return rootView
    }

    override fun onClick(view: View?) {
        // The magazine position is read at click time and passed into the scheduled work. The year
        // and month are read later, inside handleFilterClick.
        val magazineSelectedPosition = magazineSpinner?.selectedItemPosition
        UiDispatcher.schedule({
            handleFilterClick(
                view,
                magazineSelectedPosition
            )
        })
    }

    private fun handleFilterClick(view: View?, selectedMagazinePos: Int?) {
        val id = view?.id
        if (id == null) {
            return
        } else if (id == R.id.fragment_magazine_archive_tv_filter) {
            // Position 0 is the placeholder, meaning nothing is chosen. Position p maps to
            // mMagazineList[p - 1], so position 3 selects index 2.
            if (selectedMagazinePos == 0) {
                activity?.let { showLongToast(it, "Please select a magazine category.") }
                return
            }
            val selectedYear = yearSpinner?.selectedItem.toString()
            // The month position equals the Calendar month constant (0 for the first month),
            // because the month list is built in Calendar order.
            val selectedMonth = monthSpinner?.selectedItemPosition!!
            val dateRange = getDateRange(selectedMonth, selectedYear.toInt())
            val (startDateInMilli, endDateInMilli) = dateRange

            if (archiveListener != null) {
                val selectedMagazine = mMagazineList[selectedMagazinePos!! - 1]
                archiveListener!!.onFilterSelected(selectedMagazine, startDateInMilli, endDateInMilli)
            }
            if (selectedMagazinePos != null) {
                MagazineListFragment.setMagazinePosition(selectedMagazinePos)
            }
            // These saved positions are what onActivityCreated restores the next time the dialog
            // is built.
            MagazineListFragment.setMonthPosition(selectedMonth)
            MagazineListFragment.setYearPosition(yearSpinner?.selectedItemPosition!!)
            archiveListener = null
            dismiss()
            logdExt("filter for startDAteInMilli == $dateRange")
            // Runs after dismiss and reads the same magazine again for the log and the analytics
            // label. The month is shown one-based in the label, so position 0 is written as 1.
            val selectedMagazine = mMagazineList[selectedMagazinePos!! - 1]
            val selectedMagazineName = selectedMagazine.entityName!!
            logdExt(
                "filter for selectedMagazine == $selectedMagazine " + "&& selectedYear == $selectedYear " + "&& selectedMonth == ${selectedMonth + 1}"
            )
            logArchiveEvent(
                "Archive",
                "$selectedMagazineName - $selectedYear - ${selectedMonth + 1}"
            )
        } else if (id == R.id.fragment_magazine_archive_tv_cancel) {
            archiveListener = null
            dialog?.dismiss()
        }
    }

    /**
     * clear() resets every field, so the start is local midnight on day 1 of the given month. The
     * end moves to the last day that getActualMaximum reports (28 or 29 for month 1, depending on
     * the year). HOUR 11 with PM gives 23:59:59, and milliseconds stay at 0. Both values pass
     * through getGmtTimeMillis before they are returned.
     */
    private fun getDateRange(month: Int, year: Int): Pair<Long, Long> {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))
        val startDateInMilli = calendar.timeInMillis
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar[Calendar.HOUR] = 11
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar.set(Calendar.AM_PM, Calendar.PM)
        val endDateInMilli = calendar.timeInMillis
        return Pair(getGmtTimeMillis(this, startDateInMilli), getGmtTimeMillis(this, endDateInMilli))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The argument list must be present. The log below reads element 0, so the list must also
        // be non-empty, and every entityName must be non-null.
        mMagazineList = arguments?.getParcelableArrayList("ARG_ENTITY_LIST")!!
        logdExt(
            "mMagazine list is == " + mMagazineList[0].entityId + " && entityName == " + mMagazineList[0].entityName
        )
        for (magazine in mMagazineList) {
            magazineNames.add(magazine.entityName!!)
        }
        // placeholder entry, so magazine positions in the spinner are offset by one
        magazineNames.add(0, "Choose Magazine")

        filterButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)

        /*add magazine list to the SPINNER */
        val magazineArrayAdapter: ArrayAdapter<*> =
            ArrayAdapter<String>(requireActivity(), R.layout.magazine_archive_text_layout, magazineNames)
        magazineArrayAdapter.setDropDownViewResource(R.layout.magazine_archive_text_layout)
        magazineSpinner?.adapter = magazineArrayAdapter

        /*add year to SPINNER */
        var initYear = Calendar.getInstance()[Calendar.YEAR]
        val years = ArrayList<Int>()
        // Years run from the current year down to 2006, newest first, so position 0 is the current
        // year. The selected item's text is later parsed back with toInt.
        while (initYear > 2005) {
            years.add(initYear)
            initYear--
        }
        val yearArrayAdapter: ArrayAdapter<*> =
            ArrayAdapter<Int>(requireActivity(), R.layout.magazine_archive_text_layout, years)
        yearArrayAdapter.setDropDownViewResource(R.layout.magazine_archive_text_layout)
        yearSpinner?.adapter = yearArrayAdapter

        /*add months to the SPINNER */
        val months = DateFormatSymbols.getInstance().months.copyOfRange(0, Calendar.DECEMBER + 1)
        val monthArrayAdapter: ArrayAdapter<*> =
            ArrayAdapter<Any?>(requireActivity(), R.layout.magazine_archive_text_layout, months)
        monthArrayAdapter.setDropDownViewResource(R.layout.magazine_archive_text_layout)
        monthSpinner?.adapter = monthArrayAdapter

        // Restores the positions saved by the last filter. If an ArrayIndexOutOfBoundsException is
        // thrown, the remaining restores are skipped and the exception is only logged.
        try {
            monthSpinner?.setSelection(MagazineListFragment.getMonthPosition())
            yearSpinner?.setSelection(MagazineListFragment.getYearPosition())
            magazineSpinner?.setSelection(MagazineListFragment.getMagazinePosition())
        } catch (exception: ArrayIndexOutOfBoundsException) {
            logeExt(exception.localizedMessage)
        }

    }


}
