/*
 * Feeds a ViewPager slideshow of story elements and builds each page's view on demand. Image
 * elements get an ImageViewHolder and open a full-screen preview on tap, and gallery ad elements
 * get an AdViewHolder. Each inflated view is added to the container and also returned as the page
 * key, which isViewFromObject compares and destroyItem removes.
 */
package app.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.story.holders.ImageViewHolder
import app.viewholder.AdViewHolder
import com.garvefen.R
import com.garvefen.oxygen.models.StoryElementList
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.vikatan.ui.main.activities.ImagePreviewActivity
import java.util.ArrayList

class StoryImagePagerAdapter(
        private val storyElements: List<StoryElement>,
        private val elementCount: Int,
        private val storyId: String
) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return storyElements.size
    }

    /**
     * Views are built only for image elements and for elements whose isGalleryAds is exactly true,
     * so a null flag is treated like false.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view: View? = null
        val storyElement = storyElements[position]
        if (storyElement.isTypeImage) {
            view = LayoutInflater.from(container.context).inflate(R.layout.item_story_element_slideshow_image, container, false)
            var imageViewHolder = ImageViewHolder(view!!)
            imageViewHolder.bindImage(storyElement)
            imageViewHolder.imageView?.setOnClickListener { view-> onImageClicked(position, container, view) }
            container.addView(view)
        } else if (storyElement.isGalleryAds == true) {
            view = LayoutInflater.from(container.context).inflate(R.layout.widget_ad_view_holder, container, false)
            var adHolder = AdViewHolder(view)
            adHolder.recycle()
            container.addView(view)
        }
        return view!!
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    private fun onImageClicked(position: Int, container: ViewGroup, view: View) {
        openImagePreview(position, container)
    }

    /**
     * The preview receives a copy of the whole element list with mSelectedItem set to the tapped
     * page, so tapping the third page sends 2. It also gets the story id and elementCount, which
     * is passed in separately rather than taken from the list size.
     */
    private fun openImagePreview(position: Int, container: ViewGroup) {
        var slideshowList = StoryElementList()
        slideshowList.mItems = ArrayList(storyElements)
        slideshowList.mSelectedItem = position
        var intent = Intent(container.context, ImagePreviewActivity::class.java)
        intent.putExtra("PHOTOS_LIST", slideshowList)
        intent.putExtra("photos_list_size", elementCount)
        intent.putExtra("album_story_id", storyId)
        container.context.startActivity(intent)
    }
}
