/*
 * Binds a row that holds a nested RecyclerView of collection items. The inner list is given a
 * horizontal layout manager in init. On the first bind, the row type number may switch it to a
 * three-column grid, set a background colour, and show or hide the group image and section
 * divider. Every bind then builds a fresh CollectionAdapter3 from the items and row settings and
 * attaches it. Setup runs only while adapterInner is null, so it reflects the type of the first
 * bind alone; later binds with a different type keep that earlier layout.
 */
package app.viewholder

import app.adapters.CollectionAdapter3
import analytics.HomeNavigator
import analytics.createGridLayoutManager
import analytics.createHorizontalLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import app.ui.viewholder.CollectionRowViewHolder

class CollectionItemListViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
    private val logTag = CollectionRowViewHolder::class.java.simpleName
    private var rootView = view
    private val innerRecyclerView: RecyclerView = rootView.findViewById(R.id.default_collection_row_rv_inner_collection)
    private val bannerImage : SimpleDraweeView = rootView.findViewById(R.id.collection_banner_iv)
    private val bannerContainer : RelativeLayout = rootView.findViewById(R.id.rl_collection_banner_iv)
    private var groupImage = rootView.findViewById<ImageView>(R.id.widget_group_iv)
    private var sectionDivider = rootView.findViewById<TextView>(R.id.tv_section_div)

    private var isFirstTime: Boolean = true

    /**
     * Stays null until the first bind, and its nullness is what marks whether one-time setup has
     * run.
     */
    private var adapterInner: CollectionAdapter3? = null

    init {
        // This is the default layout, used for every type that does not replace it on the first
        // bind.
        innerRecyclerView.layoutManager = createHorizontalLayoutManager(innerRecyclerView)
    }

    fun onBind(
        collectionList: List<CollectionItem>?,
        type: Int,
        aspectRatio: Double,
        metaData: AssociatedMetadata?,
        mFragmentCallbacks: HomeNavigator,
        sectionName: String?
    ) {
        // Layout-specific setup is done only once, on the first bind
        if (adapterInner == null) {
            // Replaces the horizontal manager with a grid of 3 spans, so items wrap into rows of
            // three.
            if (type == 1058) {
                innerRecyclerView.layoutManager = createGridLayoutManager(innerRecyclerView, 3)
            }
            if (type == 1062) {
                innerRecyclerView.setBackgroundColor(
                    innerRecyclerView.context.resources.getColor(R.color.discover_title))
            }
            // The group image is visible for type 1078 only and set to GONE for every other type.
            if (type == 1078) {
                groupImage.visibility = View.VISIBLE
            }else{
                groupImage.visibility = View.GONE
            }
            // The divider is made visible for 1078, 1111 and 1059 to 1061. Other types never set
            // it here, so it keeps whatever visibility the layout gives it.
            when (type) {
                1078, 1111 -> {
                    sectionDivider.visibility = View.VISIBLE
                }
                1059, 1060, 1061 -> {
                    sectionDivider.visibility = View.VISIBLE
                }
            }

            // Nested scrolling is turned off both through ViewCompat and through the property, so
            // the inner list does not join nested scrolling with an enclosing scrolling parent.
            innerRecyclerView.apply {
                ViewCompat.setNestedScrollingEnabled(this, false)
                isNestedScrollingEnabled = false
            }
        }
        // The inner adapter is built on every bind, with this row's items, type, callbacks,
        // metadata, section name and aspect ratio.
        adapterInner = CollectionAdapter3(collectionList, type, mFragmentCallbacks, metaData, sectionName)
        // The aspect ratio is applied after construction but before the adapter is attached to the
        // list.
        adapterInner?.setAspectRatio(aspectRatio)
        innerRecyclerView.adapter = adapterInner
    }
}
