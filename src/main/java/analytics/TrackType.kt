package analytics

import android.view.View
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem

/**
 * Holds one page of the collection slider. Its companion also names the tracking source for the
 * story cards that say `TrackType.EVENT`.
 */
class TrackType(private val view: View) {

    /**
     * Makes the whole page open the collection through [listener], which works out the tapped item
     * from the pager's current page. The adapter sets the page's text from [item] itself.
     */
    fun bind(item: CollectionItem, metadata: AssociatedMetadata?, listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }

    companion object {
        @JvmField
        val EVENT = TrackingSource.EVENT
    }
}
