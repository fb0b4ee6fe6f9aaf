/*
 * Lays out comma-separated text rows as a grid, with columnCount cells per row and one page of
 * pageSize rows at a time. An optional header row sits on top, taken from the first row when
 * hasHeader is set. Each bind derives its row and column from the position and the current page,
 * splits that row and shows one field. setData and setPageSize change the rows or page size and
 * rebind everything.
 */
package app.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import java.util.Collections
import java.util.Comparator

class TableAdapter(private val context: Context, data: List<String>, hasHeader: Boolean,
                   private val columnCount: Int) : RecyclerView.Adapter<TableAdapter.TableCellViewHolder>() {

    private var data: MutableList<String> = ArrayList()
    private var headerCells: Array<String>? = null
    private var rowCells: Array<String>? = null
    private var rowIndex: Int = 0
    private var page: Int = 1
    private var pageSize: Int = 0

    /**
     * Counts data rows only, without the header.
     */
    val dataSize: Int
        get() = data.size

    init {
        this.data.clear()
        this.data.addAll(data)
        if (hasHeader) {
            // split on commas that are outside double quotes
            headerCells = this.data[0].split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)".toRegex()).toTypedArray()
            this.data.removeAt(0)
        }
    }

    /**
     * Returning the position gives every cell its own view type, so a holder is only reused at the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        // The header adds one row before multiplying. With 25 rows, pageSize 10, page 3 and 4
        // columns, min(10, 5) + 1 = 6 rows, which is 24 cells. While pageSize is 0, only the
        // header cells are counted.
        return columnCount * if (headerCells != null) Math.min(pageSize, this.data.size - (this.page - 1) * pageSize) + 1 else Math.min(pageSize, this.data.size - (this.page - 1) * pageSize)
    }

    override fun onBindViewHolder(holder: TableCellViewHolder, i: Int) {
        if (headerCells != null && i < columnCount) {
            holder.cellView.setBackgroundColor(
                    Color.BLACK)
            holder.cellView.setTextColor(
                    Color.WHITE)
            // A header shorter than columnCount throws here; the exception is caught and the cell
            // keeps its earlier text.
            try {
                holder.cellView.setText(headerCells?.get(i))
            } catch (ex: ArrayIndexOutOfBoundsException) {
                ex.stackTrace
            }

        } else {
            // Each bind parses its own row, found from the position and the current page. rowIndex
            // is recomputed here on every bind.
            val column = i % columnCount
            // Example: page 2, pageSize 10, a header and 4 columns with i = 9 give (9 - 4) / 4 =
            // 1, so rowIndex is 11 and column is 1.
            rowIndex = (page - 1) * pageSize + (i - if (headerCells != null) columnCount else 0) / columnCount
            if (rowIndex < data.size) {
                rowCells = data[rowIndex++].split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)".toRegex()).toTypedArray()
            }
            // rowIndex was incremented after the read, so list index 0 (now 1) gets the concrete
            // colour, and rows alternate from there.
            if (rowIndex % 2 == 0) {
                holder.cellView.setBackgroundColor(Color.LTGRAY)
            } else {
                holder.cellView.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.concrete))
            }

            holder.cellView.setTextColor(
                    ContextCompat.getColor(context, R.color.light_black))

            val strLength = (if (rowCells!=null) rowCells!!.size else null) as Int
            // A row that splits into a single field is not written, so the cell keeps its earlier
            // text.
            if (strLength > 1) {
                try {
                    holder.cellView.text = rowCells?.get(column)?.let { it.replace("\"", "") }
                } catch (ex: ArrayIndexOutOfBoundsException) {
                    ex.stackTrace
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableCellViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.table_cell_itemview, parent, false)
        return TableCellViewHolder(view)
    }

    fun setData(data: MutableList<String>) {
        this.data = data
        // The passed list itself is kept and sorted in place, ignoring case. The header taken in
        // the constructor stays.
        Collections.sort(data, caseInsensitiveOrder)
        rowIndex = 0
        page = 1
        notifyDataSetChanged()
    }

    fun setPageSize(size: Int) {
        pageSize = size
        this.rowIndex = pageSize * (page - 1)
        notifyDataSetChanged()
    }

    fun getPage(): Int {
        return page
    }

    inner class TableCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cellView: TextView = itemView.findViewById(R.id.tv_cell_data)
    }

    companion object {
        private val caseInsensitiveOrder = Comparator<String> { o1, o2 -> o1.compareTo(o2, true) }
    }
}
