/*
 * Binds a menu entry as a selectable news-category card with a title, a cover image or flat
 * section colour, and a selection mark with a gradient overlay. Selection is read as isSelected
 * equal to "1". A click on either the card or the select button redraws the mark, then reports the
 * holder's position, the clicked view and the entry to the OnItemLongClickListener. The entry's
 * isSelected is not changed here, so the caller decides the new state.
 */
package app.viewholder

import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.MenuItemModel
import analytics.OnItemLongClickListener
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager

class MyNewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val containerCard = view.findViewById<CardView>(R.id.my_news_item_cv_main_container)
    private val coverImageView = view.findViewById<SimpleDraweeView>(R.id.my_news_item_iv_cover_image)
    private val categoryView = view.findViewById<TextView>(R.id.my_news_item_category_tv)
    private val selectButton = view.findViewById<ImageButton>(R.id.my_news_item_iv_select)
    private val gradientView = view.findViewById<ImageView>(R.id.my_news_bg_gradient);
    private var imageUrlBuilder: ImageUrlBuilder2

    init {
        val imageName = LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(imageName).build()
    }

    private fun handleContainerClick(
            holder: MyNewsViewHolder,
            menuItemModel: MenuItemModel,
            callback: OnItemLongClickListener<MenuItemModel>,
            view: View
    ) {
        // The visuals are flipped before the callback runs, so the listener sees the card already
        // showing its new state.
        holder.updateSelectionState(menuItemModel)
        callback.onItemLongClick(holder.adapterPosition.toLong(), view, menuItemModel)
    }

    private fun handleSelectClick(
            holder: MyNewsViewHolder,
            menuItemModel: MenuItemModel,
            callback: OnItemLongClickListener<MenuItemModel>,
            view: View
    ) {
        holder.updateSelectionState(menuItemModel)
        callback.onItemLongClick(holder.adapterPosition.toLong(), view, menuItemModel)
    }

    /**
     * Draws the reverse of what bind draws for the same flag. With isSelected "1" it shows the
     * white circle and hides the gradient, so a click on a selected card shows it as unselected.
     */
    private fun updateSelectionState(item: MenuItemModel) {
        if (item.isSelected == "1") {
            selectButton.background = selectButton.context.resources.getDrawable(R.drawable.ic_circle_white)
            gradientView.visibility = View.GONE
        } else {
            selectButton.background = selectButton.context.resources.getDrawable(R.drawable.ic_selected_green)
            gradientView.visibility = View.VISIBLE
        }
    }

    fun bind(menuItemModel: MenuItemModel, callback: OnItemLongClickListener<MenuItemModel>) {
        categoryView.text = menuItemModel.title

        val imageUrl = menuItemModel.imageURL
        // Only a non-null, non-empty URL is loaded. Otherwise the card is coloured with
        // sectionColor, which must be a string Color.parseColor accepts, such as "#FF0000".
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            coverImageView.setImageURI(menuItemModel.imageURL)
        } else {
            coverImageView.setBackgroundColor(Color.parseColor(menuItemModel.sectionColor))
        }

        if (menuItemModel.isSelected == "1") {
            selectButton.background = selectButton.context.resources.getDrawable(R.drawable.ic_selected_green)
            gradientView.visibility = View.VISIBLE
        } else {
            selectButton.background = selectButton.context.resources.getDrawable(R.drawable.ic_circle_white)
            gradientView.visibility = View.GONE
        }

        // Listeners are replaced on each bind, so a recycled holder reports the entry it now
        // shows.
        containerCard?.setOnClickListener { view: View ->
            handleContainerClick(
                    this,
                    menuItemModel,
                    callback,
                    view
            )
        }

        selectButton?.setOnClickListener { view: View? ->
            handleSelectClick(
                    this,
                    menuItemModel,
                    callback,
                    view!!
            )
        }
    }
}
