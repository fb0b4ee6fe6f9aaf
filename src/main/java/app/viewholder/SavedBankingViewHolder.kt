/*
 * Holds the views of one saved bank entry row: a container, an icon and a name label, each found
 * once when the holder is created. All fields are private and no binding logic is defined here.
 */
package app.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R

class SavedBankingViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
    private val context: Context = containerView.context
    private val layout: ConstraintLayout = itemView.findViewById(R.id.saved_banking_layout)
    private val imageView: ImageView = itemView.findViewById(R.id.saved_banking_imageview)
    private val nameView: TextView = itemView.findViewById(R.id.saved_banking_name_tv)


}
