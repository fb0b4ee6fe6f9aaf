/*
 * A ViewPager adapter for a story's gallery that builds one page per StoryElement. Image elements
 * inflate gallery_item_view, load a 720-wide CDN URL built from the element's S3 key and show an
 * HTML title when one exists. Gallery-ad elements inflate the ad layout. Each page's root view is
 * also the key object returned from instantiateItem, so isViewFromObject compares by equality and
 * destroyItem removes that same view.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import analytics.AppUtils
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.viewholder.AdViewHolder
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import me.relex.photodraweeview.PhotoDraweeView

class GalleryPagerAdapter(imageElements: List<StoryElement>) : PagerAdapter() {
    private var imageElements: List<StoryElement>
    /**
     * These two fields are overwritten on every instantiateItem call, so they point at the most
     * recently created page, not at the page currently shown.
     */
    private var photoView: PhotoDraweeView? = null
    private var titleView: TextView? = null

    init {
        this.imageElements = imageElements
    }

    override fun getCount(): Int {
        return imageElements.size
    }

    /**
     * Every element must be an image or a gallery ad. For any other element, rootView stays null
     * and the final !! throws.
     */
    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
        val storyElement = imageElements[position]
        var rootView: View? = null
        if (storyElement.isTypeImage()) {
            val context: Context = viewGroup.getContext()
            val inflater = LayoutInflater.from(context)
            rootView = inflater.inflate(
                R.layout.gallery_item_view,
                viewGroup,
                false
            )
            photoView = rootView.findViewById(R.id.gallery_item_view_photo)
            titleView = rootView.findViewById(R.id.gallery_item_view_photo_title)
            // An image element whose S3 key is empty is inflated and returned, but it is not added
            // to the container.
            if (!TextUtils.isEmpty(storyElement.imageS3Key())) {
                val size = Point()
                (context as Activity).getWindowManager().getDefaultDisplay().getSize(size)
                // The builder reads the CDN name from preferences on each page, with its width
                // fixed at 720.
                val imageUrlBuilder = ImageUrlBuilder2(
                    LocalPreferenceManager[context].getString("SP_CDN_IMAGE_NAME")
                ).setWidth(720).build()
                val dataModel = ImageSourceDataModel()
                if (!TextUtils.isEmpty(storyElement.imageS3Key())) {
                    dataModel.setSourceUrl(storyElement.imageS3Key())
                    dataModel.setMetaData(storyElement.imageMeta())
                    // The enabled flag is taken from the builder for this key and stored on the
                    // data model that buildUrl then receives.
                    dataModel.setEnabled(imageUrlBuilder.isEnabledFor(storyElement.imageS3Key()))
                    if (photoView != null) photoView!!.setPhotoUri(Uri.parse(imageUrlBuilder.buildUrl(dataModel)))
                }
                // A non-empty title is converted from HTML and shown. Otherwise the title view is
                // hidden, so a page never shows a stale title.
                if (!TextUtils.isEmpty(storyElement.title()) && titleView != null) {
                    titleView!!.setVisibility(View.VISIBLE)
                    if (titleView != null) titleView!!.setText(
                        AppUtils.Companion.fromHtml(storyElement.title())
                    )
                } else if (titleView != null) {
                    titleView!!.setVisibility(View.GONE)
                }
                viewGroup.addView(rootView)
            }
        } else if (storyElement.isGalleryAds()) {
            val context: Context = viewGroup.getContext()
            val inflater = LayoutInflater.from(context)
            rootView = inflater.inflate(
                R.layout.widget_ad_view_holder,
                viewGroup,
                false
            )
            AdViewHolder(rootView).recycle()
            viewGroup.addView(rootView)
        }
        return rootView!!
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Equality is enough here because the object returned by instantiateItem is the page view
        // itself.
        return view == obj
    }

    override fun destroyItem(viewGroup: ViewGroup, position: Int, obj: Any) {
        viewGroup.removeView(obj as View)
    }
}
