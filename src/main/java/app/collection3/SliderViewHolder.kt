/*
 * Shows a ViewPager slider inside a RecyclerView row, with a page indicator, optional
 * auto-scrolling and left and right arrow paging. bindSlider picks the pager ratio and adapter
 * from the metadata layout string, links the indicator to the pager, stores the current page as a
 * tag on the container and sets the background from the theme. Page clicks are scheduled through
 * UiDispatcher and open a CollectionFragment for the item on the pager's current page, using the
 * navigator. Arrow clicks arrive through onClick, which reads the list size from a tag on the
 * clicked view and steps the pager within bounds.
 */
package app.collection3

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import analytics.HomeNavigator
import app.dialogs.AutoScroller
import app.state.UiDispatcher
import app.text.CollectionSliderAdapter
import app.ui.fragments.CollectionFragment
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.lineindicator.CirclePageIndicator

class SliderViewHolder(view: View) : RecyclerView.ViewHolder(
    view
), View.OnClickListener {

    private  var viewPager: ViewPager? =
        view.findViewById(R.id.vip_image_slider_vp_pager)
    /**
     * Public so the owner can assign it; this class only starts, stops and clears it.
     */
    var autoScroller: AutoScroller? = null

    /**
     * Page index shared between bindSlider and the arrow handler; the handler reloads it from the
     * pager before using it.
     */
    private var currentPosition = 0
    private var container: ConstraintLayout? =
        view.findViewById(R.id.vip_slider_cl_slideshow_container)
    private var width = view.width
    private var indicator: CirclePageIndicator? =
        view.findViewById(R.id.slider_circle_indicator)
    /**
     * Auto-scroll starts on attach. On detach it stops and the scroller is dropped, so
     * autoScroller must be assigned again before a later attach can restart it.
     */
    private var attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            autoScroller?.start()
        }

        override fun onViewDetachedFromWindow(v: View) {
            autoScroller?.let {
                autoScroller?.stop()
                autoScroller = null
            }
        }
    }

    init {
        // The listener is registered on the container, so auto-scroll follows the container's
        // attach and detach.
        container?.addOnAttachStateChangeListener(attachListener)
    }

    fun bindSlider(
        items: List<CollectionItem>?, metadata: AssociatedMetadata?, title: String?,
        listner: View.OnClickListener,
        navigator: HomeNavigator?
    ) {

        val displayMetrics = itemView.resources.displayMetrics

        // Indicator colors are applied again on every bind.
        indicator?.setFillColor(itemView.resources.getColor(R.color.red))
        indicator?.setPageColor(itemView.resources.getColor(R.color.colorText))

        // Only these two layout values get a ratio and adapter here; the two branches differ only
        // in the extra Form_layout and uicomponent arguments.
        if(metadata?.associatedMetadataLayout=="collection-discover-4"){
            (viewPager?.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio="16:13"
            // The click ignores which page view was tapped and reads the pager's current item when
            // the scheduled work runs.
            viewPager?.adapter=CollectionSliderAdapter(metadata,items,object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // Navigation is handed to UiDispatcher.schedule rather than run inside the
                    // click callback.
                    UiDispatcher.schedule({
                        fun openCollection(
                            view: View?,
                            holder: SliderViewHolder,
                            list: List<CollectionItem>?,
                            navigator: HomeNavigator?
                        ) {
                            view ?: return
                            // For example, with three items and the pager on page 2, list[2]
                            // supplies the slug and the name below.
                            val currentPage=holder.viewPager?.currentItem as Int
                            val fragment = CollectionFragment()
                            val args = Bundle()
                            // A null list gives null values for both strings instead of failing.
                            args.putString(
                                "HomeFragment.ExtraSlug",
                                list?.get(currentPage)?.slug
                            )
                            args.putString(
                                "EXTRA_COLLECTION_NAME",
                                list?.get(currentPage)?.name
                            )
                            args.putBoolean("sub_collection", true)
                            fragment.arguments = args
                            // With a null navigator the arguments are built but no screen change
                            // happens.
                            navigator?.replaceFragment(
                                fragment,
                                fragment.screenName,
                                "slide_left"
                            )
                        }
                        openCollection(view,this@SliderViewHolder,items,navigator)
                    })
                }

            })
        }else if(metadata?.associatedMetadataLayout=="collection-discover-10"){
            (viewPager?.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio="16:13"
            viewPager?.adapter=CollectionSliderAdapter(metadata,items,object :View.OnClickListener{
                override fun onClick(view: View?) {
                    UiDispatcher.schedule({
                        fun openCollection(
                            view: View?,
                            holder: SliderViewHolder,
                            list: List<CollectionItem>?,
                            navigator: HomeNavigator?
                        ) {
                            view ?: return
                            val currentPage=holder.viewPager?.currentItem as Int
                            val fragment = CollectionFragment()
                            val args = Bundle()
                            args.putString(
                                "HomeFragment.ExtraSlug",
                                list?.get(currentPage)?.slug
                            )
                            args.putString(
                                "EXTRA_COLLECTION_NAME",
                                list?.get(currentPage)?.name
                            )
                            args.putBoolean("sub_collection", true)
                            // Form_layout takes the name of the first entry in the item's type
                            // list; a null list yields null, while a non-null list needs at least
                            // one entry for get(0).
                            args.putString(
                                "Form_layout",
                                list?.get(currentPage)?.metadata?.type?.get(0)?.name
                            )
                            args.putString(
                                "uicomponent",
                                "slider_cta"
                            )
                            fragment.arguments = args
                            navigator?.replaceFragment(
                                fragment,
                                fragment.screenName,
                                "slide_left"
                            )
                        }
                        openCollection(view,this@SliderViewHolder,items,navigator)
                    })
                }

            })
        }
        // An IllegalStateException from either call is printed, and binding goes on, so the
        // position tag and background are still set.
        try {
            indicator?.setViewPager(viewPager)
            // After a detach autoScroller is null, so null is handed to the indicator.
            indicator?.setOnPageChangeListener(autoScroller?.pageListener)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        // The arrow buttons refresh this position from the pager before stepping.
        currentPosition = viewPager?.currentItem as Int

        // The container's tag under R.string.clicked_position records the page that was showing at
        // bind time.
        container?.setTag(
            R.string.clicked_position, currentPosition
        )


        // The nullable equals gives false for a null theme, so a null or any non-"dark" theme gets
        // the white background.
        if (metadata?.associatedMetadataTheme.equals("dark")) {
            container?.context?.let {
                container?.setBackgroundColor(
                    ContextCompat.getColor(
                        it,
                        R.color.colorAccent
                    )
                )
            }
        } else {
            container?.context?.let {
                container?.setBackgroundColor(
                    ContextCompat.getColor(
                        it,
                        R.color.white
                    )
                )
            }
        }
    }

    /**
     * Entry point for arrow views that use this holder as their listener; the paging work is
     * deferred through UiDispatcher.
     */
    override fun onClick(view: View?) {
        UiDispatcher.schedule({
            handleArrowClick(view, this@SliderViewHolder)
        })
    }

    private fun handleArrowClick(view: View?, holder: SliderViewHolder) {
        // A null view ends the handler with nothing changed.
        val v = view ?: return
        // The clicked view must carry an Int under R.string.collection_list_size, or the cast
        // fails.
        val listSize =
            v.getTag(R.string.collection_list_size) as Int
        // Reloading from the pager counts swipes made since bind; the stored value is used only
        // when there is no pager.
        holder.currentPosition = holder.viewPager?.currentItem ?: holder.currentPosition
        when (v.id) {
            R.id.pager_carousel_title_row_iv_left_arrow -> {
                // On page 0 left does nothing; with listSize 5, right on page 4 does nothing,
                // while right on page 2 moves to page 3 with animation.
                if (holder.currentPosition > 0) {
                    holder.currentPosition--
                    holder.viewPager?.setCurrentItem(holder.currentPosition, true)
                }
            }
            R.id.pager_carousel_title_row_iv_right_arrow -> {
                if (holder.currentPosition < listSize - 1) {
                    holder.currentPosition++
                    holder.viewPager?.setCurrentItem(holder.currentPosition, true)
                }
            }
        }
    }

}
