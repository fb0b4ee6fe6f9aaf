/*
 * Shows a searchable list of stories. A term can come from the fragment arguments, from the
 * keyboard's search action or from a speech-recognition result, and each path clears the shared
 * stories list and asks search for page 0. search stores the term in the local database on a
 * background thread, fetches one page through SearchViewModel on the io scheduler, and appends the
 * returned stories to stories on the main thread. When a page completes, onSearchSuccess switches
 * between the list and the no-results text, then hands stories to the adapter. Scrolling calls
 * onLoadMore, which requests later pages for the same searchTerm.
 */
package app.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.RecyclerScrollListener
import analytics.TrackingSource
import analytics.trackEvent
import app.adapters.GeneralStoryListAdapter
import app.dialogs.SpacingItemDecoration
import app.progress.SearchTerm
import app.state.UiDispatcher
import app.viewmodels.SearchViewModel
import com.google.android.material.textfield.TextInputEditText
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.search.AdvancedSearchStorieResults
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SearchListFragment : BaseFragment(),
    View.OnClickListener {
    companion object

    private var searchEditText: TextInputEditText?=null
    private var resultsRecyclerView: RecyclerView?=null
    private var backButton: ImageView?=null
    private var voiceSearchButton: ImageView?=null
    var endProgressBar: EndLessScrollProgressBar?=null
    private var noResultsText: TextView?=null
    private lateinit var searchListViewModel: SearchViewModel

    /**
     * Collects results across pages and is emptied only when a page-0 search starts. The adapter
     * is given this same list after each page.
     */
    private var stories: ArrayList<Story>? = null
    var searchTerm: String? = null

    private val REQUEST_VOICE_SPEECH = 5001

    /**
     * Holds the server's total after each page (20 until the first one arrives). For a total of
     * 45, nextPage 2 gives 40, which is less than 45, so that page loads. nextPage 3 gives 60,
     * which is at least 45, so paging stops.
     */
    private var totalResults: Int? = 20
    var progressBar: AVLoadingIndicatorView?=null

    /**
     * Holds the subscriptions for the current term. Clearing it on a new page-0 search disposes
     * the older requests, so their results cannot be appended to the fresh list.
     */
    private val pendingSearches = CompositeDisposable()

    private val scrollListener = object : RecyclerScrollListener() {
        override fun onScrolledBy(dx: Int, dy: Int) {

        }

        override fun onLoadMore(nextPage: Int) {
            // Pages hold 20 results; stop once every result has been requested
            if (this@SearchListFragment.totalResults!! <= nextPage * 20) {
                return
            }

            // A visible progress bar means a request is still running, so no duplicate page is
            // requested.
            if (progressBar?.isShown == true) {
                return
            }

            if (!TextUtils.isEmpty(searchTerm)) {
                search(searchListViewModel, searchTerm!!, nextPage)
            }
        }
    }

    /**
     * Sends the search analytics event and screen view. It casts context to Activity, so it must
     * only run while the fragment is attached.
     */
    private fun logSearchEvent() {

        val bundle = Bundle()
        bundle.putString("action", "searchWord")
        context.trackEvent(
            TrackingSource.EVENT,
            "[SearchActivity] ",
            bundle,
            searchTerm.toString()
        )
        AppUtils.trackScreenView(context as Activity, "Search", "")
    }

    private var database: AppDatabase?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logdExt("called")
        val view: View = inflater.inflate(R.layout.search_list_fragment, container, false)

        progressBar = view.findViewById(R.id.search_list_fragment_pb_progress)
        searchEditText = view.findViewById(R.id.search_list_fragment_tet_search)
        resultsRecyclerView = view.findViewById(R.id.search_list_fragment_rv_recycler_view)
        backButton = view.findViewById(R.id.search_list_fragment_iv_back)
        voiceSearchButton = view.findViewById(R.id.search_list_fragment_iv_voice_search)
        endProgressBar = view.findViewById(R.id.search_list_fragment_pb_end_progress)
        noResultsText = view.findViewById(R.id.search_list_fragment_tv_no_search_result)
        return view
    }

    /**
     * Shows the action bar again, which onViewCreated hid.
     */
    override fun onDestroy() {
        (activity as? AppCompatActivity)?.supportActionBar?.show()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args: Bundle? = arguments
        // Without a "SearchKey" argument the term is empty, and no initial search runs.
        searchTerm = args?.getString("SearchKey", "")!!
        stories = ArrayList<Story>()
        database = AppDatabase.getOrCreateDatabase(requireContext())
        (activity as? AppCompatActivity)?.supportActionBar?.hide()

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL

        resultsRecyclerView?.addItemDecoration(
            SpacingItemDecoration(
                false,
                false,
                1,
                1,
                1,
                1
            )
        )

        resultsRecyclerView?.layoutManager = layoutManager

        // Stays hidden until onSearchSuccess decides whether to show the list or the no-results
        // text.
        resultsRecyclerView?.visibility = View.GONE
        searchEditText?.setOnEditorActionListener(::onEditorAction)
        backButton?.setOnClickListener(this)
        voiceSearchButton?.setOnClickListener(this)
        
        // Must be assigned before retrySearch and before any scroll callback, because both use
        // this lateinit property.
        searchListViewModel = ViewModelProviders.of(this)[SearchViewModel::class.java]

        
        if(!TextUtils.isEmpty(searchTerm)){
            retrySearch()
        }
    }

    
    /**
     * Restarts the current term from page 0. The analytics event is logged even when the term is
     * empty.
     */
    fun retrySearch() {
        if (!TextUtils.isEmpty(searchTerm)) {
            stories?.clear()
            // Passes the cleared list so old results disappear at once. adapter is still null
            // before the first completed search.
            adapter?.setItems(stories!!)
            this.search(searchListViewModel, searchTerm!!, 0)
        }
        logSearchEvent()
    }

    private var adapter: GeneralStoryListAdapter? = null

    /**
     * Runs the click handling through UiDispatcher rather than directly in the listener.
     */
    override fun onClick(v: View?) {
        UiDispatcher.instance.schedule { handleClick(v) }
    }

    private fun handleClick(v: View?) {
        when (v?.id) {
            R.id.search_list_fragment_iv_back -> {
                popBackStack()
            }
            R.id.search_list_fragment_iv_voice_search -> {
                startVoiceSearch()
            }
        }
    }

    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Returning true consumes the search action, while the actual search runs later
            // through UiDispatcher.
            UiDispatcher.instance.schedule(::submitSearchFromInput)
            true
        } else false
    }

    private fun submitSearchFromInput() {
        val imm: InputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchEditText?.windowToken, 0)
        // The typed text replaces searchTerm, so later pages from onLoadMore use this term.
        searchTerm = searchEditText?.text?.toString() as String

        if (!TextUtils.isEmpty(searchTerm)) {
            stories?.clear()
            adapter?.setItems(stories!!)
            this.search(searchListViewModel, searchTerm!!, 0)

        }
        logSearchEvent()
    }

    private fun startVoiceSearch() {
        startVoiceRecognition()
    }

    private fun startVoiceRecognition() {
        val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        voiceIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ta")
        try {
            // If no activity can handle speech recognition, the exception is caught and a toast is
            // shown instead.
            startActivityForResult(voiceIntent, REQUEST_VOICE_SPEECH)
        } catch (e: Exception) {
            Toast.makeText(
                searchEditText?.context, resources.getString(R.string.speech_not_supported),
                Toast.LENGTH_SHORT
            ).show()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful result for the voice request. The first recognition result
        // becomes both the field text and the new term.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_VOICE_SPEECH) {
            // voice speech
            if (resultCode == Activity.RESULT_OK && null != data) {
                val result: ArrayList<String>? =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                val speechText = result!![0]
                searchEditText?.setText(speechText)
                searchTerm = speechText
                if (!TextUtils.isEmpty(searchTerm)) {
                    stories?.clear()
                    adapter?.setItems(stories!!)
                    this.search(searchListViewModel, searchTerm!!, 0)
                }
            }
        }
    }


    /**
     * Starts one page request for term. pageNum 0 means a new search, and higher values are scroll
     * pages that append to stories.
     */
    private fun search(viewModel: SearchViewModel, term: String, pageNum: Int) {
        AsyncTask.execute {
            saveSearchTerm(term)
        }

        // A new search resets the scroll listener's paging and cancels older requests before the
        // new subscription is added.
        if (pageNum == 0) {
            pendingSearches.clear()
            scrollListener.reset()
        }

        viewModel.searchStories(term, pageNum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Posted to the UI thread so the indicators change on the main thread whichever
                // thread subscribes.
                activity?.runOnUiThread {
                    endProgressBar?.showProgressBar()
                    progressBar?.show()
                }
            }
            .doFinally(::hideLoadingOnComplete)
            .subscribe({ results: AdvancedSearchStorieResults ->

                totalResults = results.total
                // Stories are appended in the order received, after earlier pages.
                for (story in results.stories!!) {
                    stories?.add(story)
                }

            }, { error -> logeExt(error.localizedMessage) }) {
                // Runs on completion only. Errors are just logged, which leaves the list as it
                // was, while doFinally still hides the indicators.
                onSearchSuccess()
            }.let {
                // Added to the view model's disposables, which hold it there, and to
                // pendingSearches, so the next page-0 search can cancel it.
                viewModel.disposables.add(it)
                pendingSearches.add(it)
            }
    }

    private fun saveSearchTerm(term: String) {
        database?.getSearchTermStore()?.insert(SearchTerm(term))
    }

    /**
     * Called from doFinally after completion, error or disposal, and posts hideLoading to the UI
     * thread.
     */
    private fun hideLoadingOnComplete() {
        activity?.runOnUiThread(::hideLoading)
    }

    private fun hideLoading() {
        // Tells the scroll listener the load has ended so it can ask for the next page.
        scrollListener.onLoadFinished()
        endProgressBar?.hideProgressBar()
        progressBar?.hide()
    }

    private fun onSearchSuccess() {
        hideLoading()
        // An empty list after a completed page shows the no-results text in place of the list.
        if (stories!!.size <= 0) {
            noResultsText?.visibility = View.VISIBLE
            resultsRecyclerView?.visibility = View.GONE
        } else {
            noResultsText?.visibility = View.GONE
            resultsRecyclerView?.visibility = View.VISIBLE
        }
        // The adapter is created once, and the scroll listener is attached at the same time, so
        // paging only begins after the first page has arrived.
        if (adapter == null) {
            adapter = GeneralStoryListAdapter(false, callback, null)
            resultsRecyclerView?.adapter = adapter
            resultsRecyclerView?.addOnScrollListener(scrollListener)
        }
        adapter?.setItems(stories!!)
        QuintypeAnalyticsService.instance?.notifySearchResultsVisitPageView()
    }
}
