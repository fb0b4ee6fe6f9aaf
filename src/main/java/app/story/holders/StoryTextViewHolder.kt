/*
 * Shows one text element of a story in a recycled list row and routes taps on its links. The
 * constructor looks up the row's views and keeps the story's template and the layout's text
 * colours. bindStoryElement sets the HTML text, the colour for a "cta" element, the saved font
 * size and the live-blog line, and gives the text view its own ClickableLinkMovement. On a finger
 * lift, that movement finds the URLSpan under the touch and passes its URI to StoryLinkListener,
 * which opens "cta" links with AppUtils().openInChromeTab and hands all others to the
 * OnStoryLinkClickListener.
 */
package app.story.holders

import android.content.res.ColorStateList
import android.net.Uri
import android.text.Spannable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import analytics.AppUtils
import analytics.FontSize
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement

class StoryTextViewHolder(itemView: View, contentWidth: Int, story: Story?, itemClickListener: OnStoryLinkClickListener) : RecyclerView.ViewHolder(itemView) {

    /**
     * Read once from the story in init; a null template does not equal "live-blog", so the live
     * line stays hidden.
     */
    private var template: String? = null
    private var textView: TextView? = null
    private var liveVerticalLine: RelativeLayout? = null
    private var parentLayout: LinearLayout? = null
    /** The layout's text colours, which a call-to-action element's white replaces. */
    private var normalTextColors: ColorStateList? = null
    private val story: Story?
    val itemClickListener: OnStoryLinkClickListener


    fun bindStoryElement(storyElement: StoryElement) {
        // When the text is null or blank after trimming, the text, colour and movement method stay
        // as an earlier bind left them.
        if (storyElement.text() != null && !TextUtils.isEmpty(storyElement.text()!!.trim())) {
            textView?.text = AppUtils.fromHtml(storyElement.text()!!.trim())
            if (storyElement.subType() == "cta" && textView != null) {
                textView!!.setTextColor(ContextCompat.getColor(textView!!.context, R.color.white))
            } else {
                // Restoring the saved colours undoes the white that a "cta" element may have left
                // on this recycled view.
                textView?.setTextColor(normalTextColors)
            }
            textView?.movementMethod = ClickableLinkMovement()
        }
        // The text takes the size that the reader kept in the text-size dialog.
        textView?.textSize = when (AppUtils().getFontStyle(itemView.context)) {
            FontSize.Small -> 14f
            FontSize.Medium -> 16f
            FontSize.Large -> 18f
            FontSize.ExtraLarge -> 20f
        }

        // The match is case-sensitive, as ignoreCase is false.
        if (template.equals("live-blog", false)) {
            liveVerticalLine?.visibility = View.VISIBLE
        } else {
            liveVerticalLine?.visibility = View.GONE
        }

        // This is read back from the view, so when the text block above was skipped it may be an
        // earlier bind's movement, which then gets this element's listener.
        val movementMethod: MovementMethod? = textView?.movementMethod
        if (movementMethod is ClickableLinkMovement) {
            val clickableLinkMovement = movementMethod
            // Each text view has its own ClickableLinkMovement, so a tap reaches the listener of
            // the element that its view shows.
            clickableLinkMovement.setListener(StoryLinkListener(storyElement, this))
        }
    }

    private class StoryLinkListener(private val element: StoryElement, private val holder: StoryTextViewHolder) : ClickableLinkMovement.OnUriClickListener {
        override fun onUriClicked(uri: Uri) {
            if (element.subType() == "cta") {
                if (holder.textView != null && holder.textView!!.context != null) {
                    holder.textView!!.let { AppUtils().openInChromeTab(it.context, uri) }
                }
            } else {
                holder.itemClickListener.onStoryLinkClicked(uri)
            }
        }
    }

    class ClickableLinkMovement : LinkMovementMethod() {

        private var listener: OnUriClickListener? = null
        fun setListener(listener: OnUriClickListener) {
            this.listener = listener
        }

        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            val action = event.action
            if (action == MotionEvent.ACTION_UP) {
                var x = event.x
                var y = event.y
                // Turns the touch point into layout coordinates: for a tap at x=120 with 20 px of
                // left padding and no scroll, x becomes 100.
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop
                x += widget.scrollX
                y += widget.scrollY
                val layout = widget.layout
                val line = layout.getLineForVertical(y.toInt())
                val off = layout.getOffsetForHorizontal(line, x)
                // Takes the spans covering the character at that offset; only the first is used,
                // cast to URLSpan, and an empty URL is ignored.
                val link = buffer.getSpans(off, off, ClickableSpan::class.java)
                if (link.isNotEmpty() && (link[0] as URLSpan).url != null && (link[0] as URLSpan).url.isNotEmpty()) {
                    if (widget.context != null) {
                        if (listener != null) {
                            listener!!.onUriClicked(Uri.parse((link[0] as URLSpan).url))
                        }
                    }
                }
            }
            // The superclass is never called, so LinkMovementMethod's own tap handling does not
            // run here, and the event is reported as not consumed.
            return false
        }

        companion object {
            /**
             * Created on the first read of movementMethod and returned on every later read.
             */
            var instance: ClickableLinkMovement? = null
            val movementMethod: MovementMethod
                get() {
                    if (instance == null) {
                        instance = ClickableLinkMovement()
                    }
                    return instance!!
                }
        }

        interface OnUriClickListener {
            fun onUriClicked(uri: Uri)
        }
    }

    interface OnStoryLinkClickListener {
        fun onStoryLinkClicked(url: Uri?)
    }

    /**
     * normalTextColors is taken here, before any bind changes the colour, so it holds the layout's
     * own colours.
     */
    init {
        textView = itemView.findViewById<View>(R.id.story_text_element_holder_tv_text) as TextView?
        liveVerticalLine = itemView.findViewById<View>(R.id.rl_live_vertical_line) as RelativeLayout?
        parentLayout = itemView.findViewById<View>(R.id.parentlayout) as LinearLayout?
        normalTextColors = textView?.textColors
        this.story = story
        this.itemClickListener = itemClickListener
        template = story?.template()
    }
}
