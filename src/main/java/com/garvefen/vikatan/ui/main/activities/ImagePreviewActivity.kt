/*
 * Shows a full-screen, swipeable gallery of story images passed in through the launching intent,
 * with a horizontal thumbnail strip and an "n/total" page counter. onCreate reads the story id,
 * the element list, its selected index and an optional total, then wires up the pager, the counter
 * and the thumbnails. The page-change listener keeps the thumbnail strip, the counter and
 * analytics in step with each newly selected page. Each counted page view with a non-empty story
 * id is reported through trackAlbumEvent to three analytics sinks, and long clicks received
 * through OnItemLongClickListener jump the pager to a page.
 */
package com.garvefen.vikatan.ui.main.activities

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.garvefen.R
import com.garvefen.oxygen.models.StoryElementList
import com.garvefen.oxygen.models.story.StoryElement
import com.webengage.sdk.android.WebEngage

import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.OnItemLongClickListener
import analytics.TrackingSource
import analytics.createHorizontalLayoutManager
import analytics.trackEvent

import app.adapters.GalleryPagerAdapter
import app.adapters.SlideshowThumbnailAdapter

import transformers.GalleryPageTransformer

import base.BaseActivity

class ImagePreviewActivity : BaseActivity(), OnItemLongClickListener<Int> {

    private var viewPager: ViewPager? = null

    /**
     * Starting page of the pager and initially highlighted thumbnail; stays 0 unless the intent's
     * list selects another index.
     */
    private var currentPosition: Int = 0
    private var photosList: StoryElementList? = null
    private var photoItems: List<StoryElement>? = null
    private var pageCountView: TextView? = null
    /**
     * Denominator of the page counter; read from the "photos_list_size" extra and otherwise left
     * at 0.
     */
    private var photosListSize: Int = 0

    /**
     * Story id of the album; empty unless the intent supplies "album_story_id", and album events
     * are only sent when it is non-empty.
     */
    private var storyID: String = ""
    override fun noOp() {
        TODO("not implemented")
    }

    private var thumbGallery: RecyclerView? = null

    private var thumbAdapter: SlideshowThumbnailAdapter? = null
    private val TAG = ImagePreviewActivity::class.java.simpleName

    /**
     * Any IllegalArgumentException thrown while dispatching a touch is swallowed and the event is
     * reported as unhandled, so the activity keeps running.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (ex: IllegalArgumentException) {
            false
        }

    }

    /**
     * Read by the page-change listener in onCreate to update the counter.
     */
    public fun getPageCountView() : TextView ?{
     return this.pageCountView;
    }
    /**
     * The id argument, not the position, is used as the pager page index.
     */
    override fun onItemLongClick(id: Long, view: View, position: Int) {
        viewPager?.currentItem=id.toInt()
    }


    /**
     * Sends one "Album" event with the page number and story id to the shared tracker and to the
     * Firebase logger, and to WebEngage only when that SDK reports it is engaged; the tracker
     * label joins story id and page with a space, e.g. "abc 3".
     */
    private  fun  trackAlbumEvent(pageNumber:String) {
        val bundle = Bundle()
        bundle.putString("action", "Album")
        bundle.putString("album_page_number", pageNumber)
        bundle.putString(AppConstants.getArticleIdKey(), this.storyID)
        trackEvent(
                this,
                TrackingSource.EVENT,
                "Album ",
                bundle,
                this.storyID + " " + pageNumber
        )
        AnalyticsTracker.getInstance().logFirebaseEvent("Album", bundle)
        val weAnalytics = HashMap<String, String>()
        weAnalytics.put(AppConstants.getArticleIdKey(), storyID)
        weAnalytics.put("album_page_number", pageNumber)
        if (WebEngage.isEngaged()) {
            WebEngage.get().analytics().track("Album", weAnalytics)
        }

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        setToolbar(findViewById(R.id.image_preview_toolbar))
        setSupportActionBar (getToolbar());

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)
        actionBar?.setHomeAsUpIndicator(com.garvefen.R.drawable.ic_left_arrow_white)

        if (intent.hasExtra("album_story_id")) {
            this.storyID = intent.getStringExtra("album_story_id").toString()

        }

