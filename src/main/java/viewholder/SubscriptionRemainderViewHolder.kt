package viewholder

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Subscription reminder banner of the home feed: the collection's cover image and its snapshot
 * text. item_subscription_remainder is an empty container, so the image and text are added to it
 * here. The row carries its adapter position in its tag for the shared click listener.
 */
open class SubscriptionRemainderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val coverImage: SimpleDraweeView
    private val bodyText: TextView

    init {
        val context = view.context
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        coverImage = SimpleDraweeView(context).apply { aspectRatio = 16f / 9f }
        bodyText = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setPadding(padding, padding, padding, padding)
        }
        val container = view as ViewGroup
        container.addView(
            coverImage,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        container.addView(
            bodyText,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    /**
     * snapshotBody is HTML. imageUrl is the full cover URL; a URL without a key (ending in "null")
     * hides the image. itemCount is the collection's size.
     */
    fun bind(snapshotBody: String?, imageUrl: String, itemCount: Int, listener: View.OnClickListener) {
        itemView.tag = adapterPosition
        itemView.setOnClickListener(listener)
        if (imageUrl.isEmpty() || imageUrl.endsWith("null")) {
            coverImage.visibility = View.GONE
        } else {
            coverImage.visibility = View.VISIBLE
            coverImage.setImageURI(imageUrl)
        }
        if (snapshotBody.isNullOrEmpty()) {
            bodyText.visibility = View.GONE
        } else {
            bodyText.visibility = View.VISIBLE
            bodyText.text = AppUtils.fromHtml(snapshotBody)
        }
    }
}
