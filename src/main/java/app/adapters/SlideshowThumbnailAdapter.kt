/*
 * Shows a strip of slideshow image thumbnails and tracks one selected position, which it marks
 * through each row's selected state. Binding builds each image URL from a CDN name kept in local
 * preferences. A tap forwards the position to the long-click listener, then moves the selection.
 * ThumbnailBorderDecoration reads the same selected flag on each visible child. It draws a red
 * square border around the selected thumbnail and white rounded strips around the rest, so the two
 * stay in step only when the decoration is attached to the same RecyclerView.
 */
package app.adapters

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager

import analytics.OnItemLongClickListener

import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class SlideshowThumbnailAdapter(
    private val recyclerItemClickListener: OnItemLongClickListener<Int>,
    private val storyElements: List<StoryElement>,
    private val sourceIndex: Int,
    private val storyId: String
) : RecyclerView.Adapter<SlideshowThumbnailAdapter.ThumbnailViewHolder>() {

    /**
     * The selection starts at 0, so the first thumbnail shows as selected before any tap, provided
     * it has an image key.
     */
    private var selectedPosition = 0

    class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This field is nullable, so a layout without this id leaves the row without an image
         * instead of failing.
         */
        val thumbImage: SimpleDraweeView? = itemView.findViewById(R.id.story_image_thumb_imv)
    }

    override fun getItemCount(): Int = storyElements.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_story_element_slideshow_thumbnail, parent, false)
        return ThumbnailViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val element = storyElements[position]

        // The CDN image name is read from preferences on every bind, and each row gets its own new
        // builder.
        val cdnImageName =
            LocalPreferenceManager.getInstance(holder.itemView.context).getString("SP_CDN_IMAGE_NAME")
        val imageUrlBuilder =
            ImageUrlBuilder2(imagePath = cdnImageName)
        if (!TextUtils.isEmpty(element.imageS3Key())) {
            // The width is set and build() is called before the builder checks or builds this
            // item's URL.
            imageUrlBuilder.setWidth(720)
                .build()
            // isEnabled comes from the builder's own check for this key; buildUrl then turns the
            // model into the URL that the view loads.
            val item = ImageSourceDataModel().apply {
                sourceUrl = element.imageS3Key()
                metaData = element.imageMeta()
                isEnabled = imageUrlBuilder.isEnabledFor(element.imageS3Key())
            }
            holder.thumbImage?.setImageURI(
                imageUrlBuilder.buildUrl(item)
            )
            // Update border selection
            holder.itemView.isSelected = selectedPosition == position

            holder.thumbImage?.setOnClickListener {
                // The position captured at bind time is passed both as the item and as the index
                // argument.
                recyclerItemClickListener.onItemLongClick(position, it, position)
                setSelectedPosition(position)
            }
        } else {
            // All three are cleared because a recycled holder may still carry the image, the
            // selection and the click listener of an earlier image row. As a result, rows without
            // an image key can never be selected by a tap.
            holder.thumbImage?.setImageURI(null as String?)
            holder.itemView.isSelected = false
            holder.thumbImage?.setOnClickListener(null)
        }
    }

    /**
     * Rebinds the old and the new selected rows so their selected flags refresh. For example,
     * moving from 2 to 5 notifies rows 2 and 5, and choosing the row that is already selected
     * notifies it twice.
     */
    fun setSelectedPosition(position: Int) {
        val previousSelected = selectedPosition
        selectedPosition = position
        notifyItemChanged(previousSelected)
        notifyItemChanged(selectedPosition)
    }

    /**
     * This draws in onDraw, so the strips are painted beneath the item views, and each side is a
     * separate strip along the child's own edge.
     */
    class ThumbnailBorderDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
        private val selectedPaint = Paint().apply {
            color = Color.RED
        }
        private val normalPaint = Paint().apply {
            color = Color.WHITE
        }
        /**
         * This is the border thickness in raw pixels, used by each of the four strips on every
         * child.
         */
        private val borderWidth = 3
        private val cornerRadius = 20f

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                // Four rectangles are drawn: top, left, right and bottom. For example, a child
                // with left 0, right 100 and top 0 gets a top strip from x 0 to 100 and from y 0
                // to 3.
                if (child.isSelected) {
                    // Draw red border for selected item
                    c.drawRect(
                        child.left.toFloat(),
                        child.top.toFloat(),
                        child.right.toFloat(),
                        (child.top + borderWidth).toFloat(),
                        selectedPaint
                    )
                    c.drawRect(
                        child.left.toFloat(),
                        child.top.toFloat(),
                        (child.left + borderWidth).toFloat(),
                        child.bottom.toFloat(),
                        selectedPaint
                    )
                    c.drawRect(
                        (child.right - borderWidth).toFloat(),
                        child.top.toFloat(),
                        child.right.toFloat(),
                        child.bottom.toFloat(),
                        selectedPaint
                    )
                    c.drawRect(
                        child.left.toFloat(),
                        (child.bottom - borderWidth).toFloat(),
                        child.right.toFloat(),
                        child.bottom.toFloat(),
                        selectedPaint
                    )
                } else {
                    // Draw white border for unselected items with rounded corners
                    c.drawRoundRect(
                        RectF(
                            child.left.toFloat(),
                            child.top.toFloat(),
                            child.right.toFloat(),
                            (child.top + borderWidth).toFloat()
                        ), cornerRadius, cornerRadius, normalPaint
                    )
                    c.drawRoundRect(
                        RectF(
                            child.left.toFloat(),
                            child.top.toFloat(),
                            (child.left + borderWidth).toFloat(),
                            child.bottom.toFloat()
                        ), cornerRadius, cornerRadius, normalPaint
                    )
                    c.drawRoundRect(
                        RectF(
                            (child.right - borderWidth).toFloat(),
                            child.top.toFloat(),
                            child.right.toFloat(),
                            child.bottom.toFloat()
                        ), cornerRadius, cornerRadius, normalPaint
                    )
                    c.drawRoundRect(
                        RectF(
                            child.left.toFloat(),
                            (child.bottom - borderWidth).toFloat(),
                            child.right.toFloat(),
                            child.bottom.toFloat()
                        ), cornerRadius, cornerRadius, normalPaint
                    )
                }
            }
        }
    }
}
