/*
 * Shows one author's profile screen with a paged list of that author's stories. newInstance puts
 * the Author in the arguments Bundle, and onViewCreated reads it back, builds the view model from
 * the author's id and requests page 0 of 20 stories. Results come back through the view model's
 * authorStories LiveData, and each delivery is appended to mStoriesList, which starts with one
 * blank Story. Load outcomes arrive through the ErrorHandler callbacks, which end the loading
 * indicators and show a retry layout when nothing loaded. mStoriesList is only created in
 * onViewCreated, so callbacks must not run before it.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.story.Story
import app.ui.binding.FragmentAuthorProfileBinding
import app.adapters.AuthorAdapter
import app.dialogs.SpacingItemDecoration
import app.viewmodels.AuthorProfileViewModel
import analytics.RecyclerScrollListener
import analytics.EventType
import analytics.ViewUtils
import analytics.AppPreferences
import java.util.ArrayList

/**
 * Implements ErrorHandler so that load requests passing this fragment report success or failure
 * back to it.
 */
class AuthorProfileFragment : BaseFragment(), ErrorHandler {
    /**
     * Set in onCreateView; every access goes through safe calls, so a call without a view does
     * nothing.
     */
    private var binding: FragmentAuthorProfileBinding? = null

    private lateinit var mAuthorViewModel: AuthorProfileViewModel
    private var storiesAdapter: AuthorAdapter? = null
    private var author: Author? = null
    /**
     * lateinit, so any read before onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var mStoriesList: ArrayList<Story>

    companion object Factory {
        fun newInstance(authorModel: Author): AuthorProfileFragment {
            val fragment = AuthorProfileFragment()

            val args = Bundle()
            // The key must match the one read in onViewCreated.
            args.putParcelable("AuthorProfileFragment.AUTHOR_MODEL", authorModel)
            fragment.arguments = args

            return fragment
        }
    }

    // Loads the next page of the author's stories when the list reaches its end.
    private val scrollListener: RecyclerScrollListener =
        object : RecyclerScrollListener() {
            override fun onScrolled(dx: Int, dy: Int) {}

            // Each page asks for 20 stories. The bottom progress bar stays visible until
            // onAPISuccess or onAPIFailure hides it.
            override fun onLoadMore(page: Int) {
                binding?.endlessProgressBar?.showProgressBar()
                mAuthorViewModel.loadAuthorStories(page, 20, this@AuthorProfileFragment)
            }
        }


    private fun hideLoading() {
        binding?.retryLayout?.rootLayout?.visibility = View.GONE
        binding?.progressBar?.hide()
    }

    @SuppressLint("CheckResult")
    private fun loadStories(page: Int) {
        // Page 0 means starting over, so the listener's paging state is reset before anything is
        // observed.
        if (page == 0) {
            scrollListener.reset()
        }
        // activity!! throws if the fragment is no longer attached.
        if (ViewUtils.isNetworkAvailable(activity!!)) {

            // Results arrive as LiveData observed with the fragment's view as lifecycle owner, so
            // delivery stops once the view is destroyed.
            mAuthorViewModel.authorStories?.removeObservers(viewLifecycleOwner)
            // Earlier observers are removed first, so repeated calls keep one observer and each
            // list is delivered once.
            mAuthorViewModel.authorStories?.observe(viewLifecycleOwner, Observer { stories -> onStoriesLoaded(stories) })

        } else {
            showError(activity?.getText(R.string.no_internet))
        }
    }

    private fun onStoriesLoaded(list: List<Story>?) {
        // Throws on a null list. Pages pile up: the placeholder plus two pages of 20 gives 41
        // items, and the adapter gets the whole list each time.
        mStoriesList.addAll(list!!)
        storiesAdapter?.setItems(mStoriesList)
        // Removing before adding leaves exactly one registration, even though this runs on every
        // delivery.
        binding?.recyclerView?.removeOnScrollListener(scrollListener)
        binding?.recyclerView?.addOnScrollListener(scrollListener)
    }


    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    override fun onAPIFailure() {
        scrollListener.onLoadFinished()
        binding?.endlessProgressBar?.hideProgressBar()
        // A size of 1 means only the blank placeholder from onViewCreated is present. The full
        // error shows only then, while a failed later page just stops the bottom spinner.
        if (mStoriesList.size <= 1) {
            showError(activity?.getText(R.string.oops))
        }
    }

    override fun onAPISuccess() {
        hideLoading()
        scrollListener.onLoadFinished()
        binding?.endlessProgressBar?.hideProgressBar()
    }

    private fun showError(message: CharSequence?) {
        binding?.progressBar?.hide()
        binding?.retryLayout?.rootLayout?.visibility = View.VISIBLE
        binding?.retryLayout?.errorMessage?.text = message
        // The retry handler is set again on every error, replacing the previous one.
        binding?.retryLayout?.retryButton?.setOnClickListener { view -> reloadFirstPage(view) }
    }

    /**
     * Requests page 0 again, then re-observes through loadStories(0), which also resets the scroll
     * paging.
     */
    private fun reloadFirstPage(view: View) {


        mAuthorViewModel.loadAuthorStories(0, 20, this)
        loadStories(0)
    }

    private fun setupHeader(title: String) {
        binding?.toolbar?.rootView?.visibility = View.VISIBLE
        binding?.toolbar?.rootView?.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        binding?.toolbar?.backButton?.visibility = View.VISIBLE
        binding?.toolbar?.backButton?.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_left_arrow))
        binding?.toolbar?.shareButton?.visibility = View.GONE
        binding?.toolbar?.titleText?.isEnabled = false
        binding?.toolbar?.titleText?.text = title
        // The back button leaves the screen through onBackClicked, which calls onBackPressed.
        binding?.toolbar?.backButton?.setOnClickListener { view -> onBackClicked(view) }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentAuthorProfileBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHeader(getString(R.string.author_profile))
        mStoriesList = ArrayList()
        // The blank Story at index 0 is why onAPIFailure treats a size of 1 or less as having
        // nothing loaded.
        mStoriesList.add(0, Story())

        binding?.recyclerView?.layoutManager = binding?.recyclerView?.let { ViewUtils.createVerticalLayoutManager(it) }
        binding?.recyclerView?.addItemDecoration(
            SpacingItemDecoration(
                hasHeader = false,
                horizontal = false,
                left = 2,
                right = 2,
                top = 2,
                bottom = 2
            )
        )
        // Must be read before the view model and adapter are built, since both depend on it.
        author = arguments?.getParcelable("AuthorProfileFragment.AUTHOR_MODEL")

        this.mAuthorViewModel = ViewModelProvider(
            this,
            AuthorProfileViewModel.AuthorProfileViewModelFactory(
                activity?.application as Application,
                author?.id.toString()
            )
        ).get(AuthorProfileViewModel::class.java)


        // The cast throws when no author was passed in the arguments.
        storiesAdapter = AuthorAdapter(author as Author, callback)

        binding?.recyclerView?.adapter = storiesAdapter
        // The page 0 request is issued before loadStories attaches the observer.
        mAuthorViewModel.loadAuthorStories(0, 20, this)


        if (!TextUtils.isEmpty(author?.id.toString())) {
            loadStories(0)
        }
        // Screen-view analytics are sent on every view creation.
        ViewUtils.trackEvent(
            activity,
            EventType.SCREEN,
            "[author_screen] ",
            null,
            "author_screen"
        )
        AppPreferences.trackScreenView(context as Activity, "author_screen", "")
    }


}
