/*
 * Binds a collection wrapper card: its title, visibility, theme colours and cover image. The
 * constructor finds the views and builds one image URL builder from the CDN name stored in
 * preferences, and each bind reuses that builder. bind sets the click listener and stores the
 * adapter position in the card's tag so the listener can tell which row was tapped. It then sets
 * the title, chooses visibility and background from the associated metadata, and finally loads the
 * cover image or a placeholder.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.setBackgroundRes
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.util.Locale
import java.util.regex.Pattern

class CollectionWrapperViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    private val tvCollectionTitle: TextView
    private var rootView: View
    /**
     * Nullable: bind asserts it non-null when a cover key exists and uses a safe call for the
     * placeholder.
     */
    private val ivCollectionWrapper: SimpleDraweeView?
    private var imageUrlBuilder: ImageUrlBuilder2
    private val cvCollection: CardView


    private val mainLayout: ConstraintLayout

    init {
        rootView = view
        cvCollection = view.findViewById(R.id.collection_wrapper_cv)
        tvCollectionTitle = rootView.findViewById(R.id.collection_wrapper_title_tv)
        ivCollectionWrapper = rootView.findViewById(R.id.collection_wrapper_iv)
        // The preference manager is asserted non-null, so a null instance throws while the holder
        // is being created.
        val cdnImageName = LocalPreferenceManager.getInstance(rootView.context)!!
                .getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(cdnImageName)
                .build()
        mainLayout = rootView.findViewById(R.id.cc_mainlayout)
    }

    /**
     * Title-cases each run of ASCII letters and leaves other characters as they are, for example
     * "the BEST of 2020" becomes "The Best Of 2020".
     */
    private fun toTitleCase(input: String): String {
        val capBuffer = StringBuffer()
        val capMatcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(input)
        while (capMatcher.find()) {
            capMatcher.appendReplacement(
                capBuffer, capMatcher.group(1).uppercase(Locale.getDefault()) + capMatcher.group(2).lowercase(Locale.getDefault())
            )
        }
        return capMatcher.appendTail(capBuffer).toString()
    }

    /**
     * Gives the card a white background, and gives the title the name background drawable with
     * white text. When the metadata is non-null the title's compound drawables are cleared. bind
     * only calls this from inside its non-null metadata block, so from there they are always
     * cleared.
     */
    private fun applyLightTheme(associatedMetadata: AssociatedMetadata?) {
        cvCollection.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
        tvCollectionTitle.setBackgroundRes(R.drawable.collection_name_bg)
        tvCollectionTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        associatedMetadata?.let {
            tvCollectionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    fun bind(
        isCollectionTitleRequired: Boolean?,
        collectionName: String?,
        associatedMetaData: AssociatedMetadata?,
        metadata: Metadata?,
        listner: View.OnClickListener
    ) {
        cvCollection.setOnClickListener(listner)
        // The position is captured at bind time, and the shared click listener reads it back from
        // the tag.
        cvCollection.tag = adapterPosition
        // A null or empty name leaves the previous title text in place.
        if (!TextUtils.isEmpty(collectionName)) {
            val trimText = collectionName?.let { it.trim() }
            if (trimText != null) {
                tvCollectionTitle.text = toTitleCase(trimText.toString())
            }
        }

        associatedMetaData?.let {
            // The card is hidden only when the metadata says not to show the name and
            // isCollectionTitleRequired is false. For example show=false with required=false gives
            // GONE, while show=true gives VISIBLE whatever the flag. When show is false, a null
            // flag throws at the non-null assertion.
            if(!it.associatedMetadataShowCollectionName){
                if(isCollectionTitleRequired!!) {
                    cvCollection.visibility = View.VISIBLE
                } else {
                    cvCollection.visibility = View.GONE
                }
            } else {
                cvCollection.visibility = View.VISIBLE
            }

            // Theme names are compared case-sensitively. A theme other than "light" or "dark"
            // changes no colours.
            if (it.associatedMetadataTheme.equals("light")) {
                applyLightTheme(associatedMetaData)
            } else if (it.associatedMetadataTheme.equals("dark")) {
                if (it.associatedMetadataTheme.equals("dark")){
                    mainLayout.setBackgroundColor(ContextCompat.getColor(cvCollection.context, R.color.colorAccent))
                }else{
                    mainLayout.setBackgroundColor(ContextCompat.getColor(cvCollection.context, R.color.vip_page_bg_color))
                }
            }
        }
        // Without metadata the card is always shown. The theme read here is null, the "dark"
        // comparison is false, and the main layout gets vip_page_bg_color.
        if(associatedMetaData == null){
            cvCollection.visibility = View.VISIBLE
            if(associatedMetaData?.associatedMetadataTheme.equals("dark")){
                mainLayout.setBackgroundColor(ContextCompat.getColor(cvCollection.context, R.color.colorAccent))
            }else{
                mainLayout.setBackgroundColor(ContextCompat.getColor(cvCollection.context, R.color.vip_page_bg_color))
            }

        }

        // The shared builder is set to width 500 with caching on at every bind, before the URL is
        // built.
        val width=500
        imageUrlBuilder.setWidth(width).setCacheEnabled(true)
        // With a non-empty cover key, an image model is built from that key and its metadata. It
        // is enabled according to the builder's check for that key and handed to AppUtils for
        // loading. Otherwise the placeholder drawable is shown.
        if (!TextUtils.isEmpty(metadata?.coverImage?.coverImageS3Key)) {
            val imageDataModel = ImageSourceDataModel()
            imageDataModel.sourceUrl = metadata?.coverImage?.coverImageS3Key
            imageDataModel.metaData = metadata?.coverImage?.coverImageMetadata
            imageDataModel.setEnabled(
                imageUrlBuilder.isEnabledFor(
                    metadata?.coverImage?.coverImageS3Key!!
                )
            )
            // Throws if the layout has no collection_wrapper_iv view.
            AppUtils.loadCollectionImage(imageUrlBuilder, imageDataModel, ivCollectionWrapper!!)
        } else {
            ivCollectionWrapper?.setActualImageResource(R.drawable.placeholder)
        }


    }
}
