/*
 * Binds a video story as a grid card half the screen wide, with a headline, a hero image, an
 * author line and a contributor icon. The headline and hero image each prefer the story's
 * alternative home-default version and fall back to the story's own fields. The image goes through
 * a CDN URL builder made once per holder in init and reconfigured on every bind. A tap reports the
 * story's slug and adapter position to the sub-menu listener rather than the plain click listener.
 */
package app.viewholder

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SubMenuAdapter
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import analytics.AppUtils
import kotlin.math.roundToInt
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class VideoGridViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var imageUrlBuilder: ImageUrlBuilder2
    private var cardContainer: CardView = view.findViewById(R.id.video_grid_item_cv_main_container)
    private var mainContainer: ConstraintLayout =
        view.findViewById(R.id.video_grid_item_main_container)
    private var coverImageBackground: ConstraintLayout =
        view.findViewById(R.id.video_grid_item_iv_cover_image_bg)
    private var titleView: TextView = view.findViewById(R.id.video_grid_item_title_tv)
    private var heroImage =
        view.findViewById<SimpleDraweeView>(R.id.video_grid_item_iv_cover_image)
    private var authorView: TextView = view.findViewById(R.id.video_grid_item_author_tv)
    private var publishedTimeView: TextView =
        view.findViewById(R.id.video_grid_item_published_time)
    private var brandIconView: ImageView =
        view.findViewById(R.id.video_grid_child_row_brand_icon)

    private val context: Context = view.context;


    /**
     * The CDN name comes from local preferences under SP_CDN_IMAGE_NAME, and the builder is reused
     * for every later bind.
     */
    init {
        val cdnName = LocalPreferenceManager.getInstance(view.context)
            .getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(cdnName).build()
    }

    private fun onVideoItemClicked(
        onvideoCollectionFilter: SubMenuAdapter.SubMenuListener,
        collectionItem: Story,
        holder: VideoGridViewHolder,
        view: View
    ) {
        // holder.adapterPosition is read when the tap happens, so the reported position reflects
        // any moves since bind.
        onvideoCollectionFilter.onSectionChanged(collectionItem.slug, holder.adapterPosition);
    }

    private fun setCardWidthRatio(ratio: Double) {
        // Example: if screenWidth returns 1080 and ratio is 0.5, the width is 540; 1081 gives
        // 540.5, which roundToInt rounds to 541.
        val width = (AppUtils.screenWidth(itemView.context) * ratio).roundToInt()
        // When layoutParams is null the width is not set, but requestLayout still runs.
        mainContainer.layoutParams?.width = width
        mainContainer.requestLayout()
    }

    fun bind(
        collectionItem: Story,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener,
        onvideoCollectionFilter: SubMenuAdapter.SubMenuListener
    ) {
        // A null or empty alternative headline falls back to the story's own headline.
        val headline = collectionItem.alternative?.home?.default?.headline
        if (headline != null && headline.isNotEmpty()) {
            titleView.text = headline
        } else {
            titleView.text = collectionItem.headline
        }

        if (collectionItem.status == "selected") {
            // Padding is in raw pixels, not dp; the else branch resets it because a recycled
            // holder may carry padding from a selected item.
            coverImageBackground.setPadding(3, 3, 3, 3)
        } else {
            coverImageBackground.setPadding(0, 0, 0, 0)
        }
        cardContainer.setOnClickListener { view ->
            onVideoItemClicked(onvideoCollectionFilter, collectionItem, this, view)
        }
        this.setCardWidthRatio(0.5)
        // Width 200 and crop are set on the reused builder before loadCollectionImage uses it.
        imageUrlBuilder.setWidth(200).setCrop(true)
        val sourceDataModel = ImageSourceDataModel()
        // Image source order: the alternative hero key if non-empty, then the story's own hero
        // key, otherwise the placeholder drawable.
        if (collectionItem.alternative != null && !TextUtils.isEmpty(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key)) {
            sourceDataModel.sourceUrl =
                collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
            sourceDataModel.metaData =
                collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            // The !! relies on the isEmpty check above, which required this key to be non-null.
            sourceDataModel.isEnabled =
                imageUrlBuilder.isEnabledFor(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageUrlBuilder, sourceDataModel, heroImage)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            sourceDataModel.sourceUrl = collectionItem.heroImageS3Key
            sourceDataModel.metaData = collectionItem.heroImageMeta()
            sourceDataModel.isEnabled = imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageUrlBuilder, sourceDataModel, heroImage)
        } else {
            heroImage?.setActualImageResource(R.drawable.placeholder)
        }

        // Text and visibility are reset first, since a previous bind may have hidden the line.
        authorView.text = ""
        authorView.visibility = View.VISIBLE

        if (collectionItem.authors.size > 0) {
            var author = collectionItem.authors[0]
            authorView.text = author.name?.trim()
            var contributorRole = author.contributorRole
            val icon: Drawable?
            icon = if (TextUtils.isEmpty(contributorRole?.name ?: null)) {
                ContextCompat.getDrawable(
                    context,
                    AppUtils().contributorIcon("videographer", "video")
                )
            } else {
                ContextCompat.getDrawable(
                    context,
                    AppUtils().contributorIcon("videographer", "text")
                )
            }
            brandIconView.setImageDrawable(icon)
        } else if (!collectionItem.authorName.isNullOrEmpty()) {
            // Without an authors list, the plain authorName is shown, always with the video icon.
            authorView.text = collectionItem.authorName
            val icon = ContextCompat.getDrawable(
                context,
                AppUtils().contributorIcon("videographer", "video")
            )
            brandIconView.setImageDrawable(icon)
        } else {
            // With neither authors nor an author name, the author line is hidden and the brand
            // icon cleared.
            authorView.visibility = View.GONE
            brandIconView.setImageDrawable(null)
        }
    }


}
