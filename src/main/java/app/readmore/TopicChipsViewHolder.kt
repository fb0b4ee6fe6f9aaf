/*
 * Builds a chip for each story inside a `ChipGroup`. Each chip starts in the state stored in the
 * shared `GarveFen` menu-item list at the same index, and a click flips both the chip's look and
 * that stored flag. After every toggle the sub-menu listener is told which position changed. The
 * info icon opens a popup placed with the screen position worked out by `computeAnchorRect`.
 */
package app.readmore

import android.content.Context
import android.graphics.Rect
import android.util.Size
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.garvefen.R
import com.garvefen.R.id as ViewIds
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import analytics.AppUtils
import app.adapters.SubMenuAdapter
import app.viewext.layoutInflater

/**
 * Shows one chip per story and mirrors each chip's selection into GarveFen.menuItems at the same
 * index, as "1" for selected and "0" for not.
 */
class TopicChipsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var rootView = view
    /**
     * Nullable; when the layout has no chip group, `populateChips` builds the chips but neither
     * clears nor adds any.
     */
    private var chipGroup: ChipGroup? = view.findViewById(ViewIds.chipsPrograms)
    private var infoIcon: ImageView? = rootView.findViewById(ViewIds.preference_topics_info)

    private var topics: MutableList<String>

    /**
     * Uses `infoIcon` rather than the clicked view as the popup anchor.
     */
    private fun onInfoIconClick(view: View) {
        showInfoPopup(infoIcon?.context!!, infoIcon!!)
    }

    private fun onChipClick(
        mChip: Chip,
        position: Int,
        onvideoCollectionFilter: SubMenuAdapter.SubMenuListener,
        view: View
    ) {

        // The clicked view is the chip itself, so its current `isSelected` decides which way the
        // toggle goes. Icon, stroke colour, shared flag and chip state are all changed together,
        // so they stay in step.
        if (!view.isSelected) {
            mChip.chipIcon = ContextCompat.getDrawable(view.context, R.drawable.ic_done)
            mChip.setChipStrokeColorResource(R.color.green_color1)
            GarveFen.getMenuItems()?.get(position)?.setSelected("1")
            mChip.isSelected = true
        } else {
            mChip.chipIcon = ContextCompat.getDrawable(view.context, R.drawable.ic_add)
            mChip.setChipStrokeColorResource(R.color.chip_unselect)
            GarveFen.getMenuItems()?.get(position)?.setSelected("0")
            mChip.isSelected = false
        }

        // The listener is notified on both select and deselect.
        onvideoCollectionFilter.onPositionChanged(position)
    }

    fun bind(
        list: List<Story>?,
        listener: View.OnClickListener,
        onvideoCollectionFilter: SubMenuAdapter.SubMenuListener
    ) {
        // `list` must not be null.
        populateChips(list!!, listener, onvideoCollectionFilter)
        infoIcon?.setOnClickListener { view -> onInfoIconClick(view) }
    }

    /**
     * Returns null if the anchor is null or its location lookup throws. For example, an anchor at
     * screen y 500 that is 60 wide and 40 tall gives left 130, top 380, right 190, bottom 420.
     */
    fun computeAnchorRect(anchor: View?): Rect? {
        val loc = IntArray(2)
        if (anchor == null) {
            return null
        }
        try {
            anchor.getLocationOnScreen(loc)
        } catch (e: NullPointerException) {
            return null
        }

        val r = Rect()

        // Fixed horizontal offset; only the vertical position follows the anchor
        r.left = 130
        r.top = loc[1] - 120
        r.right = 130 + anchor.width
        r.bottom = r.top + anchor.height


        return r
    }

    fun populateChips(
        subsections: List<Story>,
        listener: View.OnClickListener,
        onvideoCollectionFilter: SubMenuAdapter.SubMenuListener
    ) {
        if (chipGroup != null) {
            chipGroup!!.removeAllViews()
        }

        // An empty list makes the range 0..-1, so no chips are added.
        for (i in 0..(subsections.size - 1)) {
            val subsection = subsections[i]
            var topic = subsection.slug
            var topicTitle = GarveFen.getMenuItems()?.get(i)?.slug
            logdExt("====== Sub section index ==== $i === $topic === $topicTitle===== ${GarveFen.getMenuItems()?.get(i)?.isSelected()}")

            // Inflating with a null parent means the layout's root `layout_*` attributes are not
            // applied; the chip group supplies its own params when the chip is added.
            val mChip = LayoutInflater.from(this.rootView.context)
                .inflate(
                    R.layout.preference_sections_item,
                    null, false
                ) as Chip
            mChip.text = subsection.headline
            // The tag records the chip's index within the list.
            mChip.tag = i

            // Converts 10dp to pixels for the horizontal padding; at a density of 3.0 this is
            // 30px.
            val pixel =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10F,
                    this.rootView.context.resources.displayMetrics
                ).toInt()
            mChip.setPadding(pixel, 0, pixel, 0)

            // The stored state is applied only when the slug at the same index matches. A chip
            // with no match keeps the inflated layout's default look, and any flag other than "0"
            // starts the chip selected.
            if (subsection.slug == GarveFen.getMenuItems()?.get(i)?.slug) {
                if (GarveFen.getMenuItems()?.get(i)?.isSelected() == "0") {
                    mChip.isSelected = false
                    mChip.chipIcon =
                        ContextCompat.getDrawable(rootView.context, R.drawable.ic_add)
                    mChip.setChipStrokeColorResource(R.color.chip_unselect)
                } else {
                    mChip.isSelected = true
                    mChip.chipIcon =
                        ContextCompat.getDrawable(rootView.context, R.drawable.ic_done)
                    mChip.setChipStrokeColorResource(R.color.green_color1)
                }
            }

            // Each closure captures its own `i`, so a click toggles only that chip's index.
            mChip.setOnClickListener { v: View ->
                onChipClick(mChip, i, onvideoCollectionFilter, v)
            }
            if (chipGroup != null) {
                chipGroup!!.addView(mChip)
            }
        }
    }

    /**
     * Inflates the info layout and shows it in a popup at the position from `computeAnchorRect`: x
     * is fixed at 130 and y is 120px above the anchor's top.
     */
    fun showInfoPopup(context: Context, view: View) {
        // Inflate the popup view
        val inflater = context.layoutInflater()
        val popupView = inflater.inflate(R.layout.info_popup_view, null)

        val location = IntArray(2)
        popupView.getLocationOnScreen(location)

        // Create the popup window
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT, // width
            ViewGroup.LayoutParams.WRAP_CONTENT, // height
            true // focusable
        )

        val popWindow2 = PopupWindow(view.context)
        popWindow2.setOutsideTouchable(true)

        popWindow2.contentView = LayoutInflater
            .from(view.context).inflate(R.layout.info_popup_view, null)

        val w = AppUtils.screenWidth(this.itemView.context)
        popWindow2.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popWindow2.height = ViewGroup.LayoutParams.WRAP_CONTENT

        val anchorRect = computeAnchorRect(view)
        val requiredSize = Size(
            popWindow2.contentView.measuredWidth,
            popWindow2.contentView.measuredHeight
        )

        // The background drawable is set before the popup is shown.
        popWindow2.setBackgroundDrawable(
            ContextCompat.getDrawable(
                view.context,
                R.drawable.ic_info_bg
            )
        )
        // A gravity of 0 means the x and y values are used as given; the `!!` requires
        // `computeAnchorRect` to return a rect.
        popWindow2.showAtLocation(view, 0, anchorRect!!.left, anchorRect.top)

    }

    init {
        // `topics` starts as an empty list.
        topics = ArrayList<String>()
    }
}
