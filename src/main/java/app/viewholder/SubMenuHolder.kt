/*
 * Binds a horizontal row of sub-menu stories through SubMenuAdapter and may scroll it to a start
 * position carried in the first story. It shows a filter button only on the home page. Tapping the
 * filter uses HomeNavigator to replace the screen with MyNewsFilterFragment, with a slide-left
 * transition. The fragment's arguments switch the filter display off and set the home-page
 * preference.
 */
package app.viewholder

import analytics.HomeNavigator
import analytics.createHorizontalLayoutManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SubMenuAdapter
import app.ui.fragments.MyNewsFilterFragment
import com.garvefen.R
import com.garvefen.oxygen.models.CollectionInnerListModel
import com.garvefen.oxygen.models.story.Story

class SubMenuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val subMenuRecycler: RecyclerView =
        itemView.findViewById<View>(R.id.submenu_rv) as RecyclerView
    private val filterLayout: RelativeLayout =
        itemView.findViewById<View>(R.id.submenu_filter_layout) as RelativeLayout
    fun bind(
        subMenuCollectionList: CollectionInnerListModel,
        listener: View.OnClickListener,
        isHomePage: Boolean,
        mFragmentCallbacks: HomeNavigator,
        isHomeTab: Boolean,
        collectionItemListener: SubMenuAdapter.SubMenuListener?
    ) {
        // The cast throws if storyList is null or is not an ArrayList.
        val storiesList = subMenuCollectionList.storyList as ArrayList<Story>
        // collectionItemListener is nullable in the signature, but the !! makes a null throw here.
        val adapter =
            SubMenuAdapter(storiesList, listener, mFragmentCallbacks, isHomeTab, collectionItemListener!!)
        subMenuRecycler.layoutManager = subMenuRecycler.createHorizontalLayoutManager()
        subMenuRecycler.adapter = adapter
        adapter.notifyDataSetChanged()
        // The first story's comments field carries the initial scroll position. A non-numeric
        // value is ignored. An empty list is skipped.
        if (storiesList.isNotEmpty() && storiesList[0].comments != null && storiesList[0].comments?.isNotEmpty() == true) {
            try {
                // For example, "3" scrolls to the fourth story. Text that does not parse is
                // swallowed by the empty catch.
                subMenuRecycler.scrollToPosition(Integer.parseInt(storiesList[0].comments!!))
            } catch (ex: Exception) {
            }
        }
        // Visibility is set in both branches so a recycled row resets. The click listener below is
        // attached even when the button is hidden.
        if (isHomePage ) filterLayout.visibility = View.VISIBLE else filterLayout.visibility = View.GONE
        filterLayout.setOnClickListener {
            onFilterClick(this,mFragmentCallbacks,it)
        }
    }
    private fun onFilterClick(holder: SubMenuHolder,mFragmentCallbacks: HomeNavigator,view: View) {
        holder.showFilterSheet(holder.itemView.context, mFragmentCallbacks)
    }
    private fun showFilterSheet(context: Context, mFragmentCallbacks: HomeNavigator?) {
        val fragment = MyNewsFilterFragment()
        val bundle = Bundle()
        // The fragment receives IS_SHOW_FILTER as false and home_page_preference as true.
        bundle.putBoolean("IS_SHOW_FILTER", false)
        bundle.putBoolean("home_page_preference",true)
        fragment.arguments = bundle
        // A null navigator means nothing opens.
        mFragmentCallbacks?.replaceFragment(
            fragment,
            fragment.getScreenName(),
            "slide_left"
        )
    }
}
