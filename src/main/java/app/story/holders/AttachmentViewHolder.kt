/*
 * Binds a story attachment row: a tap on its container schedules work on the UI dispatcher, which,
 * when the element has a non-empty URL, passes an "attachment_download" pair with the element to
 * the navigator callback. The download icon is placed once at construction, so rebinding only
 * replaces the click listener.
 */
package app.story.holders

import analytics.DrawablePosition
import analytics.HomeNavigator
import analytics.setDrawableAt
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.state.UiDispatcher
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class AttachmentViewHolder(itemView: View, private val callback: HomeNavigator?) :
    RecyclerView.ViewHolder(itemView) {

    private var attachmentContainer: LinearLayout? =
        itemView.findViewById(R.id.attachment_download_container)
    private var placeholderView: TextView? =
        itemView.findViewById(R.id.attachment_download_placeholder)


    init {
        placeholderView?.setDrawableAt(R.drawable.ic_download, DrawablePosition.START)
    }

    /**
     * Each bind replaces the previous listener, so a recycled holder never reports an element it
     * showed earlier.
     */
    fun bindElement(element: StoryElement) {
        attachmentContainer?.setOnClickListener { view ->
            onAttachmentClicked(
                element,
                view
            )
        }
    }

    private fun onAttachmentClicked(element: StoryElement, view: View) {
        UiDispatcher.schedule(Runnable { dispatchDownload(element) })
    }

    private fun dispatchDownload(element: StoryElement) {
        // Runs later on the UI dispatcher; bail out if the view is gone.
        if (itemView == null) {
            return
        }
        // With a null callback or an empty URL, the tap has no effect.
        if (!TextUtils.isEmpty(element.url())) {
            callback?.addAnalyticsParams(Pair("attachment_download", element))
        }
    }
}
