/*
 * Shows each magazine as a titled group that holds its own horizontal list of issues. Binding a
 * group builds a fresh IssuesAdapter from that group's entity, name and issues, and installs it on
 * the holder's inner RecyclerView with a horizontal layout manager. Taps on the title or the more
 * link go to the listener given to setListener.
 */
package app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import analytics.createHorizontalLayoutManager
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.viewholder.ListingViewType
import app.viewholder.LoadMoreViewHolder
import com.garvefen.oxygen.models.latest.home.magazines.MagazinesItem

class MagazineAdapter(private val context: Context, private val clickHandler: HomeNavigator?):
    BaseListAdapter<MagazinesItem, RecyclerView.ViewHolder>() {

    private var listener: MagazineSelectionListener? = null
    private var showActions: Boolean = true
    lateinit private var imageLoader: ImageUrlBuilder2

    /**
     * The callback receives the full list of groups and the index of the tapped one.
     */
    interface MagazineSelectionListener {
        fun onMagazineSelected(items: ArrayList<MagazinesItem>, position: Int)
    }


    /**
     * All rows share one view type, so any created holder can be recycled for any group.
     */
    override fun getItemViewType(position: Int): Int {
        return ListingViewType.MAGAZINE_GROUP.ordinal
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each holder creation rebuilds the shared imageLoader from the CDN name stored under
        // SP_CDN_IMAGE_NAME, at quality 100.
        imageLoader = ImageUrlBuilder2(
            LocalPreferenceManager.getInstance(viewGroup.context).getString(
                "SP_CDN_IMAGE_NAME"))
        imageLoader.setQuality(100).build()
        return ListingViewType.MAGAZINE_GROUP.createViewHolder(viewGroup)
    }

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, item: MagazinesItem, position: Int) {
        val holder: LoadMoreViewHolder? = viewHolder as? LoadMoreViewHolder
        if (holder !== null) {
            // A new inner adapter on every bind means a recycled holder does not keep the previous
            // group's issues. Its origin is marked as landing-page.
            val adapter =
                IssuesAdapter(context, clickHandler)
            adapter.setEntityId(item.entityId.toString())
            adapter.setEntityTitle(item.name)
            adapter.setFrom("landing-page")
            holder.recyclerView?.let {
                it.setLayoutManager(
                    createHorizontalLayoutManager(
                        it
                    )
                )
                it.setAdapter(adapter)
            }

            val items = item.issues

            // When the group has no issues list, the inner adapter is left without items.
            if(items!=null) {
                adapter.setItems(ArrayList(items))
            }
            holder.titleView?.setText(item.name)

            if (showActions) {
                holder.moreTextView?.setVisibility(View.VISIBLE)
                holder.moreTextView?.setOnClickListener {
                    // Until setListener is called the tap does nothing; `this.items` is the outer
                    // adapter's whole list.
                    listener?.onMagazineSelected(this.items, position)
                }

                holder.titleView?.setOnClickListener {
                    listener?.onMagazineSelected(this.items, position)
                }

            } else {
                holder.moreTextView?.setVisibility(View.GONE)
            }
        }

    }

    fun setListener(listener: MagazineSelectionListener) {
        this.listener = listener;
    }

}
