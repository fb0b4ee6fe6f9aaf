/*
 * Shows a paged list of stories for either a tag search or a section, using the tag name when one
 * is given and the section otherwise. onCreate requests page 0 through StoriesViewModel, and the
 * scroll listener requests later pages. Each request runs on the io scheduler and delivers on the
 * main thread, appending stories to one shared list that is handed in full to the adapter. A
 * failed request shows a retry panel whose button re-requests the same page. When the request
 * stream ends, with or without an error, the scroll listener is told the load has finished.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import analytics.RecyclerScrollListener
import app.adapters.GeneralStoryListAdapter
import app.state.UiDispatcher
import app.viewmodels.StoriesViewModel
import com.garvefen.R
import com.garvefen.oxygen.models.StoriesAPIResponse
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

class TagListFragment : BaseFragment() {
    /**
     * Holds every story received so far, across all pages, and is never cleared, so each setItems
     * call receives the whole accumulated list rather than just the latest page.
     */
    private lateinit var storiesList: ArrayList<Story>
    var progressBar: AVLoadingIndicatorView? = null
        private set
    var recyclerView: RecyclerView? = null
        private set
    var emptyTextView: TextView? = null
        private set
    var endLessProgressBar: EndLessScrollProgressBar? = null
        private set
    private lateinit var storiesListViewModel: StoriesViewModel
    /**
     * Stays null until the first completed request that leaves storiesList non-empty, so the
     * RecyclerView has no adapter or scroll listener before the first stories arrive.
     */
    var adapter: GeneralStoryListAdapter? = null
    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null

    // Loads the next page of the current tag when the list reaches its end.
    private val scrollListener = object : RecyclerScrollListener() {
        override fun onScrolled(dx: Int, dy: Int) {
        }

        // The next page is requested with this fragment's own tag name, or its section when no
        // tag name is given.
        override fun onLoadMore(pageNo: Int) {
           endLessProgressBar?.showProgressBar()
            val ownTagName = arguments?.getString(TAG_NAME)
            if (!TextUtils.isEmpty(ownTagName)) loadSearchStories(
                storiesListViewModel,
                ownTagName as String, pageNo
            )
            else loadSectionStories(storiesListViewModel, arguments?.getString(SECTION_ID) as String, pageNo)

        }
    }

    private fun hideRetry() {
        retryContainer?.visibility = View.GONE
    }

    /**
     * Reached only when a request completes and storiesList is still empty, which can happen only
     * before any page has returned stories.
     */
    private fun showEmpty() {
        progressBar?.smoothToHide()
        retryContainer?.visibility = View.GONE
        emptyTextView?.visibility = View.VISIBLE
    }

    /**
     * Runs from doOnTerminate, so it fires after both onComplete and onError; if the fragment has
     * no activity at that point, onLoadFinished is not called.
     */
    private fun onSectionRequestEnd() {
        activity?.runOnUiThread { scrollListener.onLoadFinished() }
    }

    private fun onSearchRequestEnd() {
        activity?.runOnUiThread { scrollListener.onLoadFinished() }
    }

    /**
     * The click listener is replaced on every failure, so the retry button always repeats the most
     * recent failed page with the same view model and search term.
     */
    private fun showSearchRetry(
        viewModel: StoriesViewModel,
        searchTerm: String,
        pageCount: Int,
        message: CharSequence?
    ) {
        progressBar?.smoothToHide()
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message
        retryButton?.setOnClickListener { onSearchRetryClick(viewModel, searchTerm, pageCount, it) }
    }

    private fun onSearchRetryClick(
        viewModel: StoriesViewModel,
        searchTerm: String,
        pageCount: Int,
        it: View
    ) {
        // The scroll listener is reset before the request is repeated, and both happen inside the
        // block given to UiDispatcher.schedule.
        UiDispatcher.schedule({
            scrollListener.reset()
            loadSearchStories(
                viewModel,
                searchTerm,
                pageCount
            )
        })
    }

    private fun showSectionRetry(
        viewModel: StoriesViewModel,
        sectionId: String,
        pageCount: Int,
        message: CharSequence?
    ) {
        progressBar?.smoothToHide()
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message
        retryButton?.setOnClickListener { onSectionRetryClick(viewModel, sectionId, pageCount, it) }
    }

    /**
     * Section counterpart of onSearchRetryClick: resets the scroll listener, then repeats the
     * failed section page.
     */
    private fun onSectionRetryClick(
        viewModel: StoriesViewModel,
        sectionId: String,
        pageCount: Int,
        it: View
    ) {
        UiDispatcher.schedule({
            scrollListener.reset()
            loadSectionStories(
                viewModel,
                sectionId,
                pageCount
            )
        })
    }

    /**
     * Requests begin in onCreate, so a response may complete before this runs, while the view
     * fields are still null. The ?. calls then do nothing, and the adapter created meanwhile is
     * attached here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tag_list, container, false)
        retryContainer = view?.findViewById(R.id.retry_container)
        errorMessage = view?.findViewById(R.id.error_message)
        retryButton = view?.findViewById(R.id.retry_button)
        endLessProgressBar = view?.findViewById(R.id.tag_list_els_progress_bar)
        progressBar = view?.findViewById(R.id.tag_list_progress_bar)
        recyclerView = view?.findViewById(R.id.tag_list_recycler_view)
        emptyTextView = view?.findViewById(R.id.tag_list_empty_text_view)
        // The scroll listener is added only together with an adapter, so paging cannot start
        // before a first page has produced stories.
        if (adapter != null) {
            recyclerView?.adapter = adapter
            recyclerView?.addOnScrollListener(scrollListener)
        }
        return view
    }
override fun onDestroy() {
    super.onDestroy()
    // Requires onCreate to have run, since storiesListViewModel is lateinit and reading it earlier
    // throws.
    storiesListViewModel.getCache().dispose()
}
    /**
     * The fragment must be attached to an activity when this is called, because the application
     * context is read with a non-null assertion.
     */
    @SuppressLint("CheckResult")
    fun loadSectionStories(
        viewModel: StoriesViewModel,
        sectionId: String,
        pageCount: Int
    ) {
        if (NetworkUtils.isConnected(activity?.applicationContext!!)) {
            // Requests pages of 10 stories for the section. doOnTerminate then calls
            // onSectionRequestEnd once the stream completes or fails.
            viewModel.getRelatedStories(
                pageCount,
                10,
                sectionId,
                ""
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { onSectionRequestEnd() }
                .subscribeWith(object : DisposableSubscriber<StoriesAPIResponse>() {

                    // Appends the page's stories one by one to storiesList and hides any retry
                    // panel or empty text left from an earlier attempt.
                    override fun onNext(result: StoriesAPIResponse?) {
                        hideRetry()
                        emptyTextView?.visibility = View.GONE
                        for (i in 0 until (result?.stories?.size as Int)) storiesList.add(result?.stories?.get(i) as Story)
                    }

                    // Worked example: page 0 returns 10 stories and page 1 returns 10 more, so
                    // after the second completion storiesList holds 20 and setItems receives all
                    // 20. If page 1 returned none, the list would still hold 10 and showEmpty
                    // would not run.
                    override fun onComplete() {
                        progressBar?.smoothToHide()
                        endLessProgressBar?.hideProgressBar()
                        storiesList.let {
                            if (it.size > 0) {
                                // The adapter and scroll listener are attached only once. Later
                                // completions just push the updated list.
                                if (adapter == null) {
                                    adapter = GeneralStoryListAdapter(
                                        collectionEnabled = false,
                                        listener = callback,
                                        viewHolderCallback = null
                                    )
                                    recyclerView?.adapter = adapter
                                    recyclerView?.addOnScrollListener(scrollListener)
                                }
                                adapter?.setItems(it)
                            } else showEmpty()
                        }
                    }

                    // Only the endless-scroll bar is hidden directly; showSectionRetry hides the
                    // main progress bar and shows the error text.
                    override fun onError(e: Throwable?) {
                        endLessProgressBar?.hideProgressBar()
                        showSectionRetry(viewModel, sectionId, pageCount, activity?.getText(R.string.oops))
                        Log.e(tag, " tag list api call failed error is ${e?.message}")
                    }
                })
        } else showSectionRetry(viewModel, sectionId, pageCount, activity?.getText(R.string.no_internet))
    }


    /**
     * Same flow as loadSectionStories, but it fetches through searchStoriesList with the search
     * term and page number instead of a page size and section.
     */
    @SuppressLint("CheckResult")
    fun loadSearchStories(
        viewModel: StoriesViewModel,
        searchTerm: String,
        pageCount: Int
    ) {
        if (NetworkUtils.isConnected(activity?.applicationContext!!)) {
            viewModel.searchStoriesList(searchTerm, pageCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { onSearchRequestEnd() }
                .subscribeWith(object : DisposableSubscriber<StoriesAPIResponse>() {

                    override fun onNext(result: StoriesAPIResponse?) {
                        hideRetry()
                        emptyTextView?.visibility = View.GONE
                        for (i in 0 until (result?.stories?.size as Int)) storiesList.add(result?.stories?.get(i) as Story)
                    }

                    // Behaves like the section onComplete: it appends to the same storiesList and
                    // shares the same adapter.
                    override fun onComplete() {
                        progressBar?.smoothToHide()
                        endLessProgressBar?.hideProgressBar()
                        storiesList.let {
                            if (it.size > 0) {
                                if (adapter == null) {
                                    adapter = GeneralStoryListAdapter(
                                        collectionEnabled = false,
                                        listener = callback,
                                        viewHolderCallback = null
                                    )
                                    recyclerView?.adapter = adapter
                                    recyclerView?.addOnScrollListener(scrollListener)
                                }
                                adapter?.setItems(it)
                            } else showEmpty()

                        }
                    }

                    // Shows the search retry panel, so a retry repeats the failed search page
                    // rather than a section page.
                    override fun onError(e: Throwable?) {
                        endLessProgressBar?.hideProgressBar()
                        showSearchRetry(viewModel, searchTerm, pageCount, activity?.getText(R.string.oops))
                        Log.e(tag, " tag list api call failed error is ${e?.message}")
                    }
                })
        } else showSearchRetry(viewModel, searchTerm, pageCount, activity?.getText(R.string.no_internet))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These assignments write to the companion's fields, which are shared by every instance,
        // so they hold the values of the most recently created fragment.
        tagName = arguments?.getString(TAG_NAME)
        sectionId = arguments?.getString(SECTION_ID)
        storiesList = ArrayList()
        storiesListViewModel = ViewModelProviders.of(this).get(StoriesViewModel::class.java)
        // A non-empty tag name takes precedence over the section id. When both are empty, no
        // request is made and the list stays blank.
        if (!TextUtils.isEmpty(tagName)) loadSearchStories(
            storiesListViewModel,
            tagName as String,
            0
        )
        else if (!TextUtils.isEmpty(sectionId)) loadSectionStories(storiesListViewModel,
            sectionId = sectionId as String,
            pageCount = 0)
    }

    companion object {
        val TAG: String = TagListFragment::class.java.simpleName
        private var tagName: String? = null
        private var sectionId: String? = null
        private const val TAG_NAME = "TAG_NAME"
        private const val SECTION_ID = "SECTION_ID"
        /**
         * Stores both values in the arguments bundle, nulls included. onCreate and onLoadMore read
         * them back from there.
         */
        fun newInstance(tagName: String?, sectionId : String?): TagListFragment {
            return TagListFragment().apply {
                arguments = Bundle().apply { putString(TAG_NAME, tagName)
                putString(SECTION_ID,sectionId)}
            }
        }

        /**
         * Returns the tag name of whichever TagListFragment last ran onCreate, not necessarily the
         * one currently visible.
         */
        fun currentTagName() = tagName


    }



}
