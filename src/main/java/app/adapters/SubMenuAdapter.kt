/*
 * Renders sub-menu chips from a list of stories and reports taps through SubMenuListener. In
 * single-select mode a tap moves the highlight and calls onSubMenuSelected. In multi-select mode
 * each chip toggles on its own, its state kept in the title view's tag, and onItemSelected is
 * called. updateEnabledSections supplies a slug and the enabled sections, which on the home
 * collection decide which chips are shown.
 */
package app.adapters

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.HomeNavigator
import fragments.HomeFragment
import com.garvefen.R
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import org.jetbrains.anko.runOnUiThread

class SubMenuAdapter(private var submenuList: List<Story>, private var clickListener: View.OnClickListener?, private var navigator: HomeNavigator?, private var multiSelect: Boolean, callback: SubMenuListener?) : RecyclerView.Adapter<SubMenuAdapter.SubMenuViewHolder>() {

    /**
     * The non-null assertion makes a null callback throw at construction, even though the field is
     * nullable.
     */
    private var callback: SubMenuListener? = callback!!
    /**
     * Both positions start at -1, so no chip is highlighted before the first single-select tap.
     */
    private var previousPosition = -1
    private var selectedPosition = -1
    /**
     * Holds the slug last passed to updateEnabledSections. Binding compares it with the
     * home_collection_slug resource to decide whether enabledSections filters the chips.
     */
    private var selectedSlug = ""
    private var enabledSections = ArrayList<MenuItemModel>()

    override fun getItemCount(): Int {
        return submenuList.size
    }

    fun updateEnabledSections(enabledsection: ArrayList<MenuItemModel>, slug: String){

        // The list is copied rather than kept, and nothing is notified here, so chips change only
        // when next bound.
        enabledSections.clear()
        selectedSlug = slug
        enabledSections.addAll(enabledsection)
    }

