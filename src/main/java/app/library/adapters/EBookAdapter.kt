/*
 * Shows e-book entries as single-layout rows whose status text and icon depend on two flags,
 * isDownloaded and isSelected. bindItem sets the cover, the status and three click targets on each
 * bind. The row tap, the read icon and the download icon each call EBookListener when the item is
 * selected, and otherwise open EBookPreviewActivity with the item's date and imageUrl through
 * UiDispatcher.schedule. The image URL builder is rebuilt in onCreateViewHolder from the stored
 * CDN name before bindItem can use it.
 */
package app.library.adapters

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import app.adapters.BaseListAdapter
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.state.UiDispatcher
import app.viewholder.EBookItemViewHolder
import app.viewholder.ListingViewType
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.EBookPreviewActivity
import com.garvefen.vikatan.ui.main.models.MyLibraryItemModel
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.io.File

class EBookAdapter(
    private val dataSource: HomeNavigator?, private val ebookListener: EBookListener,
    private val context: Context?
) : BaseListAdapter<MyLibraryItemModel, RecyclerView.ViewHolder>() {

    private lateinit var magazineImageLoader: ImageUrlBuilder2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cdnName = LocalPreferenceManager.getInstance(parent.context)
            .getString("SP_CDN_IMAGE_NAME")
        magazineImageLoader = ImageUrlBuilder2(cdnName)
        magazineImageLoader.setWidth(200).build()
        return ListingViewType.EBOOK_ITEM.createViewHolder(parent)
    }

    override fun getItemViewType(position: Int): Int {
        // Constant for all positions, matching the single layout built in onCreateViewHolder.
        return ListingViewType.EBOOK_ITEM.ordinal
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: MyLibraryItemModel, position: Int) {
        if (holder is EBookItemViewHolder) {
            val model = ImageSourceDataModel()
            model.sourceUrl = data.itemId

            // Downloaded: a "magazine" item's itemId is read as a local file path, and other types
            // pass itemId as the image string.
            if (data.isDownloaded) {
                //show downloaded media
                if ("magazine" == data.type) {
                    holder.image.setImageURI(Uri.fromFile(File(data.itemId)))
                } else {
                    holder.image.setImageURI(data.itemId)
                }
                // Hidden for downloaded rows; visibility is set on both branches so a recycled row
                // never keeps the previous item's state.
                holder.statusIcon.visibility = View.GONE

                // Status table: selected shows "Read Now" with the delete icon in both states;
                // unselected shows "Downloaded" here and "Download" in the other branch, both with
                // the green download icon.
                if (data.isSelected) {
                    holder.statusText.text = "Read Now"
                    holder.statusIcon.setImageDrawable(
                        holder.itemView.context.resources.getDrawable(R.drawable.ic_delete)
                    )
                } else {
                    holder.statusText.text = "Downloaded"
                    holder.statusIcon.setImageDrawable(
                        holder.itemView.context.resources.getDrawable(R.drawable.ic_round_download_magazin_green)
                    )
                }
                // Downloaded rows route the icon to onReadButtonClick, and not-downloaded rows
                // route it to onDownloadButtonClick.
                holder.statusIcon.setOnClickListener { view: View -> this.onReadButtonClick(data, holder, view) }
            } else {
                if (data.itemId != null) {
                    // An https-prefixed itemId loads as is; otherwise it is tried as a local file
                    // path, and nothing is set if that file is missing.
                    data.itemId?.let { itemId ->
                        if (itemId.startsWith("https")) {
                            holder.image.setImageURI(data.itemId)
                        } else if (File(data.itemId).exists()) {
                            holder.image.setImageURI(Uri.fromFile(File(data.itemId)))
                        }
                    }
                } else {
                    // Reached only when itemId is null, so the model handed to the builder has a
                    // null sourceUrl.
                    holder.image.setImageURI(magazineImageLoader.buildUrl(model))
                }

                if (data.isSelected) {
                    holder.statusText.text = "Read Now"
                    holder.statusIcon.setImageDrawable(
                        holder.itemView.context.resources.getDrawable(R.drawable.ic_delete)
                    )
                } else {
                    holder.statusText.text = "Download"
                    holder.statusIcon.setImageDrawable(
                        holder.itemView.context.resources.getDrawable(R.drawable.ic_round_download_magazin_green)
                    )
                }
                holder.statusIcon.visibility = View.VISIBLE
                holder.statusIcon.setOnClickListener { view: View -> this.onDownloadButtonClick(data, holder, view) }
            }
        }

        // Attached even when holder is not an EBookItemViewHolder, so every row answers taps.
        holder.itemView.setOnClickListener { view: View -> this.onItemClick(data, holder, view) }
    }

    // === Listener Interface ===
    interface EBookListener {
        /**
         * Raised by a row tap or the read icon on a selected item, with the item's title asserted
         * non-null.
         */
        fun onItemClick(ebookItem: MyLibraryItemModel, title: String?)
        /**
         * Raised only by the download icon on a selected, not-yet-downloaded item.
         */
        fun onDownloadClick(ebookItem: MyLibraryItemModel, title: String?)
    }

    /**
     * Selected items go to the listener; unselected ones open the preview screen using the
     * holder's context, read when the scheduled block runs rather than at tap time.
     */
    private fun onItemClick(data: MyLibraryItemModel, holder: RecyclerView.ViewHolder, view: View) {
        if (data.isSelected) {
            ebookListener.onItemClick(data, data.title!!)
        } else {
            UiDispatcher.schedule {
                if (holder.itemView == null) return@schedule
                EBookPreviewActivity.start(
                    holder.itemView.context, data.date, data.imageUrl
                )
            }
        }
    }

    /**
     * Same split as onItemClick, but selected items are reported through onDownloadClick.
     */
    private fun onDownloadButtonClick(data: MyLibraryItemModel, holder: RecyclerView.ViewHolder, view: View) {
        if (data.isSelected) {
            ebookListener.onDownloadClick(data, data.title!!)
        } else {
            UiDispatcher.schedule {
                if (holder.itemView == null) return@schedule
                EBookPreviewActivity.start(
                    holder.itemView.context, data.date, data.imageUrl
                )
            }
        }
    }

    /**
     * Behaves exactly like onItemClick, sending selected items to EBookListener.onItemClick.
     */
    private fun onReadButtonClick(data: MyLibraryItemModel, holder: RecyclerView.ViewHolder, view: View) {
        if (data.isSelected) {
            ebookListener.onItemClick(data, data.title!!)
        } else {
            UiDispatcher.schedule {
                if (holder.itemView == null) return@schedule
                EBookPreviewActivity.start(
                    holder.itemView.context, data.date, data.imageUrl
                )
            }
        }
    }
}
