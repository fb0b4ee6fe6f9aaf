/*
 * Shows a collection name in a RecyclerView row. The constructor looks up the row and the name
 * text view once. setName trims the name, rewrites it in title case and shows it.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import java.util.Locale
import java.util.regex.Pattern

class CollectionNameViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    private val nameRow: ConstraintLayout
    private val tvCollectionName: TextView
    private var rootView: View

    init {
        rootView = view
        nameRow = rootView.findViewById(R.id.collection_name_row)
        tvCollectionName = rootView.findViewById(R.id.tv_collection_name)
    }

    /**
     * Matches each run of ASCII letters regardless of case and rewrites it with the first letter
     * upper-cased and the rest lower-cased in the default locale. Digits, spaces and other
     * characters pass through unchanged, so "hELLO world-2x" becomes "Hello World-2X".
     */
    private fun toTitleCase(input: String): String {
        val capBuffer = StringBuffer()
        val capMatcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(input)
        while (capMatcher.find()) {
            capMatcher.appendReplacement(
                capBuffer, capMatcher.group(1).uppercase(Locale.getDefault()) + capMatcher.group(2).lowercase(Locale.getDefault())
            )
        }
        return capMatcher.appendTail(capBuffer).toString()
    }

    fun setName(collectionName: String?) {
        // A null or empty name leaves the text view's current text unchanged.
        if (!TextUtils.isEmpty(collectionName)) {
            val trimText = collectionName?.let { it.trim() }
            if (trimText != null) {
                tvCollectionName.text = toTitleCase(trimText.toString())
            }
        }
    }
}
