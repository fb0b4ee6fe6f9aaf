/*
 * Lists a magazine's stories in a ListView through a StoryAdapter built from the stories, flags
 * and ids read from the arguments in onCreate. The adapter is made once and attached to each view
 * the fragment creates.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.adapters.StoryAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.models.StoryListModel

class MagazineStoryListFragment : BaseFragment() {

    private var storyListView: ListView? = null
    private var adapter: StoryAdapter? = null
    private var stories: ArrayList<Story> = ArrayList()
    private var magazineId: Int = 0
    private lateinit var mEntityID: String
    private var collectionAccess = false

    private var isLoadingFromLocal = false

    /**
     * Reads the magazine stories and their settings from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each cast needs its key present: missing stories, a missing entity id or null arguments
        // throw while the fragment is created.
        stories = arguments?.getParcelable<StoryListModel>("extra_magazine_stories")?.storyList as ArrayList<Story>
        isLoadingFromLocal = arguments?.getBoolean("is_stories_loading_from_local") as Boolean
        magazineId = arguments?.getInt("extra_magazine_id", 0) as Int
        mEntityID = arguments?.getString("extra_entity_id") as String
        collectionAccess = arguments?.getBoolean("extra_collection_access", false) as Boolean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View? = inflater.inflate(R.layout.magazine_story_list_fragment_layout, container, false)
        storyListView = rootView?.findViewById(R.id.magazine_story_list_view)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // An empty list creates no adapter, so the list view stays empty.
        if (stories.size > 0) {
            if (adapter == null) {
                // Built only once; later views reuse it with the stories list read in onCreate.
                adapter = StoryAdapter(isLoadingFromLocal, stories, callback, magazineId, mEntityID, collectionAccess)
            }
            // A view recreated from the back stack gets the adapter that the fragment kept.
            storyListView?.adapter = adapter
            adapter?.notifyDataSetChanged()
        }
    }
}
