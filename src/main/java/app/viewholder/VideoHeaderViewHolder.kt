/*
 * Binds a video section header: a title shown in title case and a click listener shared across
 * rows, which are told apart by the position tag.
 */
package app.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import java.util.regex.Pattern

class VideoHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var rootView: View = view
    private val headerLayout: ConstraintLayout = view.findViewById(R.id.video_header_name_cl)
    private val titleView: TextView = rootView.findViewById(R.id.collection_header_title_tv)

    fun bind(isLastItem: Boolean?, title: String?, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        headerLayout.setOnClickListener(listner)
        headerLayout.tag = adapterPosition
        // With a null or empty title, the view's text is left untouched and keeps whatever it
        // showed before.
        if(!TextUtils.isEmpty(title)) {
            titleView.text = toTitleCase(title?.trim()!!)
        }
    }

    // Upper-cases the first letter of every word and lower-cases the rest
    private fun toTitleCase(inputString: String): String {
        val capBuffer = StringBuffer()
        // Without UNICODE_CASE, the case-insensitive [a-z] matches ASCII letters only. Digits,
        // punctuation and other scripts therefore stay as they are and split words, so "video-NEWS
        // 24" becomes "Video-News 24".
        val capMatcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(inputString)
        while (capMatcher.find())
            capMatcher.appendReplacement(capBuffer, capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase())
        return capMatcher.appendTail(capBuffer).toString()
    }
}
