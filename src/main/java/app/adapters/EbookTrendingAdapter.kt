/*
 * Binds trending e-book entries into recommended-ebook rows. Cover, title, author line and
 * metadata come from each EbookTrending, and tapping a row schedules opening its preview through
 * UiDispatcher.
 */
package app.adapters

import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.state.UiDispatcher
import app.viewholder.ListingViewType
import app.viewholder.RecommendedEbookViewHolder
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.EBookPreviewActivity
import com.garvefen.vikatan.ui.main.models.ebook.EbookTrending

class EbookTrendingAdapter: BaseListAdapter<EbookTrending, RecyclerView.ViewHolder>(){
    /**
     * Every row uses the RECOMMENDED_EBOOK_ITEM holder, whatever viewType is passed.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListingViewType.RECOMMENDED_EBOOK_ITEM.createViewHolder(viewGroup)
    }


    override fun bindItem(viewHolder: RecyclerView.ViewHolder, item: EbookTrending, position: Int) {
        // A holder of any other type fails the safe cast and is left unbound.
        val holder: RecommendedEbookViewHolder? = viewHolder as? RecommendedEbookViewHolder
        if (holder !== null) {
            holder.coverImage.setImageURI(item.wrapperUrl)
            holder.title.setText(item.eBookName)
            // The author line is the by_placeholder string with the author appended directly; no
            // separator is added here.
            holder.author.setText(holder.author.context.getString(R.string.by_placeholder) + item.author)

            holder.details.setText(item.metadata)
            holder.itemView.setOnClickListener({ view ->
                UiDispatcher.schedule({
                    if (holder.itemView == null) {
                        // no view left to open the preview from
                    } else if (!TextUtils.isEmpty(item.eBookId)) {
                        EBookPreviewActivity.start(
                            holder.itemView.context,
                            item.categoryId,
                            item.eBookId
                        )
                    }
                })
            })



            holder.itemView.tag = item.eBookId
        }

    }
}
