package app.library.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import analytics.createHorizontalLayoutManager
import app.adapters.BaseListAdapter
import app.models.MyLibrarySection
import app.viewholder.ListingViewType
import app.viewholder.LoadMoreViewHolder

/**
 * My Library grouped by title: each section is a row with the section's name over a horizontal
 * list of its downloaded issues or e-books. Taps and long presses on an item go to the listener
 * together with the section's name.
 */
class LibraryListAdapter(
    private val navigator: HomeNavigator?,
    private val listener: MyLibraryAdapter.MyLibraryListener
) : BaseListAdapter<MyLibrarySection, LoadMoreViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoadMoreViewHolder {
        val holder = ListingViewType.MAGAZINE_GROUP.createViewHolder(parent) as LoadMoreViewHolder
        holder.recyclerView.layoutManager = createHorizontalLayoutManager(holder.recyclerView)
        holder.moreTextView.visibility = View.GONE
        return holder
    }

    override fun bindItem(holder: LoadMoreViewHolder, data: MyLibrarySection, position: Int) {
        val sectionName = data.subtitle ?: data.title ?: ""
        holder.titleView.text = sectionName
        val itemsAdapter = MyLibraryAdapter(navigator, listener)
        itemsAdapter.mEntityTitle = sectionName
        holder.recyclerView.adapter = itemsAdapter
        itemsAdapter.setItems(data.items)
    }
}
