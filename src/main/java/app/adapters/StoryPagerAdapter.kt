/*
 * Backs a ViewPager2 with one StoryDetailFragment per story, giving each fragment its story plus
 * the magazine, entity, access, source, scroll and collection values passed to the constructor.
 * ViewPager2 calls createFragment for a page when it needs one, and that delegates to
 * createStoryFragment, which packs everything into the fragment's arguments Bundle.
 */
package app.adapters

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ui.fragments.StoryDetailFragment
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt

class StoryPagerAdapter(fm: FragmentManager,
                        private var stories: List<Story>,
                        private val magazineId: Int,
                        private val entityId: String?,
                        private val isCollectionAccess: Boolean,
                        private val pageFrom: String?,
                        private val context: Context?,
                        lifecycle: Lifecycle,
                        private var initialPosition: Int,
                        private var pageScrollY: Long,
                        private var collectionId: String?) :
        FragmentStateAdapter(fm, lifecycle) {
    private var fragmentManager: FragmentManager? = null

    /**
     * Every fragment gets the same magazineId, entityId, access flag, pageFrom, scroll value and
     * collectionId; only the story and pagerIndex vary with storyPosition, and pagerIndex is set
     * on the instance rather than in the Bundle.
     */
    fun createStoryFragment(storyPosition: Int): Fragment {
        logdExt("===== Story view created === $storyPosition")
        val fragment: StoryDetailFragment
        val bundle = Bundle()
        // Throws IndexOutOfBoundsException unless storyPosition is in 0 until stories.size.
        bundle.putParcelable("ARG_STORY_ITEM", stories[storyPosition])
        bundle.putInt("arg_magazine_id", magazineId)
        bundle.putString("arg_entity_id", entityId)
        bundle.putBoolean("arg_collection_access", isCollectionAccess)
        bundle.putString("arg_page_from", pageFrom)
        bundle.putLong("arg_page_scroll_y", pageScrollY)
        bundle.putString("mCollectionID", collectionId)
        fragment = StoryDetailFragment()
        fragment.arguments = bundle
        fragment.pagerIndex = storyPosition
        return fragment
    }

    override fun getItemCount(): Int {
        return stories.size
    }

    /**
     * IDs equal positions, so page 3 has ID 3, matching FragmentStateAdapter's default; saved
     * fragment state is therefore tied to a slot rather than to a particular story.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun createFragment(position: Int): Fragment {
        return createStoryFragment(position)
    }

    companion object {
        private var cachedFragments = ArrayList<StoryDetailFragment>()
    }

    init {
        fragmentManager = fm
    }
}
