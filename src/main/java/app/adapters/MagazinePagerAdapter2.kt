/*
 * A FragmentStatePagerAdapter that creates one MagazinePreviewFragment per magazine story and
 * passes the story along with the issue's name, date, id, entity id, access flag and local-load
 * flag through a Bundle. updateStories swaps in a new list and flag. Because getItemPosition
 * always returns POSITION_NONE, the pager discards every existing page and rebuilds them, so the
 * new arguments reach all fragments.
 */
package app.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.ui.fragments.MagazinePreviewFragment
import com.garvefen.oxygen.models.story.Story

class MagazinePagerAdapter2(
    isLoadingFromLocal: Boolean, magazineStoryList: List<Story>,
    fragmentManager: FragmentManager,
    magazineName: String,
    issueDate: Long,
    private val magazineIssueId: Int,
    private val entityId: String?,
    private val collectionAccess: Boolean
) : FragmentStatePagerAdapter(fragmentManager) {
    private var stories: List<Story>
    private var magazineName: String
    private var issueDate: Long
    private var isLoadingFromLocal = false

    init {
        this.isLoadingFromLocal = isLoadingFromLocal
        stories = magazineStoryList
        this.magazineName = magazineName
        this.issueDate = issueDate
    }

    override fun getCount(): Int {
        return stories.size
    }

    /**
     * A new fragment is created on each call. The Bundle keys must match the ones
     * MagazinePreviewFragment reads.
     */
    override fun getItem(position: Int): Fragment {
        val fragment: Fragment = MagazinePreviewFragment()
        val bundle = Bundle()
        bundle.putBoolean("is_stories_loading_from_local", isLoadingFromLocal)
        bundle.putParcelable("extra_magazine_story", stories[position])
        bundle.putString("extra_magazine_name", magazineName)
        bundle.putLong("extra_magazine_issue_date", issueDate)
        bundle.putInt("extra_magazine_id", magazineIssueId)
        bundle.putString("extra_entity_id", entityId)
        bundle.putBoolean("extra_collection_access", collectionAccess)
        fragment.arguments = bundle
        return fragment
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * The new flag applies to every page, since all of them are rebuilt after
     * notifyDataSetChanged.
     */
    fun updateStories(isLoadingFromLocal: Boolean, storyList: ArrayList<Story>) {
        stories = storyList
        this.isLoadingFromLocal = isLoadingFromLocal
        notifyDataSetChanged()
    }
}
