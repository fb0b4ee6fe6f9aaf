/*
 * Shows a story, looked up by the slug passed in the fragment arguments, as an expandable list
 * with one group per story card and a share footer. onCreateView binds the views and calls
 * loadStory. loadStory fetches through the view model off the main thread. On success it calls
 * renderStory, which uses buildItems to pair each card with a title and icon. On failure it shows
 * a retry button that runs loadStory again with the same slug. The adapter is only attached when
 * exactly thirteen groups are built.
 */
package app.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import analytics.AnalyticsTracker
import analytics.dpToPx
import app.adapters.RasipalanAdapter
import app.models.AstroItemList
import app.models.AstroModel
import app.models.RasipalanChildItem
import app.models.RasipalanParentModel
import app.state.UiDispatcher
import app.viewmodels.RasipalanViewModel
import com.garvefen.R
import com.garvefen.oxygen.models.story.Card
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.utils.widgets.SocialShareWidget
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RasipalanFragment : BaseFragment() {

    lateinit var expandableList: ExpandableListView
    private var viewModel: RasipalanViewModel? = null
    private var progressBar: AVLoadingIndicatorView? = null
    var retryContainer: LinearLayout? = null
        private set
    private var errorMessageView: TextView? = null
    var retryButton: AppCompatButton? = null
        private set
    val storySlugKey = "story_slug"


    /**
     * Card i takes the title and icon of entry i in the astro list, so there must be no more cards
     * than entries or get(index) throws.
     */
    private fun buildItems(cards: List<Card>): ArrayList<RasipalanParentModel>{
        val model = ArrayList<RasipalanParentModel>()
        val items = AstroItemList().items
        val aries = AstroModel(R.drawable.ic_aries, R.string.astro_aries_title)
        // Putting aries first shifts every AstroItemList entry down one place: card 0 maps to
        // aries, card 1 to the list's original first entry.
        items.add(0, aries)
        cards.forEachIndexed { index, card ->
            val title = resources.getString(items.get(index).title)
            val image = items.get(index).imageRes
            val item = RasipalanChildItem(card)
            model.add(RasipalanParentModel(title, image, item))
        }
        return model
    }

    private fun loadStory(slug: String) {
        // The view model is created on the first load and reused by every retry; the provider
        // scopes it to this fragment.
        if (viewModel == null) {
            viewModel = ViewModelProvider(this).get(RasipalanViewModel::class.java)
        }
        // The fetch runs on the io scheduler and results come back on the main thread, so the
        // views can be touched in both consumers. The subscription is kept in disposables.
        disposables.add(viewModel?.loadStoryBySlug(slug)!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { slugStory: SlugStory ->
                    progressBar?.hide()
                    val story = slugStory.story
                    renderStory(story)
                    // Hiding the retry views matters when this success follows a failed attempt.
                    retryContainer?.visibility = View.GONE
                    retryButton?.visibility = View.GONE
                }, Consumer { throwable: Throwable ->
                    dismissLoading()
                    Log.d(RasipalanFragment::class.java.name, "error ${throwable.message}")
                    progressBar?.hide()
                    // On error the list is left as is and only the retry views are shown.
                    retryContainer?.visibility = View.VISIBLE
                    retryButton?.visibility = View.VISIBLE
                })
        )
    }

    private fun dismissLoading() {
        progressBar?.hide()
    }

    private fun renderStory(story: Story) {
        expandableList.visibility = View.VISIBLE
        val cards = story.cards
        val rasipalanItems = buildItems(cards)
        // With any other count nothing is bound. For example, 12 cards give 12 groups and leave
        // the list visible but without an adapter.
        if (rasipalanItems.size == 13) {
            val rasipalanAdapter = RasipalanAdapter()
            expandableList.setAdapter(rasipalanAdapter)
            rasipalanAdapter.setData(story.headline, rasipalanItems)
            // Keep only one group expanded at a time
            var lastExpandedPosition = -1
            expandableList.setOnGroupExpandListener { groupPosition ->
                if (groupPosition != lastExpandedPosition) {
                    expandableList.collapseGroup(lastExpandedPosition)
                }
                lastExpandedPosition = groupPosition
            }
            val socialShareWidget = SocialShareWidget(requireContext())
            socialShareWidget.bind(story, story.template, null, false, false)
            // The bottom padding of 140dp is much larger than the 20dp on the other sides.
            socialShareWidget.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(140))
            expandableList.addFooterView(socialShareWidget)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registers for options-menu callbacks before the base onCreate runs.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is only cleared, and the up arrow hidden, when the "sub_collection" argument is
        // true. Otherwise this override adds nothing to the menu.
        val isSubCollection = arguments?.getBoolean("sub_collection") == true
        if (isSubCollection) {
            super.onCreateOptionsMenu(menu, inflater)
            menu.clear()
            activity?.invalidateOptionsMenu()
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_rasipalan, viewGroup, false)
        expandableList = view.findViewById(R.id.fragment_rasipalan_expandable_list_view)
        retryContainer = view.findViewById(R.id.retry_container)
        errorMessageView = view.findViewById(R.id.error_message)
        retryButton = view.findViewById(R.id.retry_button)
        progressBar = view.findViewById(R.id.fragment_rasipalan_pb_progress)
        // If there is no slug, nothing loads and the retry button does nothing.
        val slug = arguments?.getString(storySlugKey)
        slug?.let { loadStory(it) }
        retryButton?.setOnClickListener {
            // The spinner is shown again before the repeat request, because both result paths hide
            // it.
            progressBar?.show()
            slug?.let { loadStory(it) }
        }
        val bundle = Bundle()
        // A Firebase event with an empty bundle is logged each time the view is created.
        AnalyticsTracker().logFirebaseEvent("rasipalanpage", bundle);
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The handling is deferred through UiDispatcher, and false is returned at once whatever
        // the item is. The home item needs the host to be a MainActivity.
        UiDispatcher.schedule({
            if (item.itemId == R.id.action_home_new) {
                (activity as MainActivity).setupDrawer()
            } else {
                super.onOptionsItemSelected(item)
            }
        })
        return false
    }

    override fun getTitle2(): String? {
        // Returns null when the fragment has no arguments or no such key.
        return arguments?.getString("EXTRA_COLLECTION_NAME")
    }
}
