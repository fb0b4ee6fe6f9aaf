package app.viewholder

import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import analytics.createHorizontalLayoutManager
import app.adapters.CollectionAdapter3
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem

/**
 * Hosts a horizontal list of collection items; the inner adapter is made on first bind and reused
 * afterwards.
 */
class InnerCollectionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    private val tagName: String = InnerCollectionViewHolder::class.java.simpleName
    private val innerList: RecyclerView =
        view.findViewById(R.id.default_collection_row_rv_inner_collection)
    private var adapter: CollectionAdapter3? = null

    init {
        innerList.layoutManager = createHorizontalLayoutManager(innerList)
    }

    private fun applyLightBackground() {
        innerList.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.off_white_bg_color
            )
        )
    }

    private fun applyAccentBackground() {
        innerList.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.colorAccent
            )
        )
    }


    fun bind(list: List<CollectionItem>?, viewType: Int, aspectRatio: Double, metadata: AssociatedMetadata?, mFragmentCallbacks: HomeNavigator) {

        when {
            // A theme other than "light" or "dark" keeps whatever background the list last had.
            metadata?.associatedMetadataTheme.equals("light") -> applyLightBackground()
            metadata?.associatedMetadataTheme.equals("dark") -> applyAccentBackground()
        }

        // Later binds pass only items and view type, so a new aspect ratio, metadata or callbacks
        // takes effect only on the first bind.
        if (adapter == null) {
            adapter = CollectionAdapter3(list, viewType, mFragmentCallbacks, metadata, "").also {
                it.setAspectRatio(aspectRatio)
            }
            innerList.adapter = adapter
            innerList.let {
                // Nested scrolling is turned off so the inner list does not take part in the
                // parent list's nested scrolling.
                ViewCompat.setNestedScrollingEnabled(it, false)
                it.isNestedScrollingEnabled = false
            }
        } else {
            // The cast throws if list is null.
            adapter?.updateItems(list as List<CollectionItem>, viewType)
        }

    }

}
