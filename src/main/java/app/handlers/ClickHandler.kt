package app.handlers

import analytics.FragmentCallbacks
import analytics.createHorizontalLayoutManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CollectionAdapter3
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem

/**
 * The home card of one magazine's collections: a horizontal row of its items. The row is added
 * to the card on the first bind; later binds only hand it the new items.
 */
class ClickHandler(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Implemented by the screens that show these cards.
     */
    interface CollectionObserver

    private val row: RecyclerView = RecyclerView(view.context).apply {
        layoutManager = createHorizontalLayoutManager(this)
        isNestedScrollingEnabled = false
    }
    private var adapter: CollectionAdapter3? = null
    private var boundNavigator: FragmentCallbacks? = null
    private var boundMetadata: AssociatedMetadata? = null
    private var boundAspectRatio: Double? = null

    init {
        (view as? ViewGroup)?.addView(
            row,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    /**
     * [viewType] picks the item layout of the row and [aspectRatio] the items' width share. The
     * items open through [navigator]; the adapter's [clickListener], [context], [magazineId] and
     * [observer] are taken as the adapter passes them, the row needs none of them.
     */
    fun bind(
        items: List<CollectionItem>?,
        viewType: Int?,
        aspectRatio: Double?,
        metadata: AssociatedMetadata?,
        clickListener: View.OnClickListener?,
        navigator: FragmentCallbacks?,
        context: Context?,
        magazineId: String?,
        observer: CollectionObserver?
    ) {
        val type = viewType ?: 0
        val current = adapter?.takeIf {
            boundNavigator === navigator && boundMetadata == metadata && boundAspectRatio == aspectRatio
        }
        if (current == null) {
            boundNavigator = navigator
            boundMetadata = metadata
            boundAspectRatio = aspectRatio
            val created = CollectionAdapter3(items, type, navigator, metadata, null)
            if (aspectRatio != null) created.setAspectRatio(aspectRatio)
            adapter = created
            row.adapter = created
        } else {
            current.updateItems(items ?: emptyList(), type)
        }
    }
}
