/*
 * Lists magazine issues and opens one on a tap, either as an in-app collection page or through the
 * magazine preview activity. The choice, the row layout and whether the date label shows all
 * depend on one test: whether the stored "mag_entity_id" preference contains this adapter's entity
 * id. Callers must set the entity id, title and source through the setters before any binding,
 * because those lateinit fields are read in getItemViewType, bindItem and openIssue. Taps defer
 * navigation through UiDispatcher, and the image URL builder is a shared field rebuilt in
 * onCreateViewHolder and bindItem.
 */
package app.adapters

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.HomeNavigator
import analytics.getGmtTimeMillis
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.state.UiDispatcher
import app.ui.fragments.CollectionFragment2
import app.viewholder.LargeImageViewHolder
import app.viewholder.ListingViewType
import app.viewholder.MagazineListingViewHolder
import com.garvefen.R
import com.garvefen.oxygen.models.collection.PdfSourceKey
import com.garvefen.oxygen.models.latest.home.magazines.IssuesItem
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.newmagazine.NewMagazinePreviewActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class IssuesAdapter constructor(private val context: Context,private val navigator: HomeNavigator?): BaseListAdapter<IssuesItem, RecyclerView.ViewHolder>() {
    /**
     * Used in a substring test against the stored preference, so a stored value that contains this
     * id anywhere counts as a match. Reading it before setEntityId throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mEntityId: String
    lateinit var mEntityTitle: String
    /**
     * A property named isFrom gets a JVM setter called setFrom, which would clash with the
     * explicit setFrom below; the annotation renames the generated setter.
     */
    @set:JvmName("assignIsFrom")
    lateinit var isFrom: String

    fun setEntityId(id: String) { mEntityId = id }

    /**
     * A null title is stored as an empty string, so later reads never see null.
     */
    fun setEntityTitle(title: String?) { mEntityTitle = title.orEmpty() }

    fun setFrom(from: String) { isFrom = from }
    /**
     * Shared across holders: onCreateViewHolder assigns a builder with height 200, and each
     * MagazineListingViewHolder bind replaces it with a 340x480 one, so the large-image branch
     * uses whichever builder was assigned last.
     */
    private lateinit var magazineImageLoader: ImageUrlBuilder2


    private fun onItemClick(
        holder: RecyclerView.ViewHolder,
        adapter: IssuesAdapter,
        item: IssuesItem,
        pdfUrl: String?,
        imgview: View
    ) {
        // Navigation runs later through UiDispatcher rather than inside the click callback itself.
        UiDispatcher.schedule { openIssue(holder, adapter, item, pdfUrl) }
    }

    private fun openIssue(
        holder: RecyclerView.ViewHolder,
        adapter: IssuesAdapter,
        item: IssuesItem,
        pdfUrl: String?
    ) {
        if (holder.itemView == null) return
        // When the stored preference contains the entity id, the issue opens in-app as
        // CollectionFragment2; otherwise the preview activity is launched.
        val storedEntityId = AppUtils.getStringPref(adapter.context, "mag_entity_id")
        if (storedEntityId != null && storedEntityId.contains(adapter.mEntityId)) {
            val collectionFragment2: CollectionFragment2 = CollectionFragment2()
            val arguments: Bundle = Bundle()
            // collectionSlug is force-unwrapped in both branches, so tapping an issue without a
            // slug throws.
            arguments.putString("HomeFragment.ExtraSlug", item.collectionSlug!!)
            arguments.putString("EXTRA_COLLECTION_NAME", adapter.mEntityTitle)
            arguments.putString("mr_kazhugu_exclusive", "mr_kazhugu_exclusive")
            collectionFragment2.arguments = arguments

            // From the landing page the current fragment is replaced; from anywhere else the
            // collection is opened with openFragment.
            if (adapter.isFrom == "landing-page") {
                adapter.navigator?.replaceFragment(
                    collectionFragment2,
                    collectionFragment2.screenName,
                    "slide_left"
                )
            }else{
                adapter.navigator?.openFragment(collectionFragment2, collectionFragment2.screenName, "slide_left")
            }
        } else {
            // The holder's context is cast to AppCompatActivity, so the list must be hosted in
            // such an activity. The issue date is converted with getGmtTimeMillis and passed as a
            // string.
            NewMagazinePreviewActivity.launchPreview(
                holder.itemView.context as AppCompatActivity,
                item.collectionSlug!!,
                item.collectionId,
                adapter.mEntityId,
                adapter.mEntityTitle,
                pdfUrl,
                adapter.getGmtTimeMillis(item.collectionDate).toString()
            )
        }

    }

    /**
     * Large-image rows are used only on the landing page and only when the stored preference
     * contains the entity id; all other cases use the standard magazine row. The returned enum
     * ordinal is mapped back to a holder in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        if (isFrom == "landing-page") {
            val storedEntityId = AppUtils.getStringPref(context, "mag_entity_id")
            if (storedEntityId != null && storedEntityId.contains(this.mEntityId)) {
                return ListingViewType.MAGAZINE_LARGE_IMAGE_ITEM.ordinal
            } else {
                return ListingViewType.MAGAZINE_ITEM.ordinal
            }
        } else {
            return ListingViewType.MAGAZINE_ITEM.ordinal
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val context = parent.context
        // Each holder creation seeds a new builder from the CDN base stored in preferences,
        // replacing the shared field.
        val cdnUrl = LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")
        magazineImageLoader = ImageUrlBuilder2(cdnUrl)
        magazineImageLoader.setHeight(200).build()

        logdExt("====viewType" +viewType)

        // Any unknown view type falls back to the standard magazine row.
        if (viewType == ListingViewType.MAGAZINE_ITEM.ordinal) {
            return ListingViewType.MAGAZINE_ITEM.createViewHolder(parent)
        } else if (viewType == ListingViewType.MAGAZINE_LARGE_IMAGE_ITEM.ordinal) {
            return ListingViewType.MAGAZINE_LARGE_IMAGE_ITEM.createViewHolder(parent)
        }
        else {
            return ListingViewType.MAGAZINE_ITEM.createViewHolder(parent)
        }
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, item: IssuesItem, position: Int) {

       // Standard rows rebuild the shared builder at 340x480 on every bind before loading the
       // cover.
       if (holder is MagazineListingViewHolder) {
           val context= holder.itemView.context
           val cdnUrl = LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")
           magazineImageLoader = ImageUrlBuilder2(cdnUrl)
               .setWidth(340)
               .setHeight(480)
               .build()

           holder.cover.scaleType = ImageView.ScaleType.FIT_XY
           var imageSourceDataModel = ImageSourceDataModel()
           // Without an S3 key the model keeps no source URL and isEnabled keeps its default
           // value.
           if (item.coverImage?.coverImageS3Key != null) {
               imageSourceDataModel.sourceUrl = item.coverImage.coverImageS3Key
           }
           imageSourceDataModel.metaData = null
           if (item.coverImage?.coverImageS3Key != null) {
               magazineImageLoader.isEnabledFor(item.coverImage?.coverImageS3Key)
               imageSourceDataModel
                   .isEnabled = magazineImageLoader.isEnabledFor(item.coverImage?.coverImageS3Key)
           }
           holder.cover.setImageURI(
               magazineImageLoader.buildUrl(imageSourceDataModel)
           )

           // The buy button is hidden in every standard row.
           holder.buyButton.visibility = View.GONE

           val storedEntityId = AppUtils.getStringPref(this.context, "mag_entity_id")
           // When the preference contains the entity id the date label is hidden; otherwise it
           // shows the collection date formatted with the issue_date_format resource pattern.
           if (storedEntityId != null && storedEntityId.contains(this.mEntityId)) {
               holder.priceText.visibility = View.GONE
           } else {
               holder.priceText.visibility = View.VISIBLE
               holder.priceText.text = AppUtils.formatDateWithPattern(holder.itemView.context.resources.getString(R.string.issue_date_format),  item.collectionDate)
           }


           // Landing-page rows get an equal 4sdp margin on all sides, applied through new
           // MarginLayoutParams copied from the container's current params.
           if (isFrom == "landing-page") {
               val padding = this.context.resources.getDimension(R.dimen._4sdp).toInt()

               val marginParams =
                   ViewGroup.MarginLayoutParams(holder.container.layoutParams)
               marginParams.setMargins(padding, padding, padding, padding)

               holder.container.setLayoutParams(marginParams)

           }
       } else if (holder is LargeImageViewHolder) {
           // Large-image rows use the shared builder as it was last assigned, and set the source
           // URL without the S3-key checks of the standard branch.
           val imageSourceDataModel = ImageSourceDataModel()
           imageSourceDataModel.sourceUrl = item.coverImage?.coverImageS3Key

           holder.coverImage.setImageURI(
               this.magazineImageLoader.buildUrl(
                   imageSourceDataModel
               )
           )
       }

        // The click listener is attached for every holder type; the PDF URL comes from the issue's
        // pdfSrcKey, or is null when that key is absent.
        val pdfSrcKey: PdfSourceKey? = item.pdfSrcKey

        val PdfUrl = pdfSrcKey?.pdfFileUrl
        holder.itemView.setOnClickListener { imgview ->
            this.onItemClick(
                holder,
                this,
                item,
                PdfUrl,
                imgview
            )
        }
    }
}
