/*
 * Shows one feature title in a list row, looking up the features_tv text view once in init and
 * setting its text on each bind.
 */
package app.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garvefen.R

class SelectedIssueViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    private var featuresText: TextView? = null
    private var context: Context? = null

    init {
        this.context = v.context
        featuresText = v.findViewById(R.id.features_tv)
    }

    fun bind(featureTitle: String) {

        featuresText!!.text = featureTitle
    }

}
