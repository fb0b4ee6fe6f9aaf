/*
 * RecyclerView adapter that shows magazine cover images, marks newly released issues and opens a
 * preview screen when a cover is tapped, logging the tap to analytics. At construction a CDN
 * folder name is read from local preferences to build one image URL builder, which every bind
 * reuses. Binding prefers the item's S3 key through that builder and otherwise sets a plain cover
 * URL directly. The click handler launches the preview only when slug, id and the first magazine
 * entity's id are all present, and then calls trackClick whenever the list is non-null.
 */
package app.magazine.home

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.HomeNavigator
import analytics.getGmtTimeMillis
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.newmagazine.NewMagazinePreviewActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class MagazineListAdapter(private val magazines: MutableList<CollectionItem>?, private var listener: HomeNavigator?, private val context: Context?, private val imageBaseUrl:String?):
    RecyclerView.Adapter<MagazineListAdapter.MagazineViewHolder>() {
    /**
     * One builder is shared by every row, so width and progressive settings are applied again on
     * each bind.
     */
    private val imageRequestBuilder: ImageUrlBuilder2

    init {
        // The context must be non-null here; a null context throws at construction.
        val pref = LocalPreferenceManager.getInstance(context!!)
        val folderName = pref.getString("SP_CDN_IMAGE_NAME")
        imageRequestBuilder = ImageUrlBuilder2(folderName)
            .build()
    }

    class MagazineViewHolder(itemview: View):RecyclerView.ViewHolder(itemview){
        val newMagazineTag:ImageView =itemview.findViewById(R.id.iv_newmagazinetag)
        val coverImage:SimpleDraweeView =itemview.findViewById(R.id.magazine_listing_item_image)


    }
    /**
     * Sends one event to three channels, but only when the event name, magazine name and date are
     * all non-null; if any one is missing, nothing is sent. The ping also needs a non-null context
     * and gets an empty final argument.
     */
    private fun trackClick(eventName: String?,magazine: String?, publicationDate: String?) {
        val ampStringId = eventName
        val ampMagazine = magazine
        val ampIssueDate = publicationDate
        if (ampStringId != null && ampMagazine != null && ampIssueDate != null) {
            AnalyticsTracker.getInstance()
                .trackSimpleEvent(ampStringId)
            val bundle = Bundle()
            bundle.putString("Magazine", ampMagazine)
            bundle.putString("Issue_Date", ampIssueDate)
            AnalyticsTracker.getInstance().logFirebaseEvent(ampStringId, bundle)
            context?.let { AnalyticsTracker.getInstance().sendPingEvent(ampStringId, it, ampMagazine, ampIssueDate, "") }
        }
    }
    override fun getItemCount(): Int {
        // A null list shows zero rows.
        return magazines?.size ?:0
    }

    override fun onBindViewHolder(holder: MagazineViewHolder, position: Int) {
        imageRequestBuilder.setWidth(500).setProgressive(true)
        val imageSourceModel=ImageSourceDataModel()
        // A null or empty S3 key falls back to coverImageUrl. When both are missing, no image is
        // set, so a recycled view keeps its previous image.
        if (!TextUtils.isEmpty(magazines?.get(position)?.metadata?.coverImage?.coverImageS3Key)) {
            imageSourceModel.sourceUrl=magazines?.get(position)?.metadata?.coverImage?.coverImageS3Key
            imageSourceModel.metaData=magazines?.get(position)?.metadata?.coverImage?.coverImageMetadata
            imageSourceModel.isEnabled= imageRequestBuilder.isEnabledFor(magazines?.get(position)?.metadata?.coverImage?.coverImageS3Key!!)
            AppUtils.loadImage(imageRequestBuilder,imageSourceModel,holder.coverImage)
        } else
            if (magazines?.get(position)?.metadata?.coverImage?.coverImageUrl != null) {
            holder.coverImage.setImageURI(magazines[position]?.metadata?.coverImage?.coverImageUrl)
        }
        // The tag is set in both branches because holders are recycled; a null or false release
        // hides it.
        if (magazines?.get(position)?.release==true){
            holder.newMagazineTag.visibility=View.VISIBLE
        }else{
            holder.newMagazineTag.visibility=View.GONE
        }
        // The listener captures the position at bind time and reads the list at that index when
        // tapped.
        holder.coverImage.setOnClickListener {
            if (magazines != null) {
                if(magazines[position].slug!=null&& magazines[position].id!=null) {
                    logdExt( "magazine Id" + magazines[position].id!!.toInt())
                    val magazineItem=magazines[position].metadata?.entities?.collectionEntities?.magazine?.firstOrNull()
                    if(magazineItem!=null&&magazineItem.id!=null) {
                        // The context must be an AppCompatActivity. The name comes from the first
                        // magazine entity, and collectionDate must parse as a Long before
                        // getGmtTimeMillis converts it.
                        NewMagazinePreviewActivity.launchPreview(context as AppCompatActivity,
                            slug = magazines[position].slug!!, magazineId = magazines[position].id!!.toInt(), magazineThirdId = magazineItem.id!!,
                            magazineName = magazines[position]?.metadata?.entities?.collectionEntities?.magazine?.get(
                                0
                            )?.name!!, pdf_url = magazines[position].metadata?.pdfSrcKey?.pdfFileUrl,
                            issueDate = getGmtTimeMillis(magazines[position]?.collectionDate!!.toLong()).toString()
                        )
                    }
                }
                // This runs even when the preview was not launched.
                trackClick("wrapper_click",magazines[position].name,magazines[position].collectionDate)

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MagazineViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_magazine_list_item, parent, false)
        return MagazineViewHolder(view)
    }
}
