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

/**
 * Cells of a story's table element. Each row is one CSV line, split on commas outside double
 * quotes, laid out as columnCount cells; with a header, the first line becomes a black header row
 * above every page. Rows are shown pageSize at a time starting at page 1, and nothing is shown
 * until pageSize is set.
 */
class TableElementAdapter(
    private val context: Context,
    rows: List<String>,
    hasHeader: Boolean,
    private val columnCount: Int
) : RecyclerView.Adapter<TableElementAdapter.TableCellViewHolder>() {

    private var rowCells: List<List<String>> = ArrayList()
    private var headerCells: List<String>? = null

    /**
     * The body rows. Setting them sorts them (ignoring case) and goes back to page 1.
     */
    var data: MutableList<String> = ArrayList()
        set(value) {
            field = value
            value.sortWith(String.CASE_INSENSITIVE_ORDER)
            rowCells = value.map { splitRow(it) }
            page = 1
            notifyDataSetChanged()
        }

    var page: Int = 1
        private set

    var pageSize: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val dataSize: Int
        get() = data.size

    init {
        val body = ArrayList(rows)
        if (hasHeader && body.isNotEmpty()) {
            headerCells = splitRow(body.removeAt(0))
        }
        data = body
    }

    private fun splitRow(row: String): List<String> {
        return row.split(CELL_SEPARATOR).map { it.replace("\"", "").trim() }
    }

    private fun rowsOnPage(): Int {
        val remaining = data.size - (page - 1) * pageSize
        return minOf(pageSize, remaining).coerceAtLeast(0)
    }

    override fun getItemCount(): Int {
        val headerRows = if (headerCells != null && pageSize > 0) 1 else 0
        return columnCount * (rowsOnPage() + headerRows)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableCellViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.table_cell_itemview, parent, false)
        return TableCellViewHolder(view)
    }

    override fun onBindViewHolder(holder: TableCellViewHolder, position: Int) {
        val cell = holder.cellView ?: return
        val header = headerCells
        val column = position % columnCount
        if (header != null && position < columnCount) {
            cell.setBackgroundColor(Color.BLACK)
            cell.setTextColor(Color.WHITE)
            cell.text = header.getOrNull(column) ?: ""
            return
        }
        val rowOnPage = position / columnCount - if (header != null) 1 else 0
        val rowIndex = (page - 1) * pageSize + rowOnPage
        val striped = rowIndex % 2 == 0
        cell.setBackgroundColor(if (striped) Color.LTGRAY else ContextCompat.getColor(context, R.color.concrete))
        cell.setTextColor(ContextCompat.getColor(context, R.color.light_black))
        cell.text = rowCells.getOrNull(rowIndex)?.getOrNull(column) ?: ""
    }

    class TableCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cellView: TextView? = itemView.findViewById(R.id.tv_cell_data)
    }

    companion object {
        private val CELL_SEPARATOR = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)".toRegex()
    }
}
