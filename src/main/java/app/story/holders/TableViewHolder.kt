/*
 * Shows a comma-separated story table as a paged, searchable grid. bind splits the element content
 * into rows, sizes a GridLayoutManager from the first row's field count and builds a fresh
 * TableElementAdapter. A spinner sets the page size and a search field filters rows; both paths
 * end in updatePageIndex, which recomputes the shown row range. rows keeps every line, header
 * included, while filteredRows holds what the adapter currently shows.
 */
package app.story.holders

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TableElementAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class TableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Filterable {
    private var context: Context? = null
    private var hasHeader: Boolean = false
    /**
     * Filtering reads this list, so it is only usable after bind has set it.
     */
    private var rows: ArrayList<String>? = null
    private var filteredRows = arrayListOf<String>()
    private var adapter: TableElementAdapter? = null
    /**
     * Kept so the next bind can detach it from the search field before adding a new one.
     */
    private var textWatcher: TextWatcher? = null

    val entrySpinner: AppCompatSpinner? = itemView.findViewById(
        R.id.entries_selector
    )
    /**
     * Stays 0 until the spinner reports a selection.
     */
    private var entriesPerPage: Int = 0
    private var selectedIndex: Int = 0
    private val recyclerView: RecyclerView? = itemView.findViewById(
        R.id.rv_table_view
    )
    private val searchEditText: EditText? = itemView.findViewById(
        R.id.table_view_search_et
    )
    private val previousButton: ImageButton? = itemView.findViewById(
        R.id.table_view_previous_button
    )
    private val nextButton: ImageButton? = itemView.findViewById(
        R.id.table_view_next_button
    )
    private val pageIndexText: TextView? = itemView.findViewById(
        R.id.tv_item_index
    )
    private val dividerView: View? = itemView.findViewById(
        R.id.table_element_vertical_dotted_line
    )

    /**
     * For a non-empty table the label gets first and last row numbers: page 3 with 10 per page
     * over 25 rows gives 21 and 25, the last capped by the data size.
     */
    private fun updatePageIndex() {
        val page = (recyclerView?.adapter as TableElementAdapter).page
        pageIndexText?.let { textView ->
            textView.text =
                if (adapter?.dataSize == 0) context?.getString(R.string.empty_data) else String.format(
                    context?.getString(R.string.table_entry_count)!!,
                    ((page - 1) * entriesPerPage) + 1,
                    Math.min(page * entriesPerPage, adapter?.dataSize!!)
                )
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Filter runs this off the main thread and then hands the result to publishResults.
             * Matching is a case-insensitive substring test over each whole row line, skipping the
             * header.
             */
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                val charString = constraint.toString()
                if (charString.isEmpty()) {
                    filteredRows.clear()
                    filteredRows.addAll(rows!!)
                    if (hasHeader) {
                        // Remove the 1st entry which is the header in this case
                        filteredRows.removeAt(0)
                    }
                } else {
                    val filteredList = ArrayList<String>()
                    val firstRow = if (hasHeader) 1 else 0
                    for (i in firstRow until rows!!.size) {

                        if (rows!![i].toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(rows!![i])
                        }
                    }

                    filteredRows = filteredList
                }

                val filterResults = Filter.FilterResults()
                filterResults.values = filteredRows
                return filterResults
            }

            /**
             * Swapping the adapter data can change its size, so the page label is recomputed.
             */
            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                filteredRows = results.values as ArrayList<String>
                adapter?.data = filteredRows
                updatePageIndex()
            }
        }
    }

    fun bind(element: StoryElement) {
        context = itemView.context
        val spinnerAdapter = ArrayAdapter(
            context!!,
            android.R.layout.simple_spinner_dropdown_item,
            context?.resources?.getStringArray(R.array.entry_counts)!!
        )

        entrySpinner?.adapter = spinnerAdapter
        // selectedIndex survives rebinding, so a reused holder keeps the last chosen page size.
        entrySpinner?.setSelection(selectedIndex)
        val rowsString = listOf(element.data().content.split("\r\n", "\r"))
        // A CRLF ends a row as one break and a lone CR also ends one; lines separated only by LF
        // stay in one row.
        rows = ArrayList(element.data().content.split("\r\n", "\r"))

        // Comparing with true treats a null flag as no header.
        hasHeader = element.subTypeMeta().hasHeader == true
        // The column count is the comma-separated field count of the first row, e.g. a,b,c gives a
        // three-span grid.
        val columns = rows?.get(0)?.split(",")?.count()
        val gridLayoutManager = GridLayoutManager(context, columns!!)
        recyclerView?.layoutManager = gridLayoutManager
        // The adapter is created on every bind so it matches the bound element.
        run {
            adapter = TableElementAdapter(context!!, rows!!, hasHeader, columns)
        }

        recyclerView?.adapter = adapter

        entrySpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                selectedIndex = position
                // The chosen spinner entry's text is parsed as the page size, e.g. an entry of 10
                // gives 10 rows per page.
                entriesPerPage =
                    Integer.valueOf(entrySpinner?.adapter?.getItem(position).toString())
                adapter?.pageSize = entriesPerPage
                updatePageIndex()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // Removing the earlier watcher keeps a recycled holder from filtering once per past bind
        // on each keystroke.
        textWatcher?.let { searchEditText?.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each text change runs the filter with the whole current query.
                filter.filter(s)
            }
        }
        textWatcher = watcher
        searchEditText?.addTextChangedListener(watcher)
    }
}
