/*
 * Formats and shows a collection header's title and wires a click listener onto the header's name
 * area. bind tags that area with the holder's adapter position, so the listener can read it from
 * the clicked view, then title-cases the trimmed title.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import java.util.regex.Pattern

class CollectionHeaderViewHolder(private var view: View) : RecyclerView.ViewHolder(view) {
    private val nameContainer: ConstraintLayout = view.findViewById(R.id.collection_header_name_cl)
    private val titleView: TextView = view.findViewById(R.id.collection_header_title_tv)

    /**
     * Each run of ASCII letters gets its first letter in upper case and the rest in lower case,
     * and other characters stay as they are, so "hELLO wORLD-2go" becomes "Hello World-2Go".
     */
    private fun toTitleCase(input: String): String {
        val regex = "([a-z])([a-z]*)"
        val sb = StringBuffer()
        val m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(input)
        while (m.find())
            m.appendReplacement(sb, m.group(1).toUpperCase() + m.group(2).toLowerCase())
        return m.appendTail(sb).toString()
    }

    fun bind(isFullLayout: Boolean?, title: String?, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        nameContainer.setOnClickListener(listner)
        nameContainer.setTag(adapterPosition)
        // A null or empty title leaves the text view with whatever text it already had.
        if (!TextUtils.isEmpty(title)) {
            var formattedTitle = title?.trim()!!
            formattedTitle = toTitleCase(formattedTitle)
            titleView.text = formattedTitle
        }

    }

}
