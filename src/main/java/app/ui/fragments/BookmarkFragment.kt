/*
 * Loads saved bookmarks from the local database on a background thread, turns each into a Story,
 * and shows them in a list or shows an empty-state message. The fragment inflates one of two
 * layouts depending on whether arguments were supplied. Every UI helper writes to both bindings
 * through null-safe calls, so only the inflated layout changes. Loading runs on every resume and
 * whenever a list item reports a bookmark change, and one adapter is reused for each view. The
 * action bar is hidden when the view is created unless the library flag is true, and shown again
 * on destroy in those same cases.
 */
package app.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import analytics.AppUtils
import analytics.TrackingSource
import analytics.trackEvent
import app.adapters.GeneralStoryListAdapter
import app.ui.binding.BookmarkFragmentTagLayoutBinding
import app.ui.binding.TagListBinding
import app.ui.viewholder.RightImageChildViewHolder
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BookmarkFragment : BaseFragment(), RightImageChildViewHolder.BookmarkListener {
    private var adapter: GeneralStoryListAdapter? = null
    var binding: TagListBinding? = null
        private set
    var libraryBinding: BookmarkFragmentTagLayoutBinding? = null
        private set
    /**
     * Set only in onViewCreated from the arguments; it stays false when there are no arguments,
     * which makes onDestroy show the action bar again.
     */
    private var fromLibrary = false

    companion object {
        fun create(): BookmarkFragment {
            return BookmarkFragment()
        }

        /**
         * Any call attaches arguments, so even false selects the library layout in onCreateView;
         * the flag itself only decides how the toolbar and action bar are handled.
         */
        fun createWithLibraryFlag(fromLibrary: Boolean): BookmarkFragment {
            val bundle = Bundle()
            bundle.apply {
                putBoolean("EXTRA_WAY_LIBRARY", fromLibrary)
            }
            return BookmarkFragment().apply {
                arguments = bundle
            }
        }
    }

    private fun loadBookmarks() {
        showLoaders()
        // fetchStories fills this list in place on the io thread, and the subscriber reads it
        // after observeOn switches to the main thread; the callable's return value is not used.
        val stories = arrayListOf<Story>()
        disposables.add(
            Observable.fromCallable { fetchStories(stories) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoaders()
                    if (stories.size > 0) {
                        binding?.emptyText?.visibility = View.GONE
                        libraryBinding?.emptyText?.visibility = View.GONE
                        // The adapter is created once per view and reused on every reload; only one of the
                        // two bindings is non-null, so it lands on whichever layout was inflated.
                        if (adapter == null) {
                            adapter = GeneralStoryListAdapter(
                                false,
                                callback, this
                            )
                            binding?.recyclerView?.adapter = adapter
                            libraryBinding?.recyclerView?.adapter = adapter
                        }
                    } else {
                        showEmptyState()
                    }
                    // Runs on an empty result too, so removing the last bookmark clears the shown
                    // items; if the first load is empty, the adapter is still null and nothing is
                    // set.
                    adapter?.setItems(stories)
                }, {
                    // On failure the adapter keeps whatever items it last had, and the empty text
                    // is shown over them.
                    hideLoaders()
                    logeExt("Error fetching bookmarks :${it.localizedMessage}")
                    showEmptyState()
                })
        )
    }

    /**
     * Runs on the io thread, so the DAO query stays off the main thread; if the fragment is
     * detached, the database is null and the list comes back empty.
     */
    private fun fetchStories(stories: ArrayList<Story>): List<Story> {
        val database = activity?.applicationContext?.let {
            AppDatabase.getDatabase(it)
        }

        val bookmarks = database?.bookmarkDao()?.getAllBookmarks()
        bookmarks?.forEach {

            val story = Story(
                it.storyId,
                it.storySlug,
                it.storyHeroImage,
                it.storyTitle,
                it.bookMarkedTime.time,
                it.storyAuthorName,
                it.collection_id,
                it.collection_name
            )
            // Premium bookmarks get subscription access; others keep the Story's default access.
            if (it.isPremiumStory.toBoolean()) {
                story.access = "subscription"
            }
            stories.add(story)
        }
        return stories
    }

    private fun showEmptyState() {
        binding?.progressBar?.smoothToHide()
        binding?.emptyText?.text = resources.getString(R.string.no_stories_bookmarked)
        // Only the tag-list layout has a retry layout to hide.
        binding?.retryLayout?.rootLayout?.visibility = View.GONE
        binding?.emptyText?.visibility = View.VISIBLE

        libraryBinding?.progressBar?.smoothToHide()
        libraryBinding?.emptyText?.text = resources.getString(R.string.no_stories_bookmarked)
        libraryBinding?.emptyText?.visibility = View.VISIBLE
    }

    /**
     * Reloads the whole list from the database, so a toggled bookmark appears or disappears
     * without patching the adapter.
     */
    override fun onBookmarkChanged() {
        loadBookmarks()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Any arguments mean the fragment was opened from the library screen
        if (arguments != null) {
            libraryBinding = BookmarkFragmentTagLayoutBinding.inflate(inflater, container, false)
            return libraryBinding?.root
        }
        binding = TagListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The null check in loadBookmarks attaches an adapter only when creating one, so clearing
        // it here makes the next view's RecyclerView get a fresh adapter.
        adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!fromLibrary) {
            (activity as? AppCompatActivity)?.supportActionBar?.show()
        }
    }

    fun hideLoaders() {
        binding?.progressBar?.smoothToHide()
        binding?.endlessProgressBar?.hideProgressBar()

        libraryBinding?.progressBar?.smoothToHide()
        libraryBinding?.endlessProgressBar?.hideProgressBar()
    }

    fun setToolbarTitle(title: String) {
        val toolbar = if (libraryBinding != null) {
            libraryBinding?.toolbar
        } else {
            binding?.toolbar
        }
        toolbar?.toolbarLayout?.visibility = View.VISIBLE
        // activity!! requires the fragment to be attached when the title is set.
        toolbar?.toolbarLayout?.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        toolbar?.backButton?.visibility = View.VISIBLE
        toolbar?.backButton?.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_left_arrow))
        toolbar?.shareButton?.visibility = View.GONE
        toolbar?.titleText?.isEnabled = false
        toolbar?.titleText?.text = title
        toolbar?.backButton?.setOnClickListener {
            popBackStack()
        }
    }

    fun showLoaders() {
        binding?.progressBar?.smoothToShow()
        binding?.endlessProgressBar?.showProgressBar()

        libraryBinding?.progressBar?.smoothToShow()
        libraryBinding?.endlessProgressBar?.showProgressBar()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up bookmarks added or removed on other screens.
        loadBookmarks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            // A missing key reads as false, which takes the same path as an explicit false.
            fromLibrary = arguments?.getBoolean("EXTRA_WAY_LIBRARY", false) as Boolean
            if (fromLibrary) {
                libraryBinding?.toolbar?.toolbarLayout?.visibility = View.GONE
            } else {
                (activity as? AppCompatActivity)?.supportActionBar?.hide()
            }
        } else {
            setToolbarTitle(resources.getString(R.string.title_my_bookmark))
            (activity as? AppCompatActivity)?.supportActionBar?.hide()
        }
        trackEvent(activity, TrackingSource.SCREEN,
                "[bookmark_screen] ",
                null, "bookmark_screen")

        AppUtils.trackScreenView(context as Activity,
                "bookmark_screen",  "")
    }

}
