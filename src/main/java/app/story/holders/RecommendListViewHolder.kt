/*
 * Shows a vertical list of recommended stories inside its row and hides the row container when the
 * list is null or empty. Each bind that has items creates a new adapter and layout manager.
 */
package app.story.holders

import analytics.OnStoryClickListener
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.RecommendStoryAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt

class RecommendListViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    private var adapter: RecommendStoryAdapter? = null

    private val recyclerView: RecyclerView =
        itemView.findViewById(R.id.adapter_otherstory_detail_rv_recycler_view)
    private val container =
        itemView.findViewById<RelativeLayout>(R.id.adapter_rl_other_content)

    fun bindElement(
        otherContentModelsList: List<Story>?,
        position: Int?,
        sectionId: String?,
        is_first_story: Boolean?,
        allStories: List<Story>?,
        recommendStoryCallBack: OnStoryClickListener,
    ) {

        // Logs both list sizes, which print as null when a list is absent.
        logdExt("Recommand story list === ${otherContentModelsList?.size} === ${allStories?.size}")

        if (otherContentModelsList == null || otherContentModelsList.isEmpty() || otherContentModelsList.size <= 0) {
            container.visibility = View.GONE
        } else {
            container.visibility = View.VISIBLE
            // The adapter is built only when position is non-null; otherwise the recycler view
            // gets a null adapter. In that branch is_first_story must be non-null.
            adapter = position?.let {
                RecommendStoryAdapter(
                    otherContentModelsList,
                    it,
                    sectionId,
                    is_first_story!!,
                    allStories,
                    recommendStoryCallBack
                )
            }
            val mLayoutManager = LinearLayoutManager(
                itemView.context,
                RecyclerView.VERTICAL, false
            )
            // Stable ids must be set before the adapter is attached, because RecyclerView rejects
            // the change once observers are registered.
            adapter?.setHasStableIds(true)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = mLayoutManager

        }

    }


}
