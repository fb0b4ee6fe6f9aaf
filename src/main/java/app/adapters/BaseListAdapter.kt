/*
 * Holds the adapter's rows in a list and forwards each bind to bindItem with that position's item;
 * setItems swaps in the caller's list and redraws every row.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    override fun getItemCount(): Int = items.size

    protected var items = ArrayList<T>()
        private set

    abstract fun bindItem(holder: VH, data: T, position: Int)

    override fun onBindViewHolder(holder: VH, position: Int) {
        bindItem(holder, items[position], position)
    }

    fun setItems(list: ArrayList<T>) {
        this.items = list
        notifyDataSetChanged()
    }

}
