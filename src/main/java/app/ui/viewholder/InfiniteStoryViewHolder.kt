/*
 * Fills one story card in a RecyclerView list with a title, the first contributor's name and role
 * icon, a premium marker and a hero image. The views are looked up once when the holder is
 * created. bind runs on every reuse, so it resets or overwrites each view it touches. The image
 * builder is also made once per holder and is reconfigured inside bind before the image source is
 * chosen.
 */
package app.ui.viewholder

import analytics.AppUtils
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class InfiniteStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Built once from the CDN name kept in local preferences; bind sets its width and crop each
     * time before image data is built from it.
     */
    private var imageLoader = ImageUrlBuilder2(LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")).build()
    private val mainContainer: CardView = view.findViewById(R.id.infinite_story_cv_main_container)
    /**
     * The !! makes construction throw at once if the inflated layout lacks one of these views.
     */
    private var heroIcon: SimpleDraweeView = view.findViewById<SimpleDraweeView>(R.id.infinite_story_iv_hero_icon)!!
    private val premiumIcon = view.findViewById<ImageView>(R.id.infinite_story_premium_start_icon)
    private var titleText: TextView = view.findViewById<TextView>(R.id.infinite_story_title_text)!!
    private var authorText: TextView = view.findViewById<TextView>(R.id.infinite_story_title_tv_author)!!
    private var brandIcon: ImageView = view.findViewById<ImageView>(R.id.infinite_story_brand_icon)!!
    private val context: Context = view.context!!

    /**
     * The card carries adapterPosition in its tag so the shared click listener can tell which item
     * was tapped; the tag is refreshed on each bind because a reused holder can sit at a new
     * position.
     */
    fun bind(collectionItem: Story, associatedMetadata: AssociatedMetadata?, listner: View.OnClickListener) {
        mainContainer.setOnClickListener(listner)
        mainContainer.tag = adapterPosition

        // The alternative home headline wins only when it is non-null and non-empty; an empty
        // string falls back to the story headline.
        val header = collectionItem.alternative?.home?.default?.headline;
        if (header != null && header.isNotEmpty()) {
            titleText.text = header;
        } else {
            titleText.text = collectionItem.headline
        }

        // Author text, visibility and icon are reset first so values from the item this holder
        // showed before do not linger.
        authorText.text = ""
        authorText.visibility = View.VISIBLE
        var authorIcon: Drawable? = null
        brandIcon.setImageDrawable(authorIcon)
        // Only the first author is shown, and its role name picks the icon, with 'author' as the
        // fallback when the role is null or empty. With no authors the flat authorName field is
        // used, and with neither the text is hidden while the icon stays cleared.
        if (collectionItem.authors.size > 0) {
            val author = collectionItem.authors[0];
            authorText.text = author.name?.trim()
            if (!TextUtils.isEmpty(author.contributorRole?.name)) {
                authorIcon = ContextCompat.getDrawable(context, AppUtils().contributorIcon(author.contributorRole?.name, "text"))
            } else {
                authorIcon = ContextCompat.getDrawable(context, AppUtils().contributorIcon("author", "text"))
            }
            brandIcon.setImageDrawable(authorIcon)
        } else if (!TextUtils.isEmpty(collectionItem.authorName)) {
            authorText.text = collectionItem.authorName
            authorIcon = ContextCompat.getDrawable(context, AppUtils().contributorIcon("author", "text"))
            brandIcon.setImageDrawable(authorIcon)
        } else {
            authorText.visibility = View.GONE
        }

        // The star shows only when access is exactly 'subscription'; null, empty or any other
        // value hides it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access.equals("subscription")) {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }

        imageLoader
                .setWidth(500)
                .setCrop(true)

        // Prefer the alternative home hero image, then the story's own hero image
        val dataModel = ImageSourceDataModel()
        val association = collectionItem.alternative
        if (association != null && !TextUtils.isEmpty(association.home?.default?.heroImage?.heroImageS3Key)) {
            dataModel.sourceUrl = association.home?.default?.heroImage?.heroImageS3Key
            dataModel.metaData = association.home?.default?.heroImage?.heroImageMetadata
            // The !! cannot throw here because the isEmpty check above already ruled out a null
            // key.
            dataModel.isEnabled = imageLoader.isEnabledFor(association.home?.default?.heroImage?.heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageLoader, dataModel, heroIcon)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            dataModel.sourceUrl = collectionItem.heroImageS3Key
            dataModel.metaData = collectionItem.heroImageMeta()
            dataModel.isEnabled = imageLoader.isEnabledFor(collectionItem.heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageLoader, dataModel, heroIcon)
        } else {
            heroIcon.setActualImageResource(R.drawable.placeholder)
        }
    }

}
