/*
 * Binds a collection item to a clickable card row. It applies the item's background colour, text
 * colour, name and logo, each only when the item supplies that value. Because the holder is
 * reused, any value the item omits keeps what the previous binding set.
 */
package app.viewholder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.utils.widgets.logdExt

class CollectionCardViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
    private val card = view.findViewById<CardView>(R.id.discover_widget_main_container)
    private val title = view.findViewById<TextView>(R.id.collection_widget_title_tv)
    private val logo = view.findViewById<SimpleDraweeView>(R.id.left_widget_image_child_row)
    private val context = view.context!!
    /**
     * Built once per holder from the CDN name stored under SP_CDN_IMAGE_NAME.
     */
    private val imageRequest = ImageUrlBuilder2(
            LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")
    ).build()
    /**
     * The card's tag is set from adapterPosition rather than the position argument, which is only
     * logged. This lets the shared listener read the clicked row from the view.
     */
    fun bind(item: CollectionItem?, metadata: AssociatedMetadata?, listner: View.OnClickListener,position:Int) {
        logdExt("position" + position)
        card.setOnClickListener(listner)
        card.tag = adapterPosition
        card.visibility = View.VISIBLE
        // Hex strings are trimmed before parsing, so " #FF0000 " gives red. A value
        // Color.parseColor rejects, such as "#12", falls back to white.
        if (item?.bgColor_HexCode != null) {
            try {
                card.setCardBackgroundColor(Color.parseColor(item?.bgColor_HexCode.toString().trim()))
            }catch (e : IllegalArgumentException){
                card.setCardBackgroundColor(Color.parseColor("#ffffff"))

            }
        }
        // The title colour follows the same rule and also falls back to white when the value
        // cannot be parsed.
        if (item?.textColor_HexCode != null) {
            try {
                title.setTextColor(Color.parseColor(item?.textColor_HexCode.toString().trim()))
            }catch (e : IllegalArgumentException){
                title.setTextColor(Color.parseColor("#ffffff"))
            }
        }
        if(item?.name!=null){
            title.text=item?.name
        }
        imageRequest.setWidth(500).setEnabled(true)

        // The logo is set straight from the item's URI string, and a null logo leaves the previous
        // image.
        if (item?.magazinelogo != null) {
            logo?.setImageURI(item?.magazinelogo)
        }
    }


}
