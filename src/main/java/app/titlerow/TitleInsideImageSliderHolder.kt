/*
 * Binds a paged story carousel made of a ViewPager, a line indicator, arrow buttons and an
 * optional auto-scroller. bind styles the indicator, installs a StorySliderPagerAdapter only for
 * the listed layout names, links the indicator to the pager and records the current page. Arrow
 * and story clicks are both deferred through UiDispatcher, then either move currentPage within the
 * list bounds or open a story screen. autoScroller starts as null, and the attach listener from
 * init only acts on it once it has been assigned.
 */
package app.titlerow

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.WebStoriesActivity
import com.garvefen.vikatan.utils.lineindicator.LinePageIndicator
import app.adapters.StorySliderPagerAdapter
import app.dialogs.AutoScroller
import app.state.UiDispatcher
import app.stories.StoryStack
import com.google.gson.Gson

/**
 * Binds a ViewPager story slider with a line page indicator. Auto-scrolling is driven by
 * autoScroller, which the attach listener starts and stops.
 */
class TitleInsideImageSliderHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    companion object

    private val rootView: View = view

    fun bind(stories: List<Story>?, associatedMetadata: AssociatedMetadata?, className: String?, listner: View.OnClickListener) {
        // Indicator sizes are multiplied by density, so at density 3.0 the line is 90 px long and
        // 12 px thick.
        val scale = rootView.resources.displayMetrics.density
        pageIndicator?.setSelectedColor(rootView.resources.getColor(R.color.black))
        pageIndicator?.setUnselectedColor(rootView.resources.getColor(R.color.home_line_indicator_unselected_color))
        pageIndicator?.setLineWidth(30 * scale)
        pageIndicator?.setStrokeWidth(4 * scale)
        // Only these layout names get the 16:13 ratio and a new adapter. Any other name, or null
        // metadata, leaves the pager's adapter and shape as they were.
        when (associatedMetadata?.associatedMetadataLayout) {
            "twelve-stories-one-ad-one-widget-12s", "one-carousel-two-stories-one-ad-one-widget-7s", "vikatan-tv",
            "four-story-photo-gallery", "five-story-one-ad-one-widget", "seven-media-stories-7s", "amoeba-slider-ns",
            "SliderCollectionOfCollections", "five-story-one-ad", "three-story-autoslider-3s", "slider-focused-card-ns",
            "three-story-slider-round", "collection-discover-4", "main-row-with-bundle-12s-5c-1ad" -> {

                (viewPager?.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "16:13"
                // handleStoryClick runs later through UiDispatcher and picks the story from the
                // pager's current item at that moment.
                viewPager?.adapter = StorySliderPagerAdapter(associatedMetadata, stories, View.OnClickListener { view ->
                    UiDispatcher.schedule({ handleStoryClick(view, this@TitleInsideImageSliderHolder, stories) })
                })
            }
        }
        // An IllegalStateException from either indicator call is printed and swallowed, so bind
        // still records the page. pageListener is null while no autoScroller is set.
        try {
            pageIndicator?.setViewPager(viewPager)
            pageIndicator?.setOnPageChangeListener(autoScroller?.pageListener)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        // currentPage is resynced from the pager on every bind and mirrored on the container under
        // the clicked_position key.
        currentPage = viewPager!!.currentItem
        slideshowContainer?.setTag(R.string.clicked_position, currentPage)
    }

    override fun onClick(view: View?) {
        UiDispatcher.schedule({ handleArrowClick(view, this@TitleInsideImageSliderHolder) })
    }

    /**
     * The arrow view must carry an Int tag under collection_list_size. With a size of 5, right
     * steps up to 4 and stops there, and left stops at 0. Within this class, currentPage changes
     * only here and in bind.
     */
    private fun handleArrowClick(view: View?, holder: TitleInsideImageSliderHolder) {
        if (view == null)
            return
        val collectionListSize = view.getTag(R.string.collection_list_size) as Int
        when (view.id) {
            R.id.pager_carousel_title_row_iv_left_arrow -> {
                if (holder.currentPage > 0) {
                    holder.currentPage--
                    holder.viewPager?.setCurrentItem(holder.currentPage, true)
                }
            }
            R.id.pager_carousel_title_row_iv_right_arrow -> {
                if (holder.currentPage < collectionListSize - 1) {
                    holder.currentPage++
                    holder.viewPager?.setCurrentItem(holder.currentPage, true)
                }
            }
        }
    }

    private fun handleStoryClick(view: View?, holder: TitleInsideImageSliderHolder, stories: List<Story>?) {
        if (view == null)
            return;
        val position = holder.viewPager!!.currentItem

        // visual-story templates open WebStoriesActivity with an empty title, the story URL and
        // the story serialized with Gson. The extra key names are read from newly constructed
        // WebStoriesActivity objects.
        if (stories?.get(position)?.template == "visual-story") {
            val story = stories[position]
            val webStoryIntent = Intent(view.context, WebStoriesActivity::class.java)
            webStoryIntent.putExtra(WebStoriesActivity().pageTitleKey, "")
            webStoryIntent.putExtra(WebStoriesActivity().pageUrlKey, story.storyUrl)
            webStoryIntent.putExtra(WebStoriesActivity().currentStoryKey, Gson().toJson(story))
            view.context.startActivity(webStoryIntent)
        } else {
            // Other templates push the whole story list onto the shared StoryStack, and the index
            // passed in the bundle refers to that pushed list.
            val pagerActivityArgs = Bundle()
            pagerActivityArgs.putInt("spa_args_story_position", holder.viewPager!!.currentItem)
            val stack = StoryStack.getStack()
            stack.push(stories as ArrayList<Story>)
            val intent = Intent(view?.context, StoryPagerActivity::class.java)
            intent.putExtra("story_pager_activity_bundle", pagerActivityArgs)
            view?.context?.startActivity(intent)
        }
    }

    /**
     * This is public and null until assigned from outside.
     */
    var autoScroller: AutoScroller? = null
    private var attachListener: View.OnAttachStateChangeListener? = null

    private var currentPage = 0
    private var viewPager: ViewPager? = rootView.findViewById(R.id.title_inside_image_slider_vp_pager)
    private var slideshowContainer: ConstraintLayout? = rootView.findViewById(R.id.title_inside_image_slider_cl_slideshow_container)
    private var viewWidth: Int = rootView.width
    private var pageIndicator: LinePageIndicator? = rootView.findViewById(R.id.title_inside_image_slider_circle_indicator)

    /**
     * This must stay below the slideshowContainer declaration, because initializers run in textual
     * order. Detaching stops the scroller and clears autoScroller, so it has to be set again after
     * reattaching.
     */
    init {
        attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (autoScroller != null)
                    autoScroller?.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (autoScroller != null) {
                    autoScroller?.stop()
                    autoScroller = null
                }
            }
        }
        // The listener is registered on slideshowContainer rather than itemView, so starting and
        // stopping follow that container's attachment. If the id is missing, no listener is added.
        slideshowContainer?.addOnAttachStateChangeListener(attachListener)
    }
}
