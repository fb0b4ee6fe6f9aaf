/*
 * Renders a collection's name row in a RecyclerView. bind attaches the click listener with the
 * adapter position as tag, title-cases the trimmed name, and decides visibility from the metadata
 * flag or the showName argument. It then applies a theme chosen by the metadata theme string.
 * toTitleCase and the two theme helpers are private steps reached only through bind.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import analytics.setBackgroundRes
import java.util.regex.Pattern

class CollectionNameHolder(private var rootView: View) : RecyclerView.ViewHolder(rootView) {
    private val nameContainer = itemView.findViewById<ConstraintLayout>(R.id.collection_name_row_ll_collection_name)

    private val nameText = rootView.findViewById<TextView>(R.id.collection_name_row_tv_collection_name)

    /**
     * Capitalises each run of ASCII letters and lowercases the rest of the run, copying every
     * other character unchanged through appendReplacement and appendTail. For example "hELLO
     * world-2x" becomes "Hello World-2X", because the digit ends one run and "x" starts another.
     */
    private fun toTitleCase(str: String): String {
        val strBuilder = StringBuffer()
        val matcher =
            Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(str)
        while (matcher.find()) {
            matcher.appendReplacement(
                strBuilder,
                matcher
                    .group(1)
                    .toUpperCase() + matcher.group(2).toLowerCase()
            )
        }

        // appendTail copies whatever follows the last match, such as trailing digits or
        // punctuation; a string with no letters comes back unchanged.
        return matcher.appendTail(strBuilder).toString()
    }

    private fun applyDarkTheme(metadata: AssociatedMetadata) {
        nameContainer.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
        setBackgroundRes(
            nameText,
            R.drawable.collection_name_bg
        )
        nameText.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    private fun applyLightTheme(metadata: AssociatedMetadata?) {
        nameContainer.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
        setBackgroundRes(
            nameText,
            R.drawable.collection_name_bg
        )
        nameText.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        // With null metadata the compound drawables are left as they were; only a real metadata
        // object clears them.
        if (metadata != null) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0, 0, 0
            )
        }
    }

    fun bind(
        showName: Boolean?,
        name: String?,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener
    ) {
        nameContainer.setOnClickListener(listner)
        // The adapter position is stored as the tag so the shared listener can tell which row was
        // clicked; it is the position at bind time.
        nameContainer.tag = adapterPosition
        // A null or empty name leaves the text from the previous binding in place; the !! below is
        // reached only for non-empty names.
        if (!TextUtils.isEmpty(name)) {
            nameText.text = toTitleCase(name?.trim()!!)
        }
        if (metadata == null) {
            nameContainer.visibility = View.VISIBLE
            applyLightTheme(null)
        } else {
            if (!metadata.associatedMetadataShowCollectionName) {
                // showName is read only when the metadata hides the name by default, and it must
                // be non-null there or the !! throws; true keeps the row visible, false removes it
                // from layout.
                if (!showName!!) {
                    nameContainer.visibility = View.GONE
                } else {
                    nameContainer.visibility = View.VISIBLE
                }
            } else {
                nameContainer.visibility = View.VISIBLE
            }
            // Any theme string other than exactly "light" or "dark" applies no styling, so the row
            // keeps the colours of its last binding.
            if (metadata.associatedMetadataTheme.equals("light")) {
                applyLightTheme(metadata)
            } else if (metadata.associatedMetadataTheme.equals("dark")) {
                applyDarkTheme(metadata)
            }
        }
    }
}
