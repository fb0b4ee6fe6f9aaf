/*
 * Forwards tracking, inflation, network checks and vertical list managers to the package's
 * top-level functions. The analytics. prefix is needed because each member has the same name and
 * parameters as the function it calls. Without the prefix, the call would resolve to the member
 * and call itself.
 */
package analytics

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The view and tracking helpers of this package, for the screens that call them through this
 * name.
 */
object ViewUtils {

    fun trackEvent(context: Context?, source: TrackingSource, category: String?, params: Bundle?, label: String?) =
        analytics.trackEvent(context, source, category, params, label)

    fun inflateView(parent: ViewGroup, @LayoutRes layoutId: Int): View = analytics.inflateView(parent, layoutId)

    /**
     * A null context counts as offline.
     */
    fun isNetworkAvailable(context: Context?): Boolean = analytics.isNetworkAvailable(context)

    fun createVerticalLayoutManager(recyclerView: RecyclerView): LinearLayoutManager =
        analytics.createVerticalLayoutManager(recyclerView)
}