            if (intent.hasExtra("PHOTOS_LIST")) {
                photosList = intent.getParcelableExtra("PHOTOS_LIST")
                // An index of 0 keeps the default first page; any other selected index becomes the
                // starting page.
                val isFirstSelected = photosList != null && photosList!!.mSelectedItem == 0
                if (!isFirstSelected) {
                    currentPosition = photosList?.mSelectedItem as Int
                }
                photoItems = photosList?.mItems

                if (intent.hasExtra("photos_list_size")) {
                    // The list's own size is used only as the default when the extra key exists
                    // but holds no int.
                    photosListSize = intent.getIntExtra("photos_list_size", photoItems!!.size)
                }

                viewPager = findViewById(R.id.activity_image_preview_slider)
                pageCountView=findViewById(R.id.image_preview_page_count_tv);
                thumbGallery = findViewById(R.id.story_image_gallery_thumb_view_pager)
                val pagerAdapter = GalleryPagerAdapter(photoItems as List<StoryElement>)
                viewPager?.adapter = pagerAdapter
                // The position is set after the adapter is attached so the pager has pages to move
                // to.
                this.viewPager?.currentItem = currentPosition
                // Shared with the page listener below, which updates them on every page change
                var pageText: String? = null
                // Uses the page index as delivered in the intent; the renumbering further down
                // happens afterwards, so only later page changes see it.
                var pageIndex: Int? = this.photosList?.mItems?.get(currentPosition)?.pageIndex
                if (pageIndex != null && pageIndex!! > 0) {
                    // For example, page index 3 and a total of 12 show "3/12".
                    pageText = "$pageIndex/$photosListSize"
                    pageCountView?.text = pageText
                    pageCountView?.visibility=View.VISIBLE;
                    if (storyID.isNotEmpty()) {
                        trackAlbumEvent(pageIndex.toString())
                    }
                } else {
                    // A missing or non-positive index hides the counter.
                    pageCountView?.visibility=View.GONE;
                }

                viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    override fun onPageSelected(position: Int) {
                        // Keeps the selected thumbnail in view as the user swipes.
                        thumbGallery?.scrollToPosition(position)
                        pageIndex = photosList?.mItems?.get(position)?.pageIndex
                        if (pageIndex!! > 0) {
                            pageText = "$pageIndex/$photosListSize"
                            getPageCountView()?.text = pageText
                            getPageCountView()?.visibility=View.VISIBLE

                            // The thumbnail highlight and analytics follow only pages with a
                            // positive index.
                            thumbAdapter?.setSelectedPosition(position)
                            if(storyID.isNotEmpty()){
                                trackAlbumEvent(pageIndex.toString())
                            }

                        } else {
                            getPageCountView()?.visibility=View.GONE
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                })
               // true asks the pager to draw its pages in reverse order while the transformer
               // animates them.
               viewPager?.setPageTransformer(true, GalleryPageTransformer())
                // Runs at most once per onCreate, and only when the strip has no adapter and there
                // is at least one photo.
                if(thumbGallery?.adapter==null&&!photoItems.isNullOrEmpty()) {
                    try {
                            val listAdapterElements = photoItems as ArrayList<StoryElement>
                            // Renumbers every element from 1 in list order, so the third element
                            // gets 3; these are the same objects the page listener reads, so later
                            // counter values come from this numbering.
                            for (i in listAdapterElements.indices) {
                                val storyElement = listAdapterElements[i]
                                storyElement.pageIndex=i+1;
                            }

                        thumbGallery?.layoutManager = thumbGallery?.let { createHorizontalLayoutManager(it) }
                        thumbAdapter= SlideshowThumbnailAdapter( this,listAdapterElements,listAdapterElements.size,this.storyID)
                        thumbGallery?.addItemDecoration(SlideshowThumbnailAdapter.ThumbnailBorderDecoration(
                            this
                        ))
                        thumbGallery?.adapter=thumbAdapter;
                        // Highlights the same thumbnail as the pager's starting page.
                        thumbAdapter?.setSelectedPosition(currentPosition)
                    } catch (ex: TypeCastException) {
                        ex.printStackTrace()
                    }

                }


            }
    }

}
