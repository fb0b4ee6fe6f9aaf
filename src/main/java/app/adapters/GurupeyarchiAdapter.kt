/*
 * Lists entries as icon-and-title rows and opens the tapped one in a story pager. The rows are
 * bound from AstroModel items. The pager's stories come from the separate BulkTableModel list
 * given to the constructor, and the tapped position is used as the index into that second list.
 */
package app.adapters

import analytics.HomeNavigator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.models.AstroModel
import app.stories.StoryStack
import app.state.UiDispatcher
import app.ui.fragments.StoryPagerFragment
import app.viewholder.IconWithRightTitleViewHolder
import app.viewholder.ListingViewType
import com.garvefen.oxygen.models.BulkTableModel
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt

class GurupeyarchiAdapter(fragmentCallbacks: HomeNavigator, mDataModels: ArrayList<BulkTableModel>) :
    BaseListAdapter<AstroModel, RecyclerView.ViewHolder>(), View.OnClickListener {

    private val callbacks: HomeNavigator = fragmentCallbacks
    private val dataModels: ArrayList<BulkTableModel> = mDataModels

    /**
     * Each row's holder receives this adapter as its click listener. The handler reads the row
     * position from the view's tag inside the scheduled block.
     */
    override fun onClick(view: View?) {
        UiDispatcher.getInstance().schedule({
            if (view == null) return@schedule
            val position: Int = view.tag as Int
            logdExt("Clicked...Position" + position)
            val storyList = ArrayList<Story>()
            // Every model's story is cast to Story and added in list order, so pager index i is
            // the story of dataModels[i].
            for (model in dataModels.iterator()) {
                val story = model.story
                storyList.add(story as Story)
            }
            val fragment = StoryPagerFragment()
            val bundle: Bundle = Bundle()
            StoryStack.getStack().push(storyList);
            bundle.putInt("args_story_position", position)
            // Marks this screen as the pager's origin alongside the start position.
            bundle.putString("args_page_from", "FROM_GURUPEYARCHI")
            fragment.arguments = bundle
            callbacks.replaceFragment(fragment, fragment.screenName, "slide_left");
        })
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListingViewType.ICON_WITH_RIGHT_TITLE_ITEM.createViewHolder(container)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: AstroModel, position: Int) {
        if (holder is IconWithRightTitleViewHolder) {
            holder.bind(data, this)

        }
    }

}
