/*
 * Maps each row kind to its layout and builds the matching holder for it: header, title parent or
 * child row.
 */
package app.viewholder

import analytics.inflateView
import android.view.ViewGroup
import com.garvefen.R

enum class RasipalanViewType(private val layoutRes: Int) {
    RASIPALAN_HEADER(R.layout.rasipalan_header_layout),
    RASIPALAN_TITLE_PARENT(R.layout.rasipalan_title_layout),
    RASIPALAN_CHILD(R.layout.rasipalan_child_layout);

    /**
     * Inflates layoutRes into parent and wraps it in this constant's holder; a null parent leaves
     * the view null and the !! throws. The result is an unchecked cast, so T must match what the
     * holder binds.
     */
    fun <T> createViewHolder(parent: ViewGroup?): BaseViewHolder<T> {
        val view = parent?.inflateView(layoutRes)
        return when (this) {
            RASIPALAN_HEADER ->
                RasipalanHeaderViewHolder(view!!)

            RASIPALAN_TITLE_PARENT ->
               GroupAstroViewHolder(view!!)

            RASIPALAN_CHILD ->
                StoryTextViewHolder(view!!)
        } as BaseViewHolder<T>

    }

}
