/*
 * Binds a gallery element to a ViewPager of its child elements and a horizontal thumbnail strip,
 * with a page counter, a caption and arrow buttons. bind sets the pager's aspect ratio from the
 * story template, then rebuilds pages and thumbnails only when they have no adapter or a different
 * element object is bound. For view type 19 with allowAds, ad placeholder elements with pageIndex
 * -1 are spliced in between images, and the counter and tracking skip them. Thumbnail clicks come
 * back through onItemClick and move the pager. Each counted page shown is reported by
 * trackAlbumPage to three analytics sinks.
 */
package app.story.holders

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.OnItemLongClickListener
import analytics.TrackingSource
import analytics.createHorizontalLayoutManager
import analytics.isNetworkAvailable
import analytics.trackEvent
import app.adapters.SlideshowThumbnailAdapter
import app.adapters.StoryImagePagerAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement
import com.webengage.sdk.android.WebEngage

/**
 * Deals with story element slideshow.
 */
class ElementStorySlideShowViewHolder(itemView: View,
                                      viewType: Int,
                                      private val imageWidth: Int,
                                      captionColor: Int,
                                      private val allowAds: Boolean,
                                      private val story: Story?)
    : RecyclerView.ViewHolder(itemView), OnItemLongClickListener<Any> {

    private val simpleName = ElementStorySlideShowViewHolder::class.java.simpleName
    /**
     * Null until a bind finds child elements; onPageSelected and updateCaption index into it by
     * pager position, so it must hold every pager page, ads included.
     */
    var elements: ArrayList<StoryElement>? = null
        private set
    /**
     * Read once from the constructor's story, so every bind picks the aspect ratio from the same
     * template.
     */
    private val template: String? = story?.template()
    /**
     * Set at the start of bind; the adapters and trackAlbumPage read it, so bind must run before
     * any page is tracked.
     */
    private lateinit var storyID: String
    /**
     * Compared by identity in bind, so an equal but distinct element object still counts as a new
     * element and triggers a rebuild.
     */
    private var boundElement: StoryElement? = null

    val leftArrow: ImageView? = itemView.findViewById(R.id.story_image_gallery_iv_left_arrow)
    val rightArrow: ImageView? = itemView.findViewById(R.id.story_image_gallery_iv_right_arrow)
    private val pager: ViewPager? = itemView.findViewById(R.id.story_image_gallery_view_pager)
    private val pageCountLayout: LinearLayout? = itemView.findViewById(
            R.id.story_image_gallery_page_count_ll)
    val pageCountView: TextView? = itemView.findViewById(
            R.id.story_image_gallery_page_count_tv)
    private val captionView: TextView? = itemView.findViewById(R.id.story_image_gallery_caption_tv)
    private val thumbList: RecyclerView? = itemView.findViewById(
            R.id.story_image_gallery_thumb_view_pager)
    /**
     * Set only in init, for view type 19; ads are inserted only when allowAds is also true.
     */
    private var adsEnabled = false
    private val imageHeight = (imageWidth * 0.5625).toInt()

    init {
        captionView?.setTextColor(captionColor)
        val context = itemView.context
        // White caption text gets a black background; any other colour gets the medium grey
        // background.
        if (captionColor == ContextCompat.getColor(context, R.color.white)) {
            captionView?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
        } else {
            captionView?.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.medium_grey_bg_color))
        }
        // view type of a gallery that carries ads between its images
        if (viewType == 19) {
            adsEnabled = true
        }
    }

    fun bind(elem: StoryElement, id: String) {
        //Bind the stories to the pager with given gallery element.
        storyID = id
        val otherElement = elem !== boundElement
        boundElement = elem
        when {
            // Matching is case-sensitive, and a null template is equal to neither name, so it
            // takes the slide-show branch.
            template.equals("photo-album", false)
                    || template.equals("photo", false) -> {
                //photo album
                val layoutParams = pager?.layoutParams as ConstraintLayout.LayoutParams
                // With the H prefix the height follows the width at 16:18, so a pager 1080 pixels
                // wide is laid out 1215 pixels tall.
                layoutParams.dimensionRatio = "H,16:18"
                pager?.layoutParams = layoutParams
            }
            else -> {
                //slide-show
                val layoutParams = pager?.layoutParams as ConstraintLayout.LayoutParams
                // At 16:9 a pager 1080 pixels wide is laid out about 608 pixels tall.
                layoutParams.dimensionRatio = "H,16:9"
                pager?.layoutParams = layoutParams
            }
        }
        // Pages, listeners and arrow handlers are set when the pager has no adapter or the holder
        // is bound to another gallery element; binding the same element again keeps them.
        if (pager?.adapter == null || otherElement) {
            val c = elem.storyElements()
            if (!c.isNullOrEmpty()) {
                try {
                    // elements is a copy of c: page numbers written through elements land on the
                    // same objects, but ad pages added to elements do not change c.
                    elements = ArrayList(c)
                    // Pages are numbered from 1 in list order. Ads are inserted only for the ad
                    // gallery view type when allowAds is true.
                    if (!adsEnabled || !allowAds) {
                        // Indexing elements with c's indices works here because no ads are added
                        // and the copy has the same size as c.
                        c.forEachIndexed { index, _ ->
                            elements!![index].pageIndex = index + 1
                        }
                    } else {
                        // Numbering runs before any ad is inserted, so each image keeps its
                        // 1-based place in c and only the ads carry -1.
                        elements?.forEachIndexed { index, storyElement ->
                            storyElement.pageIndex = index + 1
                        }
                        var adsIncrement = 0
                        // An ad goes before each image whose index is a nonzero multiple of 4,
                        // that is after every four images, never before the first or after the
                        // last. With 9 images, indices 4 and 8 qualify and give 11 pages.
                        for (i in c.indices) {
                            if (i > 0 && i % 4 == 0 && itemView.context != null) {
                                val context = itemView.context!!
                                // Network and shouldShowAds are checked again at each insertion
                                // point; a failed check drops just that ad and adsIncrement stays
                                // put.
                                if (isNetworkAvailable(context)) {
                                    val context1 = itemView.context!!
                                    if (AppUtils().shouldShowAds(context1, true)) {
                                        val ads = StoryElement.newStoryElement("type_gallery_ads")
                                        ads.pageIndex =
                                            -1
                                        // Earlier inserts push later images right, so the target
                                        // is shifted by adsIncrement: with 9 images the ads land
                                        // at 4 and 9, and image 8 ends at 10.
                                        elements?.add(i + adsIncrement, ads)
                                        adsIncrement++
                                    }
                                }
                            }
                        }
                    }
                    // The adapter gets every page plus c.size, the image count without ads.
                    pager?.adapter = StoryImagePagerAdapter(elements!!, c.size, storyID)

                    val currentPosition = pager?.currentItem
                    val totalPages = elements?.size
                    // The counter's total is c.size, so ads never count: 9 images and 2 ads give
                    // 11 pages, but the counter reads x/9.
                    var pageCount = "1/" + c.size
                    pageCountLayout?.visibility = View.VISIBLE
                    pageCountView?.text = pageCount
                    // Each rebuild reports page 1 once, before any swipe.
                    trackAlbumPage("1")

                    updateCaption(elements!!, 0)
                    // Listeners are cleared first so a rebuild for another element does not stack
                    // handlers that index into old page lists.
                    pager?.clearOnPageChangeListeners()
                    pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {

                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                        }

                        override fun onPageSelected(i: Int) {
                            val pageIndex = elements!![i].pageIndex
                            // Ad pages hide the counter and are not tracked, but the caption and
                            // arrows below still update for them.
                            if (pageIndex != -1) {
                                pageCount = pageIndex.toString() + "/" + c.size
                                pageCountView?.text = pageCount
                                pageCountLayout?.visibility = View.VISIBLE

                                trackAlbumPage(pageIndex.toString())
                            } else {
                                pageCountLayout?.visibility = View.GONE
                            }

                            updateCaption(elements!!, i)
                            // Arrows hide at the first and last pager positions, counted over
                            // elements, so an ad page can be the first or last page.
                            if (i == 0) {
                                //first page
                                leftArrow?.visibility = View.INVISIBLE
                            } else {
                                leftArrow?.visibility = View.VISIBLE
                            }
                            if (i == elements!!.size - 1) {
                                rightArrow?.visibility = View.INVISIBLE
                            } else {
                                rightArrow?.visibility = View.VISIBLE
                            }
                        }
                    })
                    leftArrow?.setOnClickListener {
                        val currentItem = pager?.currentItem
                        // The left arrow does not move below page 0.
                        if ((currentItem as Int) - 1 >= 0) {
                            pager?.currentItem = (pager?.currentItem as Int) - 1
                        }
                    }
                    rightArrow?.setOnClickListener {
                        if ((currentPosition as Int) < totalPages!!) {
                            pager?.currentItem = (pager?.currentItem as Int) + 1
                        }
                    }
                } catch (e: TypeCastException) {
                    e.printStackTrace()
                }
            }
        }

        // Thumbnails follow the same rebuild rule, checked apart from the pager, so either one can
        // be rebuilt alone.
        if (thumbList?.adapter == null || otherElement) {
            val list = elem.storyElements()
            if (!list.isNullOrEmpty()) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val tempList = list as ArrayList<StoryElement>
                    // tempList is the same list as list, and elements copied the same objects, so
                    // this writes 1..n onto objects the pager shares; with ads the images keep the
                    // same numbers.
                    list.forEachIndexed { index, _ ->
                        tempList[index].pageIndex = index + 1
                    }
                    thumbList?.layoutManager = thumbList?.let { createHorizontalLayoutManager(it) }
                    // The holder is passed as the click listener, along with the image count.
                    thumbList?.adapter = SlideshowThumbnailAdapter(this,
                            tempList, list.size, storyID)
                } catch (e: TypeCastException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onItemClick(id: Long, view: View, obj: Any) {
        // obj must be a Number, or the cast throws.
        setPage(id, view, (obj as Number).toInt())
    }

    fun setPage(id: Long, view: View, pos: Int) {
        // Moves the pager to id narrowed to Int.
        pager?.currentItem = id.toInt()
    }

    /**
     * The element title is shown as HTML; an empty or null title hides the caption. position must
     * be a valid index into elem.
     */
    fun updateCaption(elem: ArrayList<StoryElement>, position: Int) {
        val captionText = elem[position].title()

        if (!TextUtils.isEmpty(captionText)) {
            captionView?.visibility = View.VISIBLE
            captionView?.text = AppUtils.fromHtml(captionText)
        } else {
            captionView?.visibility = View.GONE
        }
    }

    /**
     * Sends one page event three ways: trackEvent with the label storyID, a space and the page, so
     * page 3 of story abc gives "abc 3"; Firebase with the bundle; and WebEngage with the map,
     * only while WebEngage.isEngaged().
     */
    private fun trackAlbumPage(pageNum: String) {
        val eventName = "Album"
        val bundle = Bundle()
        bundle.putString("action", eventName)
        bundle.putString("album_page_number", pageNum)
        bundle.putString(AppConstants.articleIdKey, storyID)

        trackEvent(itemView.context, TrackingSource.EVENT, "Album ",
                bundle, "$storyID $pageNum")

        val analyticsTracker = AnalyticsTracker.getInstance()
        analyticsTracker.logFirebaseEvent(eventName, bundle)
        val map = HashMap<String, String>()
        map[AppConstants.articleIdKey] = storyID
        map["album_page_number"] = pageNum
        if (WebEngage.isEngaged()) {
            WebEngage.get().analytics().track(eventName, map)
        }
    }
}
