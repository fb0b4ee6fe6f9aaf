/*
 * Shows a list of bottom-story sections in a RecyclerView and picks a row kind from each model's
 * type string. getItemViewType maps the two known type strings to 1093 and 1095.
 * onCreateViewHolder turns those numbers into view holders from ListingViewType, and any other
 * type gets OTHER_STORY_VIEWHOLDER. onBindViewHolder then passes the model's fields, the two
 * callbacks and the context to whichever of three holder classes it receives.
 */
package app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.readmore.StoryForYouCollectionHolder
import app.readmore.TopPremiumStoryCollectionViewHolder
import app.story.holders.RecommendListViewHolder
import app.viewholder.ListingViewType

import analytics.HomeNavigator
import analytics.OnStoryClickListener

import com.garvefen.oxygen.models.story.BottomStoriesModel
import com.garvefen.oxygen.utils.widgets.logdExt

class BottomStoriesAdapter(
    private var bottomStories: ArrayList<BottomStoriesModel>,
    recommendStoryCallBack: OnStoryClickListener,
    storyClickListener: HomeNavigator?,
    mContext: Context,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    override fun getItemCount(): Int = bottomStories.size
    /**
     * The constructor arguments are kept in private fields so that every bind call can pass the
     * same callbacks and context to its holder.
     */
    private var callback: OnStoryClickListener = recommendStoryCallBack
    private var storyClickListener: HomeNavigator? = storyClickListener
    private var context: Context = mContext

    // 1093: "for you" collection, 1095: top premium collection
    override fun getItemViewType(position: Int): Int {
        // The type strings must match exactly and are case-sensitive; for example, a model with
        // type "Bottom_topprime_stories" gets 1095. Any other value, null included, falls through
        // to super, which returns 0 in RecyclerView.Adapter.
        if (bottomStories[position].type == "Bottom_foryou_stories")
            return 1093
        else if (bottomStories[position].type == "Bottom_topprime_stories")
            return 1095
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch here is by holder class, not by view type, so a holder that matches none of the
        // three branches is left unbound and nothing is thrown.
        when (holder) {
            is StoryForYouCollectionHolder -> {
                // The first argument is always null, and this adapter is passed as the
                // View.OnClickListener argument; the true flag and the type string go to the
                // holder unchanged.
                holder.bind(
                    null, bottomStories[position].storyList,
                    bottomStories[position].collectionAssociatedMetadata,
                    bottomStories[position].slug,
                    bottomStories[position].collectionName,
                    this,
                    storyClickListener,
                    true,
                    bottomStories[position].type,
                    callback,
                    bottomStories[position].summary,
                    bottomStories[position].totalstoryList,
                    context
                )
            }
            is RecommendListViewHolder -> {
                // This branch gets a different set of arguments: the story list and storyList_all,
                // the magazine and entity ids, the access flag and the shared story callback.
                holder.bindElement(
                    bottomStories[position].storyList,
                    bottomStories[position].mMagazineId,
                    bottomStories[position].mEntityId,
                    bottomStories[position].mIsCollectionAccessGranted,
                    bottomStories[position].storyList_all,
                    callback
                )
            }
            is TopPremiumStoryCollectionViewHolder -> {
                // The arguments are the same as in the for-you branch, except that
                // storyClickListener is forced non-null with !!, so this row kind needs a non-null
                // HomeNavigator or it throws a NullPointerException.
                holder.bind(
                    null, bottomStories[position].storyList,
                    bottomStories[position].collectionAssociatedMetadata,
                    bottomStories[position].slug,
                    bottomStories[position].collectionName,
                    this,
                    storyClickListener!!,
                    true,
                    bottomStories[position].type,
                    callback,
                    bottomStories[position].summary,
                    bottomStories[position].totalstoryList,
                    context
                )
            }
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        logdExt("ViewType :$viewType")
        when (viewType) {
            1093 -> {
                return ListingViewType.HOME_NEW_STORY_FOR_YOU_COLLECTION.createViewHolder(
                    viewGroup
                )
            }
            1095 -> {
                return ListingViewType.HOME_NEW_TOP_PREMIUM_STORY_COLLECTION.createViewHolder(
                    viewGroup
                )
            }
        }
        // Any view type other than 1093 and 1095 lands here, including the 0 that super returns
        // for an unknown type string.
        return ListingViewType.OTHER_STORY_VIEWHOLDER.createViewHolder(viewGroup)
    }

    override fun onClick(view: View?) {

    }
}
