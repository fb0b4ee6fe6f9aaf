package analytics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scroll listener for lists that load more pages as they are scrolled. When the last visible item
 * comes within [VISIBLE_THRESHOLD] items of the end while scrolling forward, the next page number
 * is passed to [onLoadMore]. The first page, loaded by the screen itself, is page 0, so the first
 * call asks for page 1. No further page is asked for until the screen reports the load finished
 * ([onLoadFinished] and its other names) or the list grows, and [reset] starts again from page 0.
 * Only lists with a [LinearLayoutManager] (or a grid) page.
 */
abstract class RecyclerScrollListener : RecyclerView.OnScrollListener() {

    private var currentPage = 0
    private var previousItemCount = 0
    private var loading = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        onScrolled(dx, dy)
        onScrolledBy(dx, dy)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val itemCount = layoutManager.itemCount
        if (itemCount < previousItemCount) {
            reset()
        }
        if (loading && itemCount > previousItemCount) {
            loading = false
        }
        previousItemCount = itemCount
        val scrollingForward = dx > 0 || dy > 0
        if (!loading && scrollingForward &&
            layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= itemCount
        ) {
            loading = true
            currentPage++
            onLoadMore(currentPage)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        onScrollStateChanged(newState)
    }

    open fun onScrolled(dx: Int, dy: Int) {}

    open fun onScrolledBy(dx: Int, dy: Int) {}

    open fun onScrollStateChanged(newState: Int) {}

    /** Asks for [page]. By default it is passed on to [onEndReached]. */
    open fun onLoadMore(page: Int) = onEndReached(page)

    open fun onEndReached(page: Int) {}

    /** Marks the page load finished, so that scrolling can ask for the next page. */
    fun onLoadFinished() {
        loading = false
    }

    /** Starts paging again from page 0, e.g. when the list is reloaded. */
    fun reset() {
        currentPage = 0
        previousItemCount = 0
        loading = false
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 5
    }
}
