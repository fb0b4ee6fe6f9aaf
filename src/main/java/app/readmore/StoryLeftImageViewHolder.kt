/*
 * Binds one story row that shows a hero image on the left. The constructor looks up the row's
 * views once and builds an image URL builder from a stored preference value, and `bind` then
 * refills the row for each story. `bind` picks the headline and hero image from the story's
 * alternative home data first, falling back to the story's own fields. It also toggles the
 * premium, live, video and divider views from the story's access, template and list position.
 */
package app.readmore

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Home
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils
import analytics.ShareHelper2
import app.dialogs.ImageUrlBuilder2
import helpers.ImageRequestHelper
import app.preferences.LocalPreferenceManager

class StoryLeftImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val context: Context
    private var storyShareHelper: ShareHelper2? = null
    /**
     * Replaced on every `bind`; the share helper is rebuilt from the same story at that point.
     */
    private var story: Story? = null
    /**
     * Created once per holder from the `SP_CDN_IMAGE_NAME` preference and reused for every bound
     * story, so settings applied in `bind` carry over between rows.
     */
    private var imageUrlBuilder: ImageUrlBuilder2
    private val heroImage: SimpleDraweeView?
    private val mainContainer: ConstraintLayout
    private val storyContainer: ConstraintLayout
    private var titleView: TextView
    private var lastPublishedView: TextView?
    private val shareIcon: ImageView
    private val premiumIcon: ImageView
    private val videoIcon: ImageView?
    private val liveLayoutContainer: LinearLayout
    private val horizontalLine: TextView
    private val imageRequestHelper: ImageRequestHelper
    private var database: AppDatabase?

    init {
        context = view.context
        val imageName =
            LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(imageName).build()
        heroImage =
            view.findViewById(R.id.magazine_inner_story_left_image_story_iv_hero_icon)
        mainContainer =
            view.findViewById<View>(R.id.magazine_inner_story_left_image_cv_main_container) as ConstraintLayout
        storyContainer =
            view.findViewById<View>(R.id.magazine_inner_story_left_image_story_cv_main_container) as ConstraintLayout
        titleView =
            view.findViewById<View>(R.id.magazine_inner_story_left_image_new_story_title_tv) as TextView
        lastPublishedView =
            view.findViewById<View>(R.id.magazine_inner_story_last_published) as TextView
        shareIcon =
            view.findViewById<View>(R.id.magazine_inner_story_left_image_story_share_icon) as ImageView
        premiumIcon =
            view.findViewById<View>(R.id.magazine_inner_story_left_image_story_premium_icon) as ImageView
        videoIcon =
            view.findViewById(R.id.magazine_inner_story_left_image_story_iv_video)
        liveLayoutContainer = view.findViewById(R.id.live_layout_container)
        horizontalLine = view.findViewById(R.id.tv_horizontal_line)
        imageRequestHelper = ImageRequestHelper()
        database = AppDatabase.getOrCreateDatabase(context)
    }

    fun bind(
        collectionItem: Story,
        metadata: AssociatedMetadata?,
        listener: View.OnClickListener?,
        position: Int,
        slug: String,
        totalCount: Int
    ) {
        story = collectionItem
        // Requires `bind` to have just set `story`, which the line above guarantees.
        storyShareHelper = ShareHelper2(context, story!!)
        // Storing the adapter position as the tag lets the one listener shared by all rows tell
        // which row's container was tapped.
        storyContainer.tag = position
        storyContainer.setOnClickListener(listener)
        val alternativeHome: Home? = collectionItem.alternative?.home
        val customHeadline = alternativeHome?.getDefault()?.headline
        // An alternative headline is used only when it is non-null and non-empty. For example, ""
        // falls back to the story's own `headline`.
        if (customHeadline != null && customHeadline.isNotEmpty()) titleView.text =
            customHeadline else titleView.text = collectionItem.headline
        // `bind` requires `lastPublishedAt` to be non-null and the date view to be present,
        // because both are force-unwrapped here.
        lastPublishedView?.text = AppUtils().timeAgo(
            story?.lastPublishedAt!!,
            lastPublishedView?.context!!
        )
        // Only the exact access value "subscription" shows the premium badge; any other value,
        // null or empty hides it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access.equals("subscription")) {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }
        // The live container needs both a non-empty template name and the live-blog flag; either
        // missing hides it.
        if (!TextUtils.isEmpty(collectionItem.template()) && collectionItem.isLiveBlogTemplate) {
            liveLayoutContainer.visibility = View.VISIBLE
        } else {
            liveLayoutContainer.visibility = View.GONE
        }
        // The divider is hidden only under the last row. With `totalCount` 10, position 9 hides it
        // and positions 0 to 8 show it.
        if (position == totalCount - 1) {
            AppUtils.setVisibility(horizontalLine, View.GONE)
        } else {
            AppUtils.setVisibility(horizontalLine, View.VISIBLE)
        }
        // This is reapplied on every bind, so the shared builder has these settings before any
        // load below.
        imageUrlBuilder.setTimeout(500).setCacheEnabled(true)
        val imageDataModel = ImageSourceDataModel()
        val heroImageS3Key: String? =
            collectionItem.alternative?.home?.getDefault()?.heroImage?.heroImageS3Key
        // Image source order: the alternative home's S3 key, then the story's own S3 key, then the
        // placeholder drawable. Each branch fills the model's URL, metadata and enabled flag from
        // the same source, so they never mix.
        if (!TextUtils.isEmpty(heroImageS3Key)) {
            imageDataModel.sourceUrl = heroImageS3Key
            imageDataModel.metaData =
                collectionItem.alternative?.home?.getDefault()?.heroImage?.heroImageMetadata
            imageDataModel.isEnabled = imageUrlBuilder.isEnabledFor(heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageUrlBuilder, imageDataModel, heroImage!!)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            imageDataModel.sourceUrl = collectionItem.heroImageS3Key
            imageDataModel.metaData = collectionItem.heroImageMeta()
            imageDataModel.isEnabled = imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageUrlBuilder, imageDataModel, heroImage!!)
        } else {
            heroImage?.setActualImageResource(R.drawable.placeholder)
        }
        // Unlike the live check above, this compares the `template` property directly with
        // "video".
        if (collectionItem.template == "video") {
            videoIcon?.visibility = View.VISIBLE
        } else {
            videoIcon?.visibility = View.GONE
        }
    }
}
