/*
 * A FragmentStatePagerAdapter that shows one MagazineStoryListFragment per group in a
 * LinkedHashMap of story lists. Pages follow the map's insertion order. Each page receives its
 * group's stories wrapped in a StoryListModel, together with the issue id, entity id, access flag
 * and local-load flag. updateStoryGroups replaces the map, and POSITION_NONE makes the pager
 * rebuild every page.
 */
package app.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.ui.fragments.MagazineStoryListFragment
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.models.StoryListModel
import java.util.ArrayList
import java.util.LinkedHashMap

class StoryGroupPagerAdapter(
    isLoadingFromLocal: Boolean,
    storyGroups: LinkedHashMap<String, List<Story>>,
    fragmentManager: FragmentManager,
    magazineIssueId: Int,
    entityId: String?,
    collectionAccess: Boolean
) : FragmentStatePagerAdapter(fragmentManager) {
    private var storyGroups: LinkedHashMap<String, List<Story>>
    private val magazineIssueId: Int
    private val entityId: String?
    private val collectionAccess: Boolean
    private var isLoadingFromLocal = false

    init {
        this.isLoadingFromLocal = isLoadingFromLocal
        this.storyGroups = storyGroups
        this.magazineIssueId = magazineIssueId
        this.entityId = entityId
        this.collectionAccess = collectionAccess
    }

    override fun getCount(): Int {
        return storyGroups.size
    }

    /**
     * The keys are copied into a list on every call so that position can index into the map's
     * insertion order. For example, with groups "A" then "B", position 1 gives "B"'s stories. The
     * value for that key must be non-null because of the !! assertion.
     */
    override fun getItem(position: Int): Fragment {
        val fragment: Fragment = MagazineStoryListFragment()
        val keys = ArrayList(storyGroups.keys)
        val key = keys[position]
        val storyList = storyGroups[key]
        val bundle = Bundle()
        bundle.putParcelable("extra_magazine_stories", StoryListModel(storyList!!))
        bundle.putBoolean("is_stories_loading_from_local", isLoadingFromLocal)
        bundle.putInt("extra_magazine_id", magazineIssueId)
        bundle.putString("extra_entity_id", entityId)
        bundle.putBoolean("extra_collection_access", collectionAccess)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Returning POSITION_NONE for every page makes the pager drop all existing fragments after a
     * data change and call getItem again.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * The whole map is replaced rather than merged, and the page count becomes the new map's size.
     */
    fun updateStoryGroups(
        isLoadingFromLocal: Boolean,
        storyGroups: LinkedHashMap<String, List<Story>>
    ) {
        this.storyGroups = storyGroups
        this.isLoadingFromLocal = isLoadingFromLocal
        notifyDataSetChanged()
    }
}
