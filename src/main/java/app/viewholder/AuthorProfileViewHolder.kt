/*
 * Binds one author entry in a list: it shows the first word of the name, loads a 200 px
 * progressive avatar from the cover image through a CDN URL builder, and picks a background from
 * the collection theme. Clicks go to the listener passed in, which can read the item's position
 * from the container's tag.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class AuthorProfileViewHolder(view: View):RecyclerView.ViewHolder(view){

    /**
     * The builder is made once per holder from the stored CDN image name, and every bind reuses
     * it.
     */
    private val imageBuilder = ImageUrlBuilder2(LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")).build()
    private val avatar = view.findViewById<SimpleDraweeView>(R.id.author_profile_image)!!
    private val nameText = view.findViewById<TextView>(R.id.author_profile_name_tv)!!
    private val container = view.findViewById<ConstraintLayout>(R.id.author_profile_cl)!!

    fun bind(item: CollectionItem?, metadata: AssociatedMetadata?, listner: View.OnClickListener) {

        item?.name?.let {
            // Only the first space-separated word is shown, so "A B" shows "A". A leading space
            // would show an empty string. A null name leaves the text from the previous bind.
            nameText.text = it.split(" ")[0]
        }

        container.setOnClickListener(listner)
        // Holds the position at bind time so the shared listener can tell which row was clicked.
        container.tag = adapterPosition
        // Sets the shared builder to 200 px width with progressive loading before buildUrl uses
        // it.
        imageBuilder.setWidth(200).setProgressive(true)
        // A null cover clears the avatar through the elvis branch, so a recycled row does not keep
        // an old image.
        item?.metadata?.coverImage?.let {
            val source = ImageSourceDataModel()
            source.sourceUrl = it.coverImageS3Key
            source.metaData = it.coverImageMetadata
            avatar.setImageURI(imageBuilder.buildUrl(source))
        } ?: avatar.setImageURI(null as String?)

        when {
            // The check is null-safe: a null or any non-"dark" theme falls to the page background.
            metadata?.associatedMetadataTheme.equals("dark") ->container.setBackgroundColor(ContextCompat.getColor(container.context,R.color.colorAccent))
            else -> container.setBackgroundColor(ContextCompat.getColor(container.context,R.color.vip_page_bg_color))
        }
    }
}
