/*
 * Renders each EbookLanding as one grouped row: a row of top-menu icons, two horizontal ebook
 * strips ("my" ebooks and trending) and a vertical list of categories. Every row uses an
 * EbookGroupViewHolder, and bindItem rebuilds its contents on each bind. Each click handler only
 * hands a block to UiDispatcher. That block later builds the target fragment with its Bundle
 * arguments and swaps it in through the optional HomeNavigator. The "more" paths also log a
 * tracking event.
 */
package app.adapters

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import analytics.HomeNavigator
import analytics.TrackingSource
import analytics.createHorizontalLayoutManager
import analytics.createVerticalLayoutManager
import analytics.inflateView
import analytics.trackEvent
import androidx.recyclerview.widget.RecyclerView
import app.state.UiDispatcher
import app.ui.fragments.EbookCategoryFragment
import app.ui.fragments.MagazineListFragment2
import app.viewholder.EbookGroupViewHolder
import app.viewholder.ListingViewType
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.vikatan.ui.main.models.ebook.EbookCategory
import com.garvefen.vikatan.ui.main.models.ebook.EbookLanding
import com.garvefen.vikatan.ui.main.models.ebook.EbookMenu
import com.garvefen.vikatan.ui.main.models.ebook.EbookTopMenu
import com.garvefen.vikatan.ui.main.models.ebook.EbookTrending

class EbookLandingAdapter(private val navigator: HomeNavigator?) : BaseListAdapter<EbookLanding, RecyclerView.ViewHolder>() {


