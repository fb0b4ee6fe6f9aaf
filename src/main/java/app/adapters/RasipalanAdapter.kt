/*
 * Feeds an expandable list in which group 0 is a header and every later group is a collapsible
 * card with exactly one child. setData stores the story title and the card list, then refreshes.
 * Until it runs the list is empty, so the header, which reads the lateinit title, is never drawn.
 * Group and child views are built from new holders on each call, with convertView never reused.
 * Each group's child is always that group's own rasipalanChildModelItem.
 */
package app.adapters

import analytics.AppUtils
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.models.RasipalanChildItem
import app.models.RasipalanParentModel
import app.viewholder.RasipalanChildVHolder
import app.viewholder.RasipalanHeaderVHolder
import app.viewholder.RasipalanParentVHolder
import app.viewholder.RasipalanViewType
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class RasipalanAdapter : BaseExpandableListAdapter() {

    private lateinit var mStoryTitle: String
    /**
     * setData replaces this reference with the caller's list rather than copying its contents.
     */
    private var rasipalanCardsList: ArrayList<RasipalanParentModel> = ArrayList()


    fun setData(storyTitle: String, list: ArrayList<RasipalanParentModel>) {
        this.mStoryTitle = storyTitle
        rasipalanCardsList = list
        notifyDataSetChanged()
    }


    /**
     * childPosition is ignored, because each group has exactly one child, in line with
     * getChildrenCount returning 1.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return rasipalanCardsList[groupPosition].rasipalanChildModelItem
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun getChildTypeCount(): Int {
        return 1
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {


        // getChildType always returns 0, so the first branch is the one taken.
        val itemType: Int = getChildType(groupPosition, childPosition)
        val model = rasipalanCardsList[groupPosition].rasipalanChildModelItem
        when (itemType) {

            0 -> {
                // A new child holder is created and bound on every call, and only its itemView is
                // returned.
                val rasipalanChildViewHolder =
                    RasipalanViewType.RASIPALAN_CHILD.createViewHolder<RasipalanChildItem>(parent) as RasipalanChildVHolder
                rasipalanChildViewHolder.bind(model)
                return rasipalanChildViewHolder.itemView

            }

            else -> {
                throw  NullPointerException()
            }
        }
    }

    override fun getChildrenCount(groupPosition: Int): Int {

        return 1
    }

    override fun getGroup(groupPosition: Int): Any {
        return rasipalanCardsList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return rasipalanCardsList.size
    }

    /**
     * Group and child ids are plain positions, which is why hasStableIds reports false.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupType(groupPosition: Int): Int {
        // 0 -> Header , 1 -> Parent
        if (groupPosition == 0) return 0 else return 1


    }

    /**
     * The two group types are the header (0) and the card (1) that getGroupType returns.
     */
    override fun getGroupTypeCount(): Int {
        return 2
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {


        val itemType: Int = getGroupType(groupPosition)

        when (itemType) {

            1 -> {

                // Card groups take their title and icon from the model, and the expanded state
                // decides the colours.
                val holderParent =
                    RasipalanViewType.RASIPALAN_TITLE_PARENT.createViewHolder<RasipalanParentModel>(parent) as RasipalanParentVHolder
                val model = rasipalanCardsList[groupPosition]
                holderParent.title.text = model.groupTitle
                val icon = holderParent.icon as AppCompatImageView
                icon.setImageResource(model.astroGroupIcon)
                // Expanded gives a close indicator and a white icon on a red tint. Collapsed gives
                // a plus indicator and a red icon on a white tint.
                if (isExpanded) {
                    holderParent.indicator.setImageResource(R.drawable.ic_close)
                    icon.setColorFilter(
                        ContextCompat.getColor(
                            parent!!.context,
                            R.color.white
                        ), PorterDuff.Mode.SRC_IN
                    )
                    ViewCompat.setBackgroundTintList(
                        icon,
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                parent.context,
                                R.color.vikatan_red_color
                            )
                        )
                    );
                } else {
                    holderParent.indicator.setImageResource(R.drawable.ic_plus)
                    icon.setColorFilter(
                        ContextCompat.getColor(
                            parent!!.context,
                            R.color.vikatan_red_color
                        ), PorterDuff.Mode.SRC_IN
                    )

                    ViewCompat.setBackgroundTintList(
                        icon,
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                parent.context,
                                R.color.white
                            )
                        )
                    );

                }

                // The holder is stored in the view's tag so code that holds the view can reach its
                // fields.
                holderParent.itemView.tag = holderParent
                return holderParent.itemView
            }

            else -> {

                val rasipalanHeaderHolder =
                    RasipalanViewType.RASIPALAN_HEADER.createViewHolder<RasipalanChildItem>(parent) as RasipalanHeaderVHolder
                rasipalanHeaderHolder.itemView.tag = rasipalanHeaderHolder
                // An empty title leaves the headline as the layout defines it.
                if (!TextUtils.isEmpty(mStoryTitle))
                    rasipalanHeaderHolder.headline.text = mStoryTitle
                // The header summary comes from the first story element of group 0's child story,
                // so that story needs at least one element.
                val model = rasipalanCardsList[groupPosition].rasipalanChildModelItem.story
                val summaryElement: StoryElement = model.storyElements.get(0) as StoryElement

                // An empty summary text leaves the summary view untouched.
                if (!TextUtils.isEmpty(summaryElement.text())) {
                    rasipalanHeaderHolder.summary.text = AppUtils.fromHtml(summaryElement.text())

                }
                return rasipalanHeaderHolder.itemView

            }
        }


    }


    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Every child is reported as not selectable, whatever its position.
        return false
    }
}
