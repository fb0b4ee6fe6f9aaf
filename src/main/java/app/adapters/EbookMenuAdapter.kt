/*
 * Shows ebook menu entries as tappable category labels and opens the matching category page on a
 * tap. Binding sets each label and its click listener. The click defers work through UiDispatcher,
 * and openEbookCategory then builds an EbookCategoryFragment with the entry's id and name and
 * hands it to the optional navigator.
 */
package app.adapters

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import app.state.UiDispatcher
import app.ui.fragments.EbookCategoryFragment
import app.viewholder.EbookCategoryViewHolder
import app.viewholder.ListingViewType
import com.garvefen.vikatan.ui.main.models.ebook.EbookMenu

class EbookMenuAdapter
/**
 * navigator is only reached through a safe call, so with a null navigator a tap still builds the
 * fragment but nothing is shown.
 */
constructor(private val navigator: HomeNavigator?) :
    BaseListAdapter<EbookMenu, RecyclerView.ViewHolder>() {

    private fun onMenuClick(item: EbookMenu, adapter: EbookMenuAdapter, view: View?) {
        UiDispatcher.schedule { openEbookCategory(item, adapter) }
    }

    private fun openEbookCategory(item: EbookMenu, adapter: EbookMenuAdapter) {
        val collectionFragment: EbookCategoryFragment = EbookCategoryFragment()
        val arguments: Bundle = Bundle()
        // The category id and the Tamil name travel to the new fragment as string arguments under
        // these fixed keys.
        arguments.putString("EBOOK_CATEGORY_ID", item.categoryId)
        arguments.putString("EBOOK_CATEGORY_NAME", item.categoryNameTamil)
        collectionFragment.arguments = arguments
        adapter.navigator?.replaceFragment(
            collectionFragment,
            collectionFragment.screenName,
            "slide_right"
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListingViewType.EBOOKMENU_TYPE.createViewHolder(parent);
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: EbookMenu, position: Int) {

        // Only EbookCategoryViewHolder holders get text and a listener; a holder of any other type
        // stays unbound.
        if (holder is EbookCategoryViewHolder) {

            holder.category.text = data.categoryNameTamil

            holder.category.setOnClickListener { v: View? ->
                this.onMenuClick(
                    data,
                    this,
                    v
                )
            }

        }
    }


}
