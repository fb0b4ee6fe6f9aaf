/*
 * Feeds a ViewPager with one headline row per story. Each row is inflated on demand, tinted with
 * the trending colour and wired to the shared click listener. instantiateItem adds the row to the
 * container and returns the row itself as the page key. That is why isViewFromObject compares by
 * equality and destroyItem casts the key back to a View to remove it.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.garvefen.R
import com.garvefen.oxygen.models.story.Story

class BreakingNewsPagerAdapter(
    private var newsItems: List<Story>?,
    listner: View.OnClickListener
) : PagerAdapter() {
    private val clickListener: View.OnClickListener = listner

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        // newsItems must be non-null here because the cast to Int throws on null; an empty list
        // yields 0 pages.
        return if ((newsItems?.size as Int) > 0) newsItems?.size!! else 0
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater =
            LayoutInflater.from(container.context)
        val layout = inflater.inflate(R.layout.breaking_news_row, container, false)
        val headline = layout.findViewById<TextView>(R.id.breaking_news_row_tv_breaking_story)
        // A position at or past the list end still returns an inflated row, but that row is never
        // added to the container.
        if ((newsItems?.size as Int) > position) {
            val story = newsItems?.get(position) as Story
            headline?.text = story.headline
            headline?.setTextColor(
                ContextCompat.getColor(
                    layout.context,
                    R.color.trending_text_color
                )
            )
            headline?.setOnClickListener(clickListener)
            container.addView(layout)
        }
        return layout
    }
}
