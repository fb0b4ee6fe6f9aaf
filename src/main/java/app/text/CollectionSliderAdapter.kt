/*
 * Supplies a ViewPager with one inflated slide per collection item. Each slide shows the item's
 * name in up to three lines and passes the item, metadata and click listener to a TrackType bind.
 * The page's root view serves as its key object, so isViewFromObject compares views directly and
 * destroyItem removes that same view.
 */
package app.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import analytics.TrackType
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem

class CollectionSliderAdapter (
        private val metadata: AssociatedMetadata?,
        private val items: List<CollectionItem>?,
        private val clickListener: View.OnClickListener): PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // A null items list gives zero pages.
        return items?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view : View
        view = LayoutInflater.from(container.context).inflate(R.layout.episode_top_slider_item, container, false)
        val mDescription = view.findViewById<TextView>(R.id.share_bookmark_comment_count_title_tv_title)
        mDescription?.maxLines = 3
        val holder = TrackType(view)
        // The cast fails only when items is null, but getCount is 0 then, so no page is requested.
        val item = items?.get(position) as CollectionItem
        mDescription?.text = item.name
        holder.bind(item, metadata, clickListener)
        mDescription?.setTextColor(ContextCompat.getColor(container.context, R.color.colorText))
        // PagerAdapter requires instantiateItem to attach the page itself before returning its
        // key.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
