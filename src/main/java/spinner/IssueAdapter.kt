/*
 * Feeds a spinner from the issues list, one row per issue showing its name, and gives the
 * drop-down the same rows as the closed spinner.
 */
package spinner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.garvefen.R

/**
 * Spinner adapter showing each issue's name. Index 0 is the "Select an Issue" placeholder the
 * feedback form inserts, so its red line is never shown.
 */
class IssueAdapter(
    private val context: Context,
    private val issues: List<AppIssue>
) : BaseAdapter() {

    override fun getCount(): Int {
        return issues.size
    }

    override fun getItem(position: Int): AppIssue {
        return issues[position]
    }

    /**
     * The position serves as the id, since an issue's id is a string.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reuses convertView when given, else inflates spinner_item_layout. The red line is hidden on
     * every row, so a recycled row never shows it.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.spinner_item_layout, parent, false)
        val rowContent: TextView? = row.findViewById(R.id.tv_row_content)
        val redLine: View? = row.findViewById(R.id.view_redline)
        rowContent?.text = issues[position].name
        redLine?.visibility = View.GONE
        return row
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return getView(position, convertView, parent)
    }
}
