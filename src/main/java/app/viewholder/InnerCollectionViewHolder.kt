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
 * while its aspect ratio, metadata and callbacks stay the same.
 */
class InnerCollectionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    private val tagName: String = InnerCollectionViewHolder::class.java.simpleName
    private val innerList: RecyclerView =
        view.findViewById(R.id.default_collection_row_rv_inner_collection)
    private var adapter: CollectionAdapter3? = null
    private var boundAspectRatio: Double? = null
    private var boundMetadata: AssociatedMetadata? = null
    private var boundCallbacks: HomeNavigator? = null
    private val defaultBackground = innerList.background?.constantState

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
            // A theme other than "light" or "dark" restores the list's original background.
            metadata?.associatedMetadataTheme.equals("light") -> applyLightBackground()
            metadata?.associatedMetadataTheme.equals("dark") -> applyAccentBackground()
            else -> innerList.background = defaultBackground?.newDrawable()
        }

        // Later binds with the same aspect ratio, metadata and callbacks pass only items and view
        // type; different settings make a new adapter.
        if (adapter == null || aspectRatio != boundAspectRatio || metadata != boundMetadata || mFragmentCallbacks !== boundCallbacks) {
            boundAspectRatio = aspectRatio
            boundMetadata = metadata
            boundCallbacks = mFragmentCallbacks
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
            adapter?.updateItems(list.orEmpty(), viewType)
        }

    }

}
