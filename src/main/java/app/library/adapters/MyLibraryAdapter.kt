/*
 * Binds magazine issues to a single MAGAZINE_ITEM layout, showing the cover and, when present, an
 * issue date. Taps and long presses go to MyLibraryListener together with mEntityTitle. The cover
 * URL builder is rebuilt from the stored CDN image name in onCreateViewHolder, before any bind
 * reads it.
 */
package app.library.adapters

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.HomeNavigator
import app.adapters.BaseListAdapter
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.viewholder.ListingViewType
import app.viewholder.MagazineListingViewHolder
import com.garvefen.R
import com.garvefen.vikatan.ui.main.models.MyLibraryItemModel
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.io.File

class MyLibraryAdapter(
    private val resourceProvider: HomeNavigator?, private val myLibraryListener: MyLibraryListener,
) : BaseListAdapter<MyLibraryItemModel, RecyclerView.ViewHolder>() {

    /**
     * Must be assigned before any row is tapped or long-pressed; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mEntityTitle: String
    private lateinit var magazineImageLoader: ImageUrlBuilder2

    override fun getItemViewType(position: Int): Int {
        return ListingViewType.MAGAZINE_ITEM.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cdnName = LocalPreferenceManager.getInstance(parent.context)
            .getString("SP_CDN_IMAGE_NAME")
        magazineImageLoader = ImageUrlBuilder2(cdnName)
        magazineImageLoader.setWidth(200).build()
        return ListingViewType.MAGAZINE_ITEM.createViewHolder(parent)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: MyLibraryItemModel, position: Int) {
        if (holder is MagazineListingViewHolder) {
            val model = ImageSourceDataModel()

            model.sourceUrl = data.itemId

            // Hidden on every bind, so this layout's buy button never shows in this list.
            holder.buyButton.visibility = View.GONE

            if (data.isDownloaded) {
                //show downloaded media
                if ("magazine" == data.type) {
                    holder.cover.setImageURI(Uri.fromFile(File(data.itemId)))
                } else {
                    holder.cover.setImageURI(data.itemId)
                }

                // link holds a number passed to formatDateWithPattern with the issue_date_format
                // string; a non-numeric link such as "abc" throws NumberFormatException from
                // toLong.
                if (data.link != null) {
                    holder.priceText.visibility = View.VISIBLE
                    holder.priceText.text = AppUtils.formatDateWithPattern(
                        holder.itemView.context.resources.getString(R.string.issue_date_format), data.link!!.toLong()
                    )
                } else {
                    holder.priceText.visibility = View.GONE
                }
            } else {
                // There is no https case here: an https itemId is not an existing file, so it
                // falls through to the builder, as does a null itemId or a missing local file.
                if (data.itemId == null || !File(data.itemId).exists()) {
                    holder.cover.setImageURI(magazineImageLoader.buildUrl(model))
                } else {
                    holder.cover.setImageURI(Uri.fromFile(File(data.itemId)))
                }

                // Same date rule as the downloaded branch; priceText is hidden when link is null
                // so recycled rows drop a previous date.
                if (data.link != null) {
                    holder.priceText.visibility = View.VISIBLE
                    holder.priceText.text = AppUtils.formatDateWithPattern(
                        holder.itemView.context.resources.getString(R.string.issue_date_format), data.link!!.toLong()
                    )
                } else {
                    holder.priceText.visibility = View.GONE
                }
            }
        }

        holder.itemView.setOnClickListener { view: View -> this.onItemClick(data, view) }
        holder.itemView.setOnLongClickListener { view: View -> this.onItemLongClick(data, view) }
    }

    interface MyLibraryListener {
        fun onClick(magazineIssue: MyLibraryItemModel, entityTitle: String?)
        fun onLongClick(magazineIssue: MyLibraryItemModel, entityTitle: String?)
    }

    // === Private helper methods ===
    private fun onItemClick(data: MyLibraryItemModel, view: View) {
        myLibraryListener.onClick(data, mEntityTitle)
    }

    private fun onItemLongClick(data: MyLibraryItemModel, view: View): Boolean {
        myLibraryListener.onLongClick(data, mEntityTitle)
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}
