/*
 * Shows one image element of a story in a list row, sized to the image's aspect ratio, and opens a
 * full-screen gallery when the image is tapped. The constructor looks up the views once, and the
 * story's template is read then too. bind first decides whether the image is decorative; if so,
 * the row collapses to nothing. Otherwise it sets the caption, zeroes the image height, and waits
 * for a pre-draw pass. There it sizes the image from its width, builds the CDN URL and attaches
 * the click handler. A click schedules openImagePreview, which passes every image of the story to
 * ImagePreviewActivity.
 */
package app.story.holders

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import app.state.UiDispatcher
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.StoryElementList
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.ImagePreviewActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class ImageElementHolder(
        itemView: View,
        private val story: Story?,
        accentColor: Int
) : CdnImageViewHolder(itemView) {
    /**
     * Read once from the constructor's story; bind dereferences it with !!, so a holder whose
     * story or template is null cannot be bound.
     */
    private var template: String? = story?.template()
    private var imageview : SimpleDraweeView? = null
    private var captionView: TextView? = null
    /**
     * Vertical line shown only when the template name contains "live-blog".
     */
    private var liveLine : RelativeLayout? = null

    init {
        captionView = itemView.findViewById(R.id.story_image_element_holder_tv_image_caption)
        imageview = itemView.findViewById(R.id.story_image_element_holder_iv_image)
        liveLine = itemView.findViewById(R.id.rl_live_vertical_line)
        val mContext = itemView.context
        captionView?.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))

    }

    // Decorative images (dots, bullets, arrows, spacers) are matched by file name.
    private fun isExcludedImage(imageKey: String): Boolean {
        // Each pattern is searched within the file name; "^" anchors a pattern to its start.
        val excludeNames = arrayOf(
                "^dot_15\\d+",
                "^dot\\d+(_\\d+_)?",
                "^red_(glossy_)?dot[\\d_]*/i",
                "^bullet",
                "^(rig(ht)?_)?arrow",
                "^cross[\\d_]*.jpg",
                "^plus[\\d_]*.jpg",
                "^star[\\d_]*.jpg",
                "title_horline.jpg",
                "white_spacer.jpg",
                "\\w_dot_\\d.")

        // Only the last path segment is tested, e.g. "a/b/dot12_3_.png" gives "dot12_3_.png",
        // which the second pattern matches; a key without "/" is used whole.
        val key = imageKey.split("/")
        val imgName = key[key.size - 1]

        for (name in excludeNames)
            if (name.toRegex().containsMatchIn(imgName))
                return true

        return false
    }

    fun bind(element: StoryElement) {

        if(template!!.contains("live-blog")){
            liveLine?.visibility = View.VISIBLE
        }else{
            liveLine?.visibility = View.GONE
        }
        // Rows are recycled, so both branches set visibility and layout params; a zero-by-zero
        // size keeps a hidden decorative image from taking any space in the list.
        if (isExcludedImage(element.imageS3Key())) {
            itemView.visibility = View.GONE
            itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
        } else {
            itemView.visibility = View.VISIBLE
            // Restores a full-width, content-high row that may earlier have been collapsed for a
            // decorative image.
            itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)

            val caption = element.title()
            // Cleared captions are hidden, not left blank, so a reused row shows no stale caption.
            if (!TextUtils.isEmpty(caption)) {
                captionView?.text = AppUtils.fromHtml(caption)
                captionView?.visibility = View.VISIBLE
            } else {
                captionView?.visibility = View.GONE
            }
            logdExt("===listicleCardCountelement:${element.listicleCardCount}")

            (imageview!!.layoutParams as ConstraintLayout.LayoutParams).height = 0
            // Reassigning the same params requests a new layout, so the zero height takes effect
            // before the pre-draw pass measures the width.
            imageview!!.layoutParams = imageview!!.layoutParams

            // The real height depends on measuredWidth, which is only known after layout, so
            // sizing happens just before the next draw.
            imageview?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                override fun onPreDraw(): Boolean {
                    // Removed first so the listener runs once per bind and does not pile up on the
                    // shared tree observer.
                    imageview?.viewTreeObserver?.removeOnPreDrawListener(this)

                    val meta = element.imageMeta()
                    // A zero width would divide by zero, so the aspect-ratio path needs both
                    // dimensions non-zero.
                    if (meta != null && meta!!.height != 0 && meta!!.width != 0) {

                        // Integer arithmetic keeps the source aspect ratio: height 600, width 800
                        // and a measured width of 1080 give 600 * 1080 / 800 = 810 px.
                        val h = meta!!.height * imageview!!.measuredWidth / meta!!.width

                        (imageview!!.getLayoutParams() as ConstraintLayout.LayoutParams).height = h
                        imageview!!.layoutParams = imageview!!.layoutParams

                    } else {
                        (imageview!!.getLayoutParams() as ConstraintLayout.LayoutParams).height = imageview!!.resources.getDimension(R.dimen.size_300dp).toInt()

                        // Without usable metadata the image gets the fixed size_300dp height.
                        imageview!!.layoutParams = imageview!!.layoutParams
                    }

                    if (!TextUtils.isEmpty(element.imageS3Key())) {
                        val metaData = element.imageMeta()
                        // The requested image height is half the source height, e.g. 1200 gives
                        // 600; with no metadata or a zero height it is 405.
                        val imageHeight = if (metaData != null && metaData.height != 0)
                            (metaData.height * HALF_IMG_DISPLAY_RATIO).toInt()
                        else
                            DEFAULT_IMG_HEIGHT

                        imageHelper.setHeight(imageHeight).build()

                        val imageModel = ImageSourceDataModel()
                        imageModel.sourceUrl = element.imageS3Key()
                        imageModel.metaData = element.imageMeta()
                        // The model carries the key, the metadata and the per-key flag from
                        // imageHelper; buildUrl turns it into the loaded URL.
                        imageModel.isEnabled = imageHelper.isEnabledFor(element.imageS3Key())


                        logdExt("===StoryImageUrl=" + imageHelper.buildUrl(imageModel))
                        imageview?.setImageURI(imageHelper.buildUrl(imageModel))

                        // Tapping only works when an image key exists; the element captured here
                        // becomes the selected gallery item.
                        imageview?.setOnClickListener { view ->
                          onImageClick(this@ImageElementHolder,element,view)
                        }
                    }
                    return true
                }
            })
        }
    }

    private fun onImageClick(viewholder: ImageElementHolder,
                             element: StoryElement,
                             view: View) {
        // The preview opens through UiDispatcher rather than inside the click callback itself.
        UiDispatcher.schedule {
            openImagePreview(viewholder, element)
        }
    }

    private fun openImagePreview(viewholder: ImageElementHolder, element: StoryElement) {

        val photosList = StoryElementList()
        // The gallery shows all image elements of the story, not only this one; a null story or
        // list throws here.
        photosList.mItems = viewholder.story?.allImageElements!!

        // Numbers each item's pageIndex from 1 in list order, e.g. three images get 1, 2, 3.
        var index = 1
        photosList.mItems?.let {
            for (item in it)
                item.pageIndex = index++
        }

        // mSelectedItem is zero-based: tapping the third image gives pageIndex 3 but mSelectedItem
        // 2; an element not found in the list falls back to the first image.
        if (photosList.mItems.contains(element))
            photosList.mSelectedItem = photosList.mItems.indexOf(element)
        else
            photosList.mSelectedItem = 0

        val intent = Intent(viewholder.itemView.context, ImagePreviewActivity::class.java)
        intent.putExtra("PHOTOS_LIST", photosList)
        intent.putExtra("photos_list_size", photosList.mItems.size)
        intent.putExtra("album_story_id", viewholder.story!!.id)
        viewholder.itemView.context?.startActivity(intent)
    }

    /**
     * Read-only access to the image view found in the constructor.
     */
    val imageView: SimpleDraweeView?
        get() = imageview

    companion object {

        // ratio
        private val HALF_IMG_DISPLAY_RATIO = 0.5
        /**
         * Fallback height requested from imageHelper when the source height is unknown.
         */
        private val DEFAULT_IMG_HEIGHT = 405
    }
}
