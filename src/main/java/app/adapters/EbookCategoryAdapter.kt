/*
 * Lists ebook categories, each drawn as a titled row that holds a horizontal strip of that
 * category's ebooks. Every row is created as a MAGAZINE_GROUP holder, and binding acts only when
 * that holder is a LoadMoreViewHolder. The row's "more" tap swaps in an EbookCategoryFragment
 * through the HomeNavigator and logs an analytics event.
 */
package app.adapters

import analytics.HomeNavigator
import analytics.TrackType
import analytics.createHorizontalLayoutManager
import analytics.trackEvent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.state.UiDispatcher
import app.ui.fragments.EbookCategoryFragment
import app.viewholder.ListingViewType
import app.viewholder.LoadMoreViewHolder
import com.garvefen.vikatan.ui.main.models.ebook.Ebook
import com.garvefen.vikatan.ui.main.models.ebook.EbookCategory

class EbookCategoryAdapter(private val callbacks: HomeNavigator?) : BaseListAdapter<EbookCategory, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListingViewType.MAGAZINE_GROUP.createViewHolder(parent)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: EbookCategory, position: Int) {

        if (holder is LoadMoreViewHolder) {

            val categoryTitle: String? = data.categoryTitle
            // A category without a title hides both its container and the more link. The click
            // listener below is attached in either case.
            if (categoryTitle != null) {
                holder.mainContainer?.visibility = View.VISIBLE
                holder.moreTextView.visibility = View.VISIBLE

                holder.titleView.text = categoryTitle
            } else {
                holder.mainContainer.visibility = View.GONE
                holder.moreTextView.visibility = View.GONE
            }

            holder.moreTextView.setOnClickListener{

                UiDispatcher.getInstance().schedule({

                    val fragment: EbookCategoryFragment = EbookCategoryFragment()
                    val bundle: Bundle = Bundle()
                    // The category id is taken from the first ebook. It is null when ebooks is
                    // null or empty.
                    bundle.putString("EBOOK_CATEGORY_ID", data.eBookList?.firstOrNull()?.categoryId)
                    bundle.putString("EBOOK_CATEGORY_NAME", data.categoryTitle)

                    fragment.arguments = bundle
                    // With no navigator the fragment is built but never shown, while the event
                    // below is still tracked.
                    callbacks?.replaceFragment(fragment,  fragment.screenName, "slide_left")

                    val map: Bundle = Bundle()
                    // The event carries the action TapMore, with the category title passed as its
                    // last argument.
                    map.putString("action", "TapMore")

                    trackEvent(holder.moreTextView.getContext(),TrackType.EVENT, "[eBook] ", map, categoryTitle!!)

                })

            }

            // A fresh EbookAdapter and layout manager are created on every bind, so a recycled row
            // never keeps the previous category's strip.
            val ebookAdapter = EbookAdapter(callbacks)
            holder.recyclerView.layoutManager = createHorizontalLayoutManager(holder.recyclerView)
            holder.recyclerView.adapter = ebookAdapter
            // The ebooks are copied into a new list, and a null eBookList gives an empty strip.
            ebookAdapter.setItems(ArrayList<Ebook>().apply { data.eBookList?.let { addAll(it) } })

        }
    }
}
