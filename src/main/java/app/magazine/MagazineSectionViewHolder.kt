/*
 * Shows one titled section of stories: bindItems sets the heading text, then gives the inner
 * RecyclerView a vertical layout manager and a new StoryAdapter built from the remaining
 * arguments.
 */
package app.magazine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.createVerticalLayoutManager
import app.ui.adapters.StoryAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import java.util.ArrayList

class MagazineSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var titleView: TextView? = null
    private var magazineList: RecyclerView? = null

    init {
        titleView = view.findViewById(R.id.tv_magazine_heading) as TextView
        magazineList = view.findViewById(R.id.rv_magazine_list) as RecyclerView
    }



    fun bindItems(title: String?, storyList: List<Story?>?, isBannerAdsEnabled: Boolean, currentLanguage: Int, tabIdNew: String?, isHeadLine: Boolean, BannerAdsIndex: Int,bookmarkedList:ArrayList<Story>) {
        titleView?.text = title
        // A fresh adapter and layout manager are made on every bind, so a recycled holder never
        // keeps the previous section's stories; notifyDataSetChanged then redraws the list.
        val adapter = StoryAdapter(title, storyList, isBannerAdsEnabled, currentLanguage, tabIdNew, isHeadLine,BannerAdsIndex,bookmarkedList)
        magazineList?.let {
            it.layoutManager = createVerticalLayoutManager(it)
        }

        magazineList?.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
