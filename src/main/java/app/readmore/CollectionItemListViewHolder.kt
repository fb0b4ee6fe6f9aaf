/*
 * Shows collection items as a horizontal carousel that snaps one page at a time, with a row of dot
 * indicators beneath it. On the first `bind` the adapter and layout manager are created. Every
 * later `bind` reuses them, passes the new list to `updateItems`, swaps in a fresh scroll listener
 * and rebuilds the dots. When scrolling comes to rest, the listener reads the first visible
 * position and marks the matching dot active, so the dots always follow the carousel's current
 * page.
 */
package app.readmore

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.R.id as ViewIds
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.ui.main.models.MyLibraryItemModel
import analytics.HomeNavigator
import analytics.createHorizontalLayoutManager
import app.home.adapters.MagazineAdapter
import app.ui.viewholder.CollectionRowViewHolder
import io.reactivex.disposables.CompositeDisposable
class CollectionItemListViewHolder(view: View) :
    RecyclerView.ViewHolder(view), View.OnClickListener {

    /**
     * Child views are looked up once, when the holder is constructed, and every later binding
     * reuses them.
     */
    private var rootView = view
    private val recyclerView: RecyclerView = rootView.findViewById(ViewIds.home_magazine_collection_outer_rv)
    private val dotsLayout: LinearLayout = rootView.findViewById(ViewIds.page_indicatorLayout)

    private var items: ArrayList<CollectionItem> = ArrayList()
    /**
     * Stays null until the first `bind`, which uses it to tell first-time setup from a rebind.
     */
    private var adapter: MagazineAdapter? = null
    private val className = CollectionRowViewHolder::class.java.simpleName
    private val scrollHelper = CompositeDisposable()
    /**
     * Kept so the next `bind` can detach the old listener before adding a new one; otherwise every
     * rebind would add one more listener and each scroll stop would run `selectDot` several times.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    private var enabled = true
    private var libraryItems = ArrayList<MyLibraryItemModel>()

    init {
        // Snap the horizontal list one page at a time
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        // Gives each holder its own pool, so this carousel's item views are not shared with other
        // nested lists.
        recyclerView.setRecycledViewPool(RecyclerView.RecycledViewPool())
    }

    override fun onClick(view: View?) {
    }

    /**
     * Clears and recreates the indicators, with only index 0 active; for example, a count of 3
     * gives active, inactive, inactive. A count of 0 leaves the row empty.
     */
    private fun addDots(count: Int) {
        dotsLayout.removeAllViews()
        for (i in 0 until count) {
            val dot = ImageView(rootView.context)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // These margins are raw pixels, not dp.
            params.setMargins(8, 0, 8, 0)
            dot.layoutParams = params
            if (i == 0) {
                dot.setImageDrawable(
                    ContextCompat.getDrawable(
                        rootView.context,
                        R.drawable.dot_active
                    )
                )
            } else {
                dot.setImageDrawable(
                    ContextCompat.getDrawable(
                        rootView.context,
                        R.drawable.dot_inactive
                    )
                )
            }

            dotsLayout.addView(dot)
        }
    }

    /**
     * Any index that matches no child, such as -1 when no item is visible, leaves every dot
     * inactive.
     */
    private fun selectDot(index: Int) {
        for (i in 0 until dotsLayout.childCount) {
            val dot = dotsLayout.getChildAt(i) as ImageView
            dot.setImageDrawable(
                ContextCompat.getDrawable(
                    rootView.context,
                    if (i == index) R.drawable.dot_active else R.drawable.dot_inactive
                )
            )
        }
    }


    /**
     * `listItems` must be a non-null `ArrayList`, because both casts below depend on that.
     */
    fun bind(
        listItems: MutableList<CollectionItem>?,
        showHeader: String?,
        url: String?,
        listener: View.OnClickListener,
        fragmentCallbacks: HomeNavigator,
    ) {

        // Runs only on the first binding of this holder.
        if (adapter == null) {
            items = listItems as ArrayList<CollectionItem>
            adapter = MagazineAdapter(
                listItems,
                this,
                fragmentCallbacks
            )
            recyclerView.layoutManager = createHorizontalLayoutManager(recyclerView)
            recyclerView.adapter = adapter
        }

        items = listItems as ArrayList<CollectionItem>
        adapter?.updateItems(items)

        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Reacting only on idle updates the dots once the snap helper has settled on a
                // page, not on every frame of a drag or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // This cast requires the layout manager set in `bind` to be a
                    // `LinearLayoutManager`.
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                    selectDot(firstVisiblePosition)
                }
            }


        }
        recyclerView.addOnScrollListener(scrollListener!!)


        // Dots are rebuilt with the first one active, whatever position the carousel is currently
        // scrolled to.
        addDots(items.size)

        // Nested scrolling is switched off through both the compat helper and the property, so
        // this carousel does not take part in nested scrolling with the container it sits in.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)
        recyclerView.isNestedScrollingEnabled = false

    }
}
