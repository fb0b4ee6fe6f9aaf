/*
 * A spinner adapter over a list of strings that uses the same row layout for both the closed
 * spinner and its drop-down. It marks the row at selectedPosition with a visible red line and bold
 * text, except when that position is 0.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.garvefen.R

class SpinnerItemAdapter(
    private val context: Context,
    private val itemList: List<String?>,
    private val selectedPosition: Int
) : BaseAdapter() {
    override fun getCount(): Int {
        return itemList.size
    }

    override fun getItem(position: Int): Any? {
        return itemList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each call inflates a new row. For example, with selectedPosition 3, row 3 shows the line in
     * bold while the other rows are normal. With selectedPosition 0, no row is highlighted, not
     * even row 0.
     */
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        val rowContent: TextView
        val viewRedline: View?
        val layoutInflater = LayoutInflater.from(context)
        convertView = layoutInflater.inflate(
            R.layout.spinner_item_layout,
            parent, false
        )
        rowContent = convertView.findViewById(R.id.tv_row_content)
        viewRedline = convertView.findViewById(R.id.view_redline)
        rowContent.setText(itemList[position])
        if (selectedPosition == position && selectedPosition != 0) {
            // The red-line view is checked for null, so a layout without it still gets the text
            // style change.
            if (viewRedline != null) viewRedline.setVisibility(View.VISIBLE)
            rowContent.setTextAppearance(context, R.style.boldText)
        } else {
            if (viewRedline != null) viewRedline.setVisibility(View.GONE)
            rowContent.setTextAppearance(context, R.style.normalText)
        }
        return convertView
    }

    /**
     * Drop-down rows go through getView, so they show the same highlight rule as the closed
     * spinner.
     */
    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        return getView(position, convertView, parent)
    }
}