    /**
     * viewType is ignored, so every row gets the same group holder; bindItem depends on this
     * through its `is EbookGroupViewHolder` check.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListingViewType.RECOMMENDED_EBOOK_GROUP.createViewHolder(parent)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: EbookLanding, position: Int) {
        if (holder is EbookGroupViewHolder) {
            // Holders are recycled, so the container is cleared first; otherwise icons from
            // earlier binds would pile up. A topmenu of 3 entries yields exactly 3 icons, and a
            // null topmenu yields none.
            holder.ebookCategoriesContainer.removeAllViews()
            data.topmenu?.forEach {
                val icon = holder.ebookCategoriesContainer.inflateView(R.layout.ebook_header_category_item)
                val iconImage = icon.findViewById<SimpleDraweeView>(R.id.ebook_header_category_item_icon)
                iconImage.setImageURI(it.imgUrl)
                val iconTitle = icon.findViewById<TextView>(R.id.ebook_header_category_item_title)
                iconTitle.text = it.categoryNameTamil
                // Each listener captures its own EbookTopMenu entry, so a tap opens the category
                // of the icon that was tapped.
                icon.setOnClickListener { v -> onTopMenuClick(it, this, v) }
                holder.ebookCategoriesContainer.addView(icon)
            }

            holder.ebookMoreContainer.setOnClickListener { v -> onMoreMenuClick(data, this,holder, v) }
            // Nullable model lists are copied into fresh ArrayLists, so setItems always receives a
            // list, empty when the model field is null. The trending and category lists below
            // follow the same pattern.
            val myEbooks = ArrayList<EbookTrending>()
            data.myEbooks?.let {
                myEbooks.addAll(it)
            }
            // A new child adapter and layout manager are attached on every bind, so nothing from
            // the previous item's strip carries over.
            val mySubscribedEbookAdapter = EbookTrendingAdapter()
            holder.myEbookRecycler.layoutManager = holder.myEbookRecycler.createHorizontalLayoutManager()
            holder.myEbookRecycler.adapter = mySubscribedEbookAdapter
            mySubscribedEbookAdapter.setItems(myEbooks)
            holder.myEbookReadMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_8dp, 0)
            holder.myEbookReadMore.setOnClickListener { v -> onCategoryMoreClick(data, this,holder, v) }

            val recommendedEbooks = ArrayList<EbookTrending>()
            data.trending?.let {
                recommendedEbooks.addAll(it)
            }
            val recommendedAdapter = EbookTrendingAdapter()
            holder.recommendedEbookRecycler.layoutManager = holder.recommendedEbookRecycler.createHorizontalLayoutManager()
            holder.recommendedEbookRecycler.adapter = recommendedAdapter
            recommendedAdapter.setItems(recommendedEbooks)

            val adapter = EbookCategoryAdapter(navigator)
            holder.magazineRecycler.layoutManager = holder.magazineRecycler.createVerticalLayoutManager()
            holder.magazineRecycler.adapter = adapter
            val categories = ArrayList<EbookCategory>()
            data.category?.let {
                categories.addAll(it)
            }

            adapter.setItems(categories)
        }
    }

    private fun onMoreMenuClick(eBookLanding: EbookLanding, adapter: EbookLandingAdapter,holder: RecyclerView.ViewHolder, v: View?) {
        // The click only schedules the work; the fragment swap and tracking run when UiDispatcher
        // executes the block.
        UiDispatcher.instance.schedule {
            openEbookMenu(eBookLanding,adapter,holder)
        }
    }

    private fun openEbookMenu(eBookLanding: EbookLanding, adapter: EbookLandingAdapter, holder: RecyclerView.ViewHolder) {
        val fragment = MagazineListFragment2()
        val bundle = Bundle()
        val menus = ArrayList<EbookMenu>()
        eBookLanding.menu?.let {
            menus.addAll(it)
        }
        // The fragment receives every menu entry under "EBOOK_MENU_ITEM"; a null menu sends an
        // empty list.
        bundle.putParcelableArrayList("EBOOK_MENU_ITEM", menus)
        fragment.arguments = bundle
        // With a null navigator no fragment is shown, but the tracking event below is still sent.
        adapter.navigator?.replaceFragment(fragment, fragment.screenName, "slide_left")
        // The listener calling this is attached only inside bindItem's EbookGroupViewHolder
        // branch, which is what the holder cast below relies on.
        val trackScreenViewBundle = Bundle()
        trackScreenViewBundle.putString("action", "TapMore")
        (holder as EbookGroupViewHolder).ebookMoreContainer.context.trackEvent(TrackingSource.EVENT, "[eBook] ", trackScreenViewBundle, "")
    }

    private fun onCategoryMoreClick(eBookLanding: EbookLanding, adapter: EbookLandingAdapter,holder: RecyclerView.ViewHolder, v: View?) {
        UiDispatcher.instance.schedule {
            openEbookCategory(eBookLanding,adapter,holder)
        }
    }

    private fun openEbookCategory(eBookLanding: EbookLanding, adapter: EbookLandingAdapter,holder: RecyclerView.ViewHolder) {
        val fragment = EbookCategoryFragment()
        val bundle = Bundle()
        // Only the first menu entry is used. With a null or empty menu, both extras are null and
        // the tracking label falls back to "".
        bundle.putString("EBOOK_CATEGORY_ID", eBookLanding.menu?.firstOrNull()?.categoryId)
        bundle.putString("EBOOK_CATEGORY_NAME", eBookLanding.menu?.firstOrNull()?.categoryNameEnglish)
        fragment.arguments = bundle
        adapter.navigator?.replaceFragment(fragment, fragment.screenName, "slide_left")
        val trackScreenViewBundle = Bundle()
        trackScreenViewBundle.putString("action", "TapMore")
        (holder as EbookGroupViewHolder).myEbookReadMore.context.trackEvent(TrackingSource.EVENT, "[eBook] ", trackScreenViewBundle,eBookLanding.menu?.firstOrNull()?.categoryNameEnglish ?: "")
    }

    private fun onTopMenuClick(eBookTopMenu: EbookTopMenu, adapter: EbookLandingAdapter, v: View?) {
        UiDispatcher.instance.schedule {
            openTopMenuCategory(eBookTopMenu,adapter)
        }
    }

    private fun openTopMenuCategory(eBookTopMenu: EbookTopMenu, adapter: EbookLandingAdapter) {
        val fragment = EbookCategoryFragment()
        val bundle = Bundle()
        // Unlike openEbookCategory, this path passes the Tamil name as EBOOK_CATEGORY_NAME and
        // logs no tracking event.
        bundle.putString("EBOOK_CATEGORY_ID", eBookTopMenu.categoryId)
        bundle.putString("EBOOK_CATEGORY_NAME", eBookTopMenu.categoryNameTamil)
        fragment.arguments = bundle
        adapter.navigator?.replaceFragment(fragment, fragment.screenName, "slide_left")
    }
}
