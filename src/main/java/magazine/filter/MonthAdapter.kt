package magazine.filter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.garvefen.R

/**
 * Exactly one row is drawn red, the one whose index equals selectedPosition; a value matching no
 * row leaves every row grey.
 */
class MonthAdapter(
    context: Context,
    private val months: List<String>,
    private var selectedPosition: Int,
    private var listener: OnMonthSelectedListener
) : RecyclerView.Adapter<MonthAdapter.MonthViewHolder>() {

    // ViewHolder class to hold views for each item
    inner class MonthViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder, so rebinding does not repeat the view search.
         */
        val nameView: TextView = view.findViewById(R.id.tv_month_name)
        val containerView: ConstraintLayout = view.findViewById(R.id.filter_item_month_container)
    }

    // Create ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.magazine_filter_item_month, parent, false)
        return MonthViewHolder(view)
    }

    // Bind data to the ViewHolder
    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        // Set month name
        holder.nameView.text = months[position]

        // Change text color based on selection state
        holder.nameView.setTextColor(
            if (position == selectedPosition) Color.RED
            else Color.parseColor("#a6a6a6"))

        // Handle item click event
        holder.containerView.setOnClickListener {
            // Keep the old index before overwriting it, so that row can be repainted grey.
            val previousPosition = selectedPosition
            // Set before notifying, so the rebinds below compare against the new selection.
            selectedPosition = position
            println("Month is clicked === $position")
            // Both rows are rebound; if the same month is clicked again, the one row is simply
            // refreshed twice.
            notifyItemChanged(previousPosition) // Update previous selection
            notifyItemChanged(selectedPosition) // Update new selection
            // The callback fires after both rows are marked changed and receives the month text at
            // that index.
            listener.onMonthSelected(position, months[position]) // Trigger callback
        }
    }

    // Return number of items
    override fun getItemCount(): Int = months.size

    interface OnMonthSelectedListener {
        fun onMonthSelected(position: Int, month: String)
    }
}
