package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem
import kotlin.math.roundToInt

/**
 * Greeting banner of the VIP page (vip_gretting_banner_layout): the collection's cover image,
 * widthRatio of the screen wide (1.0 fills the row). The banner carries the adapter position in
 * its tag for the shared click listener.
 */
class GreetingBannerVipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val bannerImage = view.findViewById<View>(R.id.iv_greeting_banner) as? SimpleDraweeView

    fun bind(collectionItem: CollectionItem?, listener: View.OnClickListener, widthRatio: Double) {
        val banner = bannerImage ?: return
        banner.tag = adapterPosition
        banner.setOnClickListener(listener)
        banner.layoutParams?.let { params ->
            params.width = if (widthRatio >= 1.0) {
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                (AppUtils.screenWidth(itemView.context) * widthRatio).roundToInt()
            }
            banner.layoutParams = params
        }
        val coverKey = collectionItem?.metadata?.coverImage?.coverImageS3Key
        if (coverKey.isNullOrEmpty()) {
            banner.setActualImageResource(R.drawable.placeholder)
        } else {
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            banner.setImageURI("$cdn$coverKey")
        }
    }
}
