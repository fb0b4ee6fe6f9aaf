/*
 * Lists the e-books of one category in a three-column grid. onCreate reads the category id and
 * name from the arguments, onCreateView binds the views, and onActivityCreated sets up
 * EbookAdapter. When the id is non-empty, onActivityCreated also creates EbookViewModel and calls
 * loadEbooks. loadEbooks fetches the category detail on an RxJava io thread and delivers it on the
 * main thread to the adapter and to the success or failure handlers. Failures and a missing
 * connection show the retry container, whose button schedules retryLoad on UiDispatcher.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.models.ebook.Ebook
import com.garvefen.vikatan.ui.main.models.ebook.EbookCategoryDetailModel
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import analytics.AppPreferences
import analytics.TrackingSource
import analytics.createGridLayoutManager
import analytics.trackEvent
import app.adapters.EbookAdapter
import app.state.UiDispatcher
import app.viewmodels.EbookViewModel
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class EbookCategoryFragment : BaseFragment(), ErrorHandler {

    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout? = null
    var retryContainer: LinearLayout? = null
    var errorMessage: TextView? = null
    var retryButton: AppCompatButton? = null
    private var loadingIndicator: com.wang.avi.AVLoadingIndicatorView? = null
    private var progressBar: EndLessScrollProgressBar? = null
    private var categoryId: String? = null
    private var categoryName: String? = null
    /**
     * Assigned only in onActivityCreated when categoryId is non-empty. Any earlier read throws
     * UninitializedPropertyAccessException, which is why retryLoad repeats the emptiness check.
     */
    private lateinit var eBookViewModel: EbookViewModel
    private lateinit var eBookCategoryListAdapter: EbookAdapter

    /**
     * Null when the EBOOK_CATEGORY_NAME argument is absent.
     */
    override fun getTitle2(): String? {
        return categoryName
    }
    private fun loadEbooks() {
        // The !! throws if the fragment is no longer attached to an activity when the load starts.
        if (NetworkUtils.isConnected(activity?.getApplicationContext()!!)) {
            retryContainer?.visibility = View.GONE
            loadingIndicator?.show()
            // Set back to VISIBLE here because showError sets it to GONE.
            swipeRefresh?.visibility = View.VISIBLE
            // onActivityCreated only calls this after checking that categoryId is non-empty, so the cast holds on
            // that path.
            val ebooksObservable = eBookViewModel.getEbookCategoryDetail(categoryId as String)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            // Null books count as an empty list. onAPISuccess runs first and hides the retry
            // container, so the empty-result branch must come after it for the no-ebooks message
            // to stay visible.
            val ebooksObserver: (EbookCategoryDetailModel) -> Unit = {
                val ebookList = ArrayList<Ebook>()
                it.books?.let { books -> ebookList.addAll(books) }
                eBookCategoryListAdapter.setItems(ebookList)
                onAPISuccess()
                if (ebookList.isEmpty()) {
                    // For an empty category the container shows only the message; the retry button
                    // is hidden, so no retry is offered.
                    retryContainer?.visibility = View.VISIBLE
                    retryButton?.visibility = View.GONE
                    errorMessage?.text = getString(
                            R.string.err_no_ebooks)
                }
            }
            // Every error, whatever its type, is only logged and then shown as the generic oops
            // message through onAPIFailure.
            val errorObserver: (Throwable) -> Unit = {
                logdExt("eBookCategoryDetail throwable == $it")
                onAPIFailure()

            }
            // The Disposable returned by subscribe is kept in disposables instead of being
            // dropped.
            disposables.add(ebooksObservable.subscribe(ebooksObserver, errorObserver))
        } else {
            // With no connection no request is made.
            showError(activity?.getText(R.string.no_internet))

        }
    }

    private fun showError(message: CharSequence?) {
        loadingIndicator?.hide()
        progressBar?.hideProgressBar()
        // loadEbooks sets it back to VISIBLE on the next attempt.
        swipeRefresh?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message
        // Reassigning on every error replaces the previous listener, so a click schedules a single
        // retry.
        retryButton?.setOnClickListener({ view -> onRetryClicked(view) })
    }

    private fun onRetryClicked(v: View?) {
        UiDispatcher.schedule({ retryLoad() })
    }

    /**
     * Loads the e-books of the category again.
     */
    private fun retryLoad() {
        // With an empty id the view model was never created, so this shows the error again instead
        // of calling loadEbooks.
        if (TextUtils.isEmpty(categoryId)) {
            showError(activity?.getResources()?.getString(R.string.oops))
            return
        }
        loadEbooks()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Either argument may be missing, and a null or empty id is handled as an error in onActivityCreated.
        categoryName = arguments?.getString("EBOOK_CATEGORY_NAME")
        categoryId = arguments?.getString("EBOOK_CATEGORY_ID")
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.clear()
        super.onCreateOptionsMenu(menu, menuInflater)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // inflate accepts a null container with attachToRoot false, so the view is always created
        // and every lookup below runs.
        var view = inflater.inflate(R.layout.fragment_magazine_list, container, false)
        swipeRefresh = view.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.fragment_magazine_list_swipeContainer)
        retryContainer = view.findViewById<LinearLayout>(R.id.retry_container)
        errorMessage = view.findViewById<TextView>(R.id.error_message)
        retryButton = view.findViewById<AppCompatButton>(R.id.retry_button)
        recyclerView = view.findViewById<RecyclerView>(R.id.fragment_magazine_list_recycler_view)
        loadingIndicator = view.findViewById<com.wang.avi.AVLoadingIndicatorView>(R.id.fragment_magazine_list_progress_bar)
        progressBar = view.findViewById<EndLessScrollProgressBar>(R.id.fragment_magazine_list_pb_end_progress)
        return view
    }

    override fun onAPIFailure() {
        logdExt("onAPIFailure")
        // Views are left untouched when isAdded is false.
        if (!isAdded) return
        loadingIndicator?.hide()
        // Stops any pull-to-refresh animation, which showError does not do.
        swipeRefresh?.setRefreshing(false)
        showError(activity?.getResources()?.getString(R.string.oops))
    }

    override fun onAPISuccess() {
        logdExt("onAPISuccess")
        // The same isAdded guard as in onAPIFailure applies to a late success.
        if (!isAdded) return
        retryContainer?.visibility = View.GONE
        loadingIndicator?.hide()
        swipeRefresh?.setRefreshing(false)
        progressBar?.hideProgressBar()
        recyclerView?.visibility = View.VISIBLE
    }

    @SuppressLint("CheckResult")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pull-to-refresh is disabled, so loads start only from here or from the retry button.
        swipeRefresh?.setEnabled(false)
        // The adapter is set before the id check, so the grid has one even in the error case.
        eBookCategoryListAdapter = EbookAdapter(callback)
        val layoutManager = recyclerView?.let { createGridLayoutManager(it, 3) }
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setAdapter(eBookCategoryListAdapter)
        // TextUtils.isEmpty treats null and "" alike, so a missing argument also lands here
        // without creating the view model.
        if (TextUtils.isEmpty(categoryId))
        {
            showError(activity?.getResources()?.getString(R.string.oops))
        }else{
            eBookViewModel = ViewModelProviders.of(this).get(EbookViewModel::class.java)
            loadEbooks()
        }

        // analytics
        var source = TrackingSource.SCREEN
        trackEvent(activity, source, "[eBook_category_screen] ", null, "eBook_category_screen")
        // The cast throws if context is null or not an Activity.
        val activity = context as Activity
        AppPreferences.trackScreenView(activity, "eBook_category_screen", "")
    }
}