    override fun onBindViewHolder(submenuViewHolder: SubMenuViewHolder, i: Int) {
        submenuViewHolder.titleView.setText(submenuList.get(i).headline)

        val unselectedBgColor = ContextCompat.getColor(submenuViewHolder.titleView.context, R.color.white)
        val selectedBgColor = ContextCompat.getColor(submenuViewHolder.titleView.context, R.color.search_icon_color)
        val IunselectedBgColor = ContextCompat.getColor(submenuViewHolder.titleView.context, R.color.submenu_item_unselected)
        val IselectedBgColor = ContextCompat.getColor(submenuViewHolder.titleView.context, R.color.search_icon_color)

        // The selected chip gets sub_menu_bg with white text, or Color.WHITE when enable_dark_mode
        // is set. Every other chip gets submenu_unselected with search_icon_color text.
        if(selectedPosition == i){
            submenuViewHolder.layoutView.context.runOnUiThread {
                submenuViewHolder.titleView.setBackgroundResource(R.drawable.sub_menu_bg)
            }
            submenuViewHolder.titleView.setTextColor(unselectedBgColor)

            if (AppUtils.getBooleanPref(
                    submenuViewHolder.titleView.context,
                    "enable_dark_mode",
                    false
                )
            ) {
                submenuViewHolder.titleView.setTextColor(Color.WHITE)
            }else{
                submenuViewHolder.titleView.setTextColor(unselectedBgColor)
            }
        }else{
            submenuViewHolder.titleView.setBackgroundResource(R.drawable.submenu_unselected)
            submenuViewHolder.titleView.setTextColor(selectedBgColor)
        }

        // This overrides the background set above. A story whose summary is exactly "Y" starts
        // marked, and the tag 1 or 0 records that state for the click handler to toggle.
        if(multiSelect){
            if(submenuList.get(i).summary != null && submenuList.get(i).summary.equals("Y")){
                submenuViewHolder.titleView.setBackgroundColor(submenuViewHolder.titleView.context.resources.getColor(R.color.vikatan_red))
                submenuViewHolder.titleView.setTag(1)
            }
            else{
                submenuViewHolder.titleView.setBackgroundColor(submenuViewHolder.titleView.context.resources.getColor(R.color.submenu_item_bg))
                submenuViewHolder.titleView.setTag(0)
            }
        }

        if(selectedSlug == submenuViewHolder.titleView.context?.resources?.getString(R.string.home_collection_slug)){
            // Entry i of enabledSections is matched to story i by position, and the chip shows
            // only when its isSelected is "1". Hidden chips still count in getItemCount; an empty
            // list shows every chip.
            if(enabledSections.isNotEmpty() && enabledSections.size > 0){
                val slug = enabledSections.get(i).slug
                logdExt("Sub menu slug === "+slug +" === "+submenuList.get(i).slug)
                val isSelected = enabledSections.get(i).isSelected
                if(isSelected?.equals("1") == true){
                    submenuViewHolder.layoutView.setVisibility(View.VISIBLE)
                }
                else{
                    submenuViewHolder.layoutView.setVisibility(View.GONE)
                }
            }
            else{
                submenuViewHolder.layoutView.setVisibility(View.VISIBLE)
            }
        }
        else{
            submenuViewHolder.layoutView.setVisibility(View.VISIBLE)
        }



        submenuViewHolder.titleView.setOnClickListener { view ->
            if (multiSelect) {
                // A tag of null or 0 means unmarked, so the tap marks the chip and reports its
                // slug and headline.
                if (submenuViewHolder.titleView?.getTag() == null || submenuViewHolder.titleView?.getTag() == 0) {
                    submenuViewHolder.titleView.setBackgroundColor(
                        submenuViewHolder.titleView.getContext().getResources().getColor(R.color.vikatan_red)
                    )
                    submenuViewHolder.titleView.setTag(1)
                    val slug = submenuList.get(i).slug
                    val collectionName = submenuList.get(i).headline
                    callback?.onItemSelected(slug, collectionName, i)
                }
                else if (submenuViewHolder.titleView?.getTag() == 1) {
                    submenuViewHolder.titleView.setBackgroundColor(
                        submenuViewHolder.titleView.getContext().getResources().getColor(R.color.submenu_item_bg)
                    )
                    submenuViewHolder.titleView.setTag(0)
                    // Unmarking reports the fixed value "videos" as both slug and collection name,
                    // along with the chip's position.
                    val slug = "videos"
                    callback?.onItemSelected(slug, slug, i)
                }
            }
            else{

                // Example: with chip 2 highlighted, tapping chip 5 sets previousPosition to 2 and
                // selectedPosition to 5. The rebind then moves the highlight from chip 2 to chip
                // 5.
                previousPosition = selectedPosition
                selectedPosition = i
                notifyDataSetChanged()
                notifyItemChanged(previousPosition)
                notifyItemChanged(selectedPosition)

                val fragObj = HomeFragment()
                val bundle = Bundle()
                bundle.putString("HomeFragment.ExtraSlug", submenuList.get(i).slug)
                bundle.putString("EXTRA_COLLECTION_NAME", submenuList.get(i).headline)
                fragObj.arguments = bundle
                var slug = submenuList.get(i).slug
                var collectionName = submenuList.get(i).headline

                // The order here is slug, position, headline, which differs from the order used by
                // onItemSelected.
                callback?.onSubMenuSelected(slug, i,collectionName)

            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SubMenuViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.submenu_item, viewGroup, false)

        return SubMenuViewHolder(view)
    }

    inner class SubMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.submenu_item_title_tv)
        val layoutView: ConstraintLayout = itemView.findViewById(R.id.submenu_layout)

    }

    /**
     * Of these callbacks, only onSubMenuSelected and onItemSelected are called by this adapter.
     */
    interface SubMenuListener : CollectionItemListener {
        fun onSubMenuSelected(slug: String, position: Int, collectionName: String)
        fun onPositionChanged(position: Int)
        override fun onItemSelected(slug: String, collectionName: String, position: Int)
        fun onSectionChanged(section: String, position: Int)

    }

    interface CollectionItemListener {
        fun onItemSelected(slug: String, collectionName: String, position: Int)
    }
}
