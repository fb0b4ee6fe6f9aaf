/*
 * Binds the lead video card of a collection: a title, a hero image, and a click that opens the
 * video category screen for that collection. The title is the story's alternative home headline
 * when present and non-empty, and otherwise its plain headline. The image is chosen the same way:
 * the alternative hero image key first, then the story's own hero image key, then a local
 * placeholder. Image URLs come from a builder made once per holder from the CDN image name in
 * local preferences.
 */
package app.viewholder

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.VideoCategoryActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import analytics.AppUtils
import analytics.HomeNavigator
import app.stories.StoryStack
import com.google.gson.Gson

class VideoFirstItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val cardContainer: ConstraintLayout = view.findViewById(R.id.video_first_item_cv_main_container)
    private val videoHeroImage = view.findViewById<SimpleDraweeView>(R.id.video_first_item_iv_cover_image)
    private var titleView: TextView = view.findViewById(R.id.video_first_item_title_tv)
    private var imageUrlBuilder: ImageUrlBuilder2


    private val context: Context = view.context
    private var database = AppDatabase.getOrCreateDatabase(context)
    private val storyDataStore = StoryStack.getStack()
    private var baseUrl: String = view.resources.getString(R.string.base_url)

    init {
        val imageName = LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(imageName).build()
    }

    /**
     * Passes the category slug, collection name and story as extras; the story travels as the
     * JSON text from Gson().toJson(story).
     */
    private fun openVideoCategory(viewHolder: VideoFirstItemViewHolder, categoryname: String?, collectionName: String?, story: Story, view: View) {
        // The intent is built from, and started with, the context of the holder's view.
        val videoIntent = Intent(viewHolder.context, VideoCategoryActivity::class.java)
        videoIntent.putExtra("HomeFragment.ExtraSlug", categoryname)
        videoIntent.putExtra("EXTRA_COLLECTION_NAME", collectionName)
        videoIntent.putExtra("story", Gson().toJson(story))
        viewHolder.context.startActivity(videoIntent)
    }

    fun bind(collectionItem: Story, collectionSlug: String?, collectionName: String?, metadata: AssociatedMetadata?, listner: View.OnClickListener, mFragmentCallbacks: HomeNavigator) {

        val alternative = collectionItem.alternative
        val headline = alternative?.home?.default?.headline
        if (headline != null && headline.isNotEmpty()) {
            titleView.text = headline
        } else {
            titleView.text = collectionItem.headline
        }

        // The lambda captures this bind's story, slug and name, and rebinding replaces it, so a
        // recycled card opens what it currently shows.
        cardContainer.setOnClickListener { view -> openVideoCategory(this, collectionSlug,collectionName, collectionItem, view) }

        // Both image branches share this builder, so width 500 and the circle flag are set before
        // either one runs.
        imageUrlBuilder.setWidth(500).circle(true)
        val imageSourceDataModel = ImageSourceDataModel()
        val heroImage = alternative?.home?.default?.heroImage
        val imageS3Key = heroImage?.heroImageS3Key
        // TextUtils.isEmpty treats null and "" alike, so an alternative hero image with a blank
        // key falls through to the story's own key.
        if (!TextUtils.isEmpty(imageS3Key)) {
            // Metadata is taken from the alternative hero image so that it matches the key just
            // chosen.
            imageSourceDataModel.sourceUrl = (imageS3Key)
            imageSourceDataModel.metaData = heroImage?.heroImageMetadata
            // isEnabledFor is evaluated for each key, so each image carries its own enabled flag.
            imageSourceDataModel.isEnabled = imageUrlBuilder.isEnabledFor(imageS3Key!!)
            AppUtils.loadCollectionImage(imageUrlBuilder, imageSourceDataModel, videoHeroImage)
        } else {
            // For example, with no alternative image but heroImageS3Key set, that key is used with
            // heroImageMeta(). If both are empty, the placeholder resource is shown.
            if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
                imageSourceDataModel.sourceUrl = collectionItem.heroImageS3Key
                imageSourceDataModel.metaData = collectionItem.heroImageMeta()
                imageSourceDataModel.isEnabled = imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
                AppUtils.loadCollectionImage(imageUrlBuilder, imageSourceDataModel, videoHeroImage)
            } else {
                videoHeroImage?.setActualImageResource(R.drawable.placeholder)
            }

        }

    }

}
