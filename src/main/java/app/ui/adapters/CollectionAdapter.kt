/*
 * Feeds a RecyclerView from a list of CollectionItem, showing position 0 with one holder layout
 * and every later position with another. The constructor and setters hold the display state
 * (enabled flag, layout type, story template, download text and flag, bookmarks, titles) that
 * onBindViewHolder forwards to whichever holder it receives. getItemViewType and
 * onCreateViewHolder must use the same 1056 marker, while binding picks its path from the holder's
 * runtime class. Each setter swaps state and then calls notifyDataSetChanged so all rows rebind.
 */
package app.ui.adapters

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.magazine.MagazineSectionViewHolder
import app.magazine.MagazineViewHolder
import app.viewholder.ListingViewType
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.filemanager.AppDownloadManager

class CollectionAdapter(
    private var isEnabled: Boolean,
    supportFragmentManager: FragmentManager,
    private var layoutType: Int,
    private var storyTemplate: String?,
    private val isMagazine: Boolean,
    private var mCollectionList: ArrayList<CollectionItem>,
    private var downloadbuttextStr: String?,
    private var context: Context?,
    private var listener: MagazineViewHolder.MagazineActionListener,
    private var mAppDownloadManager: AppDownloadManager,
    private var isDownloadedtext: Boolean?,
    private var bookmarkList: ArrayList<Story>?,
    private var titles: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // The first item uses the magazine preview image layout
        return if (position == 0) {
            1056
        } else {
            // Every other position falls back to the base adapter's default view type, 0, which
            // onCreateViewHolder sends to the second layout along with any value other than 1056.
            super.getItemViewType(position)
        }
    }

    fun setDownloadState(isDownloaded: Boolean, downloadbuttontxt: String) {
        isDownloadedtext = isDownloaded
        downloadbuttextStr = downloadbuttontxt
        // Rebinds every row because the new values reach holders only through onBindViewHolder.
        notifyDataSetChanged()
    }


    fun setCollectionList(
        isEnabled: Boolean,
        mCollectionList: ArrayList<CollectionItem>
    ) {
        this.isEnabled = isEnabled
        // The adapter keeps the caller's list object itself, and its size drives getItemCount; an
        // empty list shows nothing, not even the position-0 row.
        this.mCollectionList = mCollectionList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mCollectionList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val title = mCollectionList[position].name
        val list = mCollectionList[position].storyList
        if (holder is MagazineSectionViewHolder) {
            // bookmarkList is force-unwrapped here, so it must be non-null whenever a
            // MagazineSectionViewHolder is bound, or a NullPointerException is thrown.
            holder.bindItems(
                title,
                list,
                isEnabled,
                layoutType,
                storyTemplate,
                isMagazine,
                position,
                bookmarkList!!
            )
        } else if (holder is MagazineViewHolder) {

            holder.bind(
                mCollectionList[position],
                isEnabled,
                layoutType,
                storyTemplate,
                isMagazine,
                downloadbuttextStr,
                context,
                listener,
                mAppDownloadManager,
                isDownloadedtext,
                titles

            )
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        logdExt("ViewType :$viewType")
        return if (viewType == 1056) {
            ListingViewType.NEWMAGAZINE_PREVIEW_IMAGE_VIEWHOLDER.createViewHolder(parent)
        } else {
            ListingViewType.NEW_MAGAZINE_PERVIEW_VIEWHOLDER.createViewHolder(parent)
        }
    }

    fun setDownloadButtonText(downloadbuttontxt: String) {
        downloadbuttextStr = downloadbuttontxt
        notifyDataSetChanged()
    }

}
