/*
 * Binds the header row of a video collection. It shows the collection name in title case, sends
 * taps on the name and on the more layout to one listener, and picks an icon from AppUtils based
 * on whether a category text is present.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import analytics.AppUtils
import java.util.Locale
import java.util.regex.Pattern

class VideoCollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var rootView: View = view
    private val titleContainer: ConstraintLayout
    private val nameText: TextView
    private val moreLayout: LinearLayout
    private val iconView: ImageView

    init {
        titleContainer = view.findViewById(R.id.video_cl_collection_name)
        nameText = rootView.findViewById(R.id.video_collection_name)
        moreLayout = rootView.findViewById(R.id.video_collection_more_layout)
        iconView = rootView.findViewById(R.id.video_collection_icon)
    }

    /**
     * The regex matches each run of ASCII letters, case-insensitively. The first letter of a run
     * is upper-cased and the rest lower-cased in the default locale, and all other characters are
     * copied unchanged. For example, "top NEWS-clips" becomes "Top News-Clips". Non-ASCII letters
     * are not matched, so they pass through as they are.
     */
    private fun toTitleCase(input: String): String {
        val titleCase = StringBuffer()
        val matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(input)
        while (matcher.find()) matcher.appendReplacement(titleCase, matcher.group(1).uppercase(Locale.getDefault()) + matcher.group(2).lowercase(Locale.getDefault()))
        return matcher.appendTail(titleCase).toString()
    }

    fun bind(isEnabled: Boolean?, categoryText: String?, otherText: String?, associatedMetadata: AssociatedMetadata?, listner: View.OnClickListener) {
        nameText.setOnClickListener(listner)
        // Both views get the same adapter-position tag, so the listener sees the same row
        // whichever one is tapped.
        nameText.tag = adapterPosition
        moreLayout.setOnClickListener(listner)
        moreLayout.tag = adapterPosition

        // A null or empty otherText clears the name view's text.
        if (!TextUtils.isEmpty(otherText)) {
            // The input is trimmed before title-casing, so "  news " becomes "News".
            nameText.text = toTitleCase(otherText?.trim()!!)
        } else {
            nameText.text = ""
        }
        // The title container is made visible on every bind, whether or not a name was set.
        titleContainer.visibility = View.VISIBLE

        // A non-empty category asks for the "text" icon variant. Otherwise the null or empty
        // category is passed through with the "video" variant.
        val icon = if (!TextUtils.isEmpty(categoryText)) {
            ContextCompat.getDrawable(iconView.context, AppUtils().videoCategoryIcon(categoryText, "text"))
        } else {
            ContextCompat.getDrawable(iconView.context, AppUtils().videoCategoryIcon(categoryText, "video"))
        }
        iconView.setImageDrawable(icon)
    }
}
