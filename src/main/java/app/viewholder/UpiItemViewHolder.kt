/*
 * Holds the views of one UPI option row (its container, image, title and selection mark) as public
 * fields that the adapter binds directly.
 */
package app.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R

class UpiItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Captures the view's context once when the holder is built, asserted non-null.
     */
    private val context: Context = view.context!!

    val container: ConstraintLayout = view.findViewById(R.id.upi_item_layout)
    val imageView: SimpleDraweeView = view.findViewById(R.id.upi_item_imageview)
    val titleText: TextView = view.findViewById(R.id.upi_item_tv)
    val selectImage: ImageView = view.findViewById(R.id.upi_select_image)

}
