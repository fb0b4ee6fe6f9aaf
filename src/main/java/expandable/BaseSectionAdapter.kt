package expandable

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import expandablemodel.ListItem
import java.util.Collections
import java.util.IdentityHashMap

/**
 * RecyclerView adapter for a list of sections that expand to show their children. [items] holds
 * the sections in order; the adapter positions cover each section followed, while it is expanded,
 * by its children. Subclasses create and bind the two kinds of rows.
 */
abstract class BaseSectionAdapter<P : RecyclerView.ViewHolder, C : RecyclerView.ViewHolder>(
    parentItemList: List<ListItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: List<ListItem> = parentItemList

    private val expanded: MutableSet<ListItem> = Collections.newSetFromMap(IdentityHashMap())
    private val rows = ArrayList<Row>()

    private class Row(val item: Any?, val parent: ListItem, val isParent: Boolean)

    init {
        rebuildRows()
    }

    abstract fun onCreateParentViewHolder(parent: ViewGroup): P

    abstract fun onCreateChildViewHolder(parent: ViewGroup): C

    abstract fun onBindParentViewHolder(holder: P?, position: Int, item: ListItem)

    abstract fun onBindChildViewHolder(holder: C?, position: Int, item: Any)

    private fun rebuildRows() {
        rows.clear()
        for (section in items) {
            rows.add(Row(section, section, true))
            if (section in expanded) {
                section.getChildItemList()?.forEach { child -> rows.add(Row(child, section, false)) }
            }
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (rows[position].isParent) TYPE_PARENT else TYPE_CHILD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_CHILD) onCreateChildViewHolder(parent) else onCreateParentViewHolder(parent)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (row.isParent) {
            onBindParentViewHolder(holder as? P, position, row.parent)
        } else {
            row.item?.let { onBindChildViewHolder(holder as? C, position, it) }
        }
    }

    /**
     * True when the section at this adapter position is showing its children.
     */
    fun isExpanded(position: Int): Boolean {
        val row = rows.getOrNull(position) ?: return false
        return row.isParent && row.parent in expanded
    }

    /**
     * Expands a collapsed section or collapses an expanded one. Positions that are not sections, or
     * sections without children, are left as they are.
     */
    fun toggleSection(position: Int) {
        val row = rows.getOrNull(position) ?: return
        if (!row.isParent) return
        val children = row.parent.getChildItemList()
        if (row.parent in expanded) {
            expanded.remove(row.parent)
            rebuildRows()
            notifyItemRangeRemoved(position + 1, children?.size ?: 0)
        } else if (!children.isNullOrEmpty()) {
            expanded.add(row.parent)
            rebuildRows()
            notifyItemRangeInserted(position + 1, children.size)
        }
        notifyItemChanged(position)
    }

    companion object {
        private const val TYPE_PARENT = 0
        private const val TYPE_CHILD = 1
    }
}
