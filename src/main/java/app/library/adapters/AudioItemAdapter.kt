/*
 * Binds library items to one of two row layouts, chosen once per adapter by isAudioCollection, and
 * forwards row taps to AudioItemListener with the item's title. onCreateViewHolder reads the CDN
 * image name from LocalPreferenceManager and rebuilds the shared image URL builder before any row
 * is bound. bindItem uses that builder only for items with no itemId. Both holder kinds pick their
 * cover image by the same rules from isDownloaded, type and itemId.
 */
package app.library.adapters

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import app.adapters.BaseListAdapter
import app.collection.ui.VipAudioStoryViewHolder
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.viewholder.AudioCollectionHolder
import app.viewholder.ListingViewType
import com.garvefen.vikatan.ui.main.models.MyLibraryItemModel
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.io.File

class AudioItemAdapter(
    private val dataSource: HomeNavigator?,
    private val listener: AudioItemListener,
    private val context: Context?,
    private val isAudioCollection: Boolean,
    private val entityId: String?
) :
    BaseListAdapter<MyLibraryItemModel, RecyclerView.ViewHolder>() {

    private lateinit var magazineImageLoader: ImageUrlBuilder2
    private var currentItem: MyLibraryItemModel? = null

    interface AudioItemListener {
        fun onItemClick(item: MyLibraryItemModel, collectionTitle: String)
    }

    /**
     * Every position gets the same view type, so the list never mixes layouts; onCreateViewHolder
     * repeats the same flag test rather than reading viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isAudioCollection) {
            ListingViewType.AUDIO_COLLECTION_ITEM.ordinal
        } else {
            ListingViewType.VIP_AUDIO_STORY_ITEM_OFFLINE.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cdnName = LocalPreferenceManager.getInstance(parent.context)
            .getString("SP_CDN_IMAGE_NAME")
        // Recreated for each new holder; RecyclerView creates a holder before binding it, so the
        // lateinit field is set before bindItem can read it.
        magazineImageLoader = ImageUrlBuilder2(cdnName)
        magazineImageLoader.setWidth(200).build()

        return if (isAudioCollection) {
            ListingViewType.AUDIO_COLLECTION_ITEM.createViewHolder(parent)
        } else {
            ListingViewType.VIP_AUDIO_STORY_ITEM_OFFLINE.createViewHolder(parent)
        }
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: MyLibraryItemModel, position: Int) {
        currentItem = data

        if (holder is AudioCollectionHolder) {
            val model = ImageSourceDataModel()
            model.sourceUrl = data.itemId

            // Downloaded items treat itemId as the image source: a "magazine" item's itemId is a
            // local file path turned into a file Uri, while any other type passes the string
            // through unchanged.
            if (data.isDownloaded) {
                if ("magazine" == data.type) {
                    holder.coverImage.setImageURI(Uri.fromFile(File(data.itemId)))
                } else {
                    holder.coverImage.setImageURI(data.itemId)
                }
            } else {
                if (data.itemId != null) {
                    data.itemId?.let { itemId ->
                        if (itemId.startsWith("https")) {
                            holder.coverImage.setImageURI(data.itemId)
                        } else if (File(data.itemId).exists()) {
                            holder.coverImage.setImageURI(Uri.fromFile(File(data.itemId)))
                        }
                    }
                } else {
                    // Reached only when itemId is null, so the model passed to the builder carries
                    // a null sourceUrl.
                    holder.coverImage.setImageURI(magazineImageLoader.buildUrl(model))
                }
            }

            holder.collectionName.text = data.title
        } else if (holder is VipAudioStoryViewHolder) {
            // Same image rules as the collection branch, applied to heroImageView; a holder of any
            // other type only gets the click listener below.
            val model = ImageSourceDataModel()
            model.sourceUrl = data.itemId

            if (data.isDownloaded) {
                if ("magazine" == data.type) {
                    holder.heroImageView.setImageURI(Uri.fromFile(File(data.itemId)))
                } else {
                    holder.heroImageView.setImageURI(data.itemId)
                }
            } else {
                if (data.itemId != null) {
                    data.itemId?.let { itemId ->
                        if (itemId.startsWith("https")) {
                            holder.heroImageView.setImageURI(data.itemId)
                        } else if (File(data.itemId).exists()) {
                            holder.heroImageView.setImageURI(Uri.fromFile(File(data.itemId)))
                        }
                    }
                } else {
                    holder.heroImageView.setImageURI(magazineImageLoader.buildUrl(model))
                }
            }

            holder.titleText.text = data.title
        }

        // Set on every bind, so a recycled row always reports the item it currently shows.
        holder.itemView.setOnClickListener { view: View -> this.onItemClick(data, view) }
    }

    private fun onItemClick(data: MyLibraryItemModel, view: View) {
        // title must be non-null here; the !! assertion throws NullPointerException on tap
        // otherwise.
        listener.onItemClick(data, data.title!!)
    }
}
