/*
 * Supplies year rows to an AdapterView, for both the closed view and the drop-down list. getView
 * and getDropDownView each reuse or inflate the same row layout, write the year text, and style
 * the row at selectedPosition black and bold, with all other rows grey and normal.
 * setSelectedPosition changes that shared index and asks the host to redraw, so both views pick up
 * the new highlight.
 */
package magazine.filter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.garvefen.R

class YearAdapter(
    private val context: Context,
    private val years: List<String>,
    private var selectedPosition: Int,
    private var listener: OnYearSelectedListener) : BaseAdapter() {

    /**
     * Positions from 0 to years.size - 1 are used directly as indexes into years.
     */
    override fun getCount(): Int = years.size

    override fun getItem(position: Int): Any = years[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView keeps the colour and typeface from its last row, so both styling
        // branches below must set both values.
        val view: View = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.magazine_filter_item, null)
        val itemName = view.findViewById<View>(R.id.tv_year_name) as TextView?
        val itemContainer = view.findViewById<View>(R.id.filter_item_year_container) as ConstraintLayout
        val yearName = years[position]
        itemName?.text = yearName

        // If selectedPosition matches no row, for example -1, every row is drawn grey and normal.
        if (position == selectedPosition) {
            // Selected item text color
            itemName?.setTextColor(ContextCompat.getColor(context, R.color.black))
            itemName?.setTypeface(null, Typeface.BOLD) // Make selected text bold
        } else {
            itemName?.setTextColor(Color.parseColor("#7C7C7C"))
            itemName?.setTypeface(null, Typeface.NORMAL) // Normal text
        }

        return view
    }

    // Method to update selected item
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // After selecting 3 when 0 was highlighted, this redraw makes row 0 normal and row 3 bold.
        notifyDataSetChanged() // Refresh UI
    }

    /**
     * Uses the same layout and styling rules as getView, so a change to one should be mirrored in
     * the other.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.magazine_filter_item, null)
        val itemName = view.findViewById<View>(R.id.tv_year_name) as TextView?
        val itemContainer = view.findViewById<View>(R.id.filter_item_year_container) as ConstraintLayout
        val yearName = years[position]
        itemName?.text = yearName
        // Highlight the selected item
        if (position == selectedPosition) {
            // Selected item text color and bold style
            itemName?.setTextColor(ContextCompat.getColor(context, R.color.black))
            itemName?.setTypeface(null, Typeface.BOLD)  // Apply bold style to the selected item
        } else {
            // Normal item text color and normal style
            itemName?.setTextColor(Color.parseColor("#7C7C7C"))
            itemName?.setTypeface(null, Typeface.NORMAL)  // Apply normal style to unselected items
        }

        return view
    }

    interface OnYearSelectedListener
}
