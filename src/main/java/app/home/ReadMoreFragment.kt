/*
 * Shows a vertical list of stories passed in through fragment arguments, titled with the
 * collection name. onCreateView reads the slug, collection name and serialized story list from the
 * arguments, then builds the story adapter and attaches it with a linear layout manager. Every
 * time the options menu is created it is cleared and the action bar's up button is hidden. The
 * toolbar title is set only while the fragment is attached and a collection name was supplied,
 * since getTitle2 returns that name and may be null.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.adapters.ReadMoreStoryAdapter
import app.ui.fragments.BaseFragment
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

class ReadMoreFragment: BaseFragment() {
    private var slug : String? = null
    private var collectionName : String? = null
    private var storyList : List<Story>? = null
    private var metadata: AssociatedMetadata? = null
    private lateinit var recyclerView: RecyclerView
    private var adapter: ReadMoreStoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes the items already placed in the menu, so this screen shows no options.
        menu.clear()
        (activity as AppCompatActivity).getSupportActionBar()?.setDisplayHomeAsUpEnabled(false)

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.read_more_fragment, container, false)
        slug = arguments?.getString("HomeFragment.ExtraSlug")
        collectionName = arguments?.getString("EXTRA_COLLECTION_NAME")
        storyList = arguments?.getSerializable("EXTRA_STORY_LIST") as ArrayList<Story>
        recyclerView = v.findViewById(R.id.collection_fragment_read_more_recycler_view)
        adapter = ReadMoreStoryAdapter(metadata, storyList, slug)
        val llm = LinearLayoutManager(v.context, LinearLayoutManager.VERTICAL, false)
        // Tells the RecyclerView that changes in adapter content will not change its own size, so
        // it can skip relayout.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = llm
        recyclerView.adapter = adapter
        return v
    }
    override fun getTitle2(): String? = collectionName

    override fun updateToolbarTitle() {
        if (isAdded() && getTitle2() != null) {
            callback?.getToolbar()?.setTitle(getTitle2())
        }
    }
}
