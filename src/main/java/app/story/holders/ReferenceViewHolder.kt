/*
 * Builds one TextView row per child reference element under a title in a LinearLayout, and opens
 * the tapped reference's URL in a Chrome custom tab. nextChildIndex records where the next row
 * goes and how many rows the last bind added, so bind can remove them before building new ones. A
 * click schedules openReference through UiDispatcher, which ignores an empty URL.
 */
package app.story.holders

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import analytics.AppUtils
import androidx.recyclerview.widget.RecyclerView
import app.state.UiDispatcher
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

/**
 * Renders references.
 */
class ReferenceViewHolder(itemView: View,
                          private val titleColor: Int) : RecyclerView.ViewHolder(itemView) {
    private val context = itemView.context!!
    private val referencesContainer: LinearLayout = itemView.findViewById(R.id.references_story_element_container)
    private val titleView: TextView = itemView.findViewById(R.id.reference_title_placeholder_tv)
    /**
     * Rows go in after the first child, so this starts at 1; after three rows it is 4, and the
     * next bind calls removeViews(1, 3).
     */
    private var nextChildIndex = 1

    fun bind(storyElement: StoryElement) {
        // Rows from an earlier bind are removed first, leaving a child count of 1 (only the
        // title), so the rows are rebuilt for the element being bound.
        if (nextChildIndex > 1) {
            referencesContainer.removeViews(1, nextChildIndex - 1)
            nextChildIndex = 1
        }
        // A reference element with no children adds no rows and leaves the title colour unchanged.
        if (referencesContainer.childCount == 1 && !storyElement.storyElements().isEmpty()) {
            titleView.setTextColor(titleColor)
            for (element in storyElement.storyElements()) {
                val name = element.subTypeMeta().name
                val url = element.subTypeMeta().url
                val view = TextView(context)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Margins here are in pixels, so the 40-pixel gap above each row varies with
                // screen density.
                params.setMargins(0, 40, 0, 0)
                view.layoutParams = params
                //noinspection deprecation
                view.setTextAppearance(context, R.style.ReferenceTextView)
                // A click always uses the URL, even when the row shows the name.
                view.setOnClickListener {
                    onReferenceClick(url, it)
                }
                when {
                    // The name is preferred as the label, then the URL. With neither, the row is
                    // still added, but hidden, so nextChildIndex still counts it and the next
                    // removal stays in step.
                    !TextUtils.isEmpty(name) -> {
                        view.text = name
                    }
                    !TextUtils.isEmpty(url) -> {
                        view.text = url
                    }
                    else -> {
                        view.visibility = View.GONE
                    }
                }
                referencesContainer.addView(view, nextChildIndex)
                nextChildIndex++
            }
        }
    }

    private fun onReferenceClick(url: String?, view: View) {
        UiDispatcher.instance.schedule {
            openReference(url)
        }
    }

    private fun openReference(url: String?) {
        // An empty or null URL does nothing.
        if (TextUtils.isEmpty(url)) return
        val uriToOpen = Uri.parse(url)
        AppUtils().openInChromeTab(context, uriToOpen)
    }

}
