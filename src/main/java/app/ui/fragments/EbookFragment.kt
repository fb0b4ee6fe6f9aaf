/*
 * Shows the ebook landing screen. onViewCreated sets up the adapter and view model, then
 * loadEbooks checks connectivity; when online it subscribes to the view model's landing request on
 * an IO thread and gives the single result to the adapter on the main thread. onAPISuccess and
 * onAPIFailure switch between the loader, the list and the retry panel. When offline or after a
 * failure, showError offers a retry that reloads only for a logged-in user; otherwise
 * showLoginError shows a login message instead.
 */
package app.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics.AppUtils
import analytics.TrackingSource
import analytics.createVerticalLayoutManager
import analytics.inflateView
import analytics.trackEvent
import app.adapters.EbookLandingAdapter
import app.state.UiDispatcher
import app.viewmodels.EbookViewModel
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.models.ebook.EbookLanding
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Suppress("DEPRECATION")
class EbookFragment : BaseFragment(), ErrorHandler {

    private var recyclerView: RecyclerView? = null
    private var loadingIndicator: AVLoadingIndicatorView? = null
    private var swipeContainer: SwipeRefreshLayout? = null
    private var endlessProgressBar: EndLessScrollProgressBar? = null
    private lateinit var mAdapter: EbookLandingAdapter
    private lateinit var mEbookViewModel: EbookViewModel
    private var retryContainer: LinearLayout? = null
    private var error_message: TextView? = null
    private var retry_button: AppCompatButton? = null


    companion object {
        fun newInstance(): EbookFragment {
            return EbookFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items already in the menu, so only this fragment's home menu is
        // shown.
        menu.clear()
        inflater.inflate(R.menu.home_page_options_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null container v stays null, so every view field stays null; that is why all
        // later view accesses use ?.
        val v = container?.inflateView(R.layout.fragment_magazine_list)
        retryContainer = v?.findViewById(R.id.retry_container)
        error_message = v?.findViewById(R.id.error_message)
        retry_button = v?.findViewById(R.id.retry_button)
        recyclerView = v?.findViewById(R.id.fragment_magazine_list_recycler_view)
        loadingIndicator = v?.findViewById(R.id.fragment_magazine_list_progress_bar)
        swipeContainer = v?.findViewById(
                R.id.fragment_magazine_list_swipeContainer)
        endlessProgressBar = v?.findViewById(
                R.id.fragment_magazine_list_pb_end_progress)
        return v
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The click is handled later through UiDispatcher, while false is returned at once for
        // every item, so the menu system never sees the item as consumed here.
        UiDispatcher.schedule({
            if (item.itemId == R.id.action_home_new) {
                (activity as MainActivity).setupDrawer()
            } else {
                super.onOptionsItemSelected(item)
            }
        })
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mAdapter and mEbookViewModel are lateinit and must both be set before loadEbooks runs,
        // since it uses both.
        mAdapter = EbookLandingAdapter(callback)
        recyclerView?.layoutManager = recyclerView?.createVerticalLayoutManager()
        recyclerView?.adapter = mAdapter
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // is returned across configuration changes.
        mEbookViewModel = ViewModelProviders.of(this).get(EbookViewModel::class.java)
        loadEbooks()
        // Pull-to-refresh is turned off; later code only changes the container's visibility and
        // its refreshing flag.
        swipeContainer?.isEnabled = false
        trackEvent(activity, TrackingSource.SCREEN, "[Home] ", null, "eBook")
        // The cast assumes the fragment's context is an Activity, which holds while it is
        // attached.
        AppUtils.trackScreenView(context as Activity,"eBook","")
    }

    override fun getTitle2(): String? {
        return getString(R.string.ebook_menu)
    }

    override fun onAPIFailure() {
        logdExt("onAPIFailure")
        // Results can arrive after the fragment is detached, so the UI is only touched while
        // isAdded is true.
        if (isAdded) {
            loadingIndicator?.hide()
            swipeContainer?.isRefreshing = false
            showError(activity?.resources?.getString(R.string.oops))
        }
    }

    override fun onAPISuccess() {
        logdExt("onAPISuccess")
        if (isAdded) {
            retryContainer?.visibility = View.GONE
            loadingIndicator?.hide()
            swipeContainer?.isRefreshing = false
            endlessProgressBar?.hideProgressBar()
            recyclerView?.visibility =View.VISIBLE
        }
    }

    private fun loadEbooks() {
        // If activity is null the let yields null and !! throws, so this must only run while
        // attached; isOffline is true when NetworkUtils reports no connection.
        val isOffline = !activity?.applicationContext?.let { NetworkUtils.isConnected(it) }!!
        if (isOffline.not()) {
            retryContainer?.visibility = View.GONE
            loadingIndicator?.show()
            swipeContainer?.visibility = View.VISIBLE
            // The subscription goes into the inherited disposables container, so it can be
            // disposed with the fragment's other subscriptions.
            disposables.add(mEbookViewModel.getEbookLanding()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        logdExt("eBook response is ==== $it")
                        // The response is one EbookLanding object, wrapped in a one-item list
                        // because setItems takes a list.
                        val items = ArrayList<EbookLanding>()
                        items.add(it)

                        mAdapter.setItems(items)
                        onAPISuccess()
                    },
                            {
                                logdExt("eBook throwable is ==== $it")

                                // Every error ends in onAPIFailure, which shows the generic oops
                                // message with a retry button.
                                onAPIFailure()
                            }))
        } else {
            // Offline, the retry panel shows the no-internet text, and a MainActivity host also
            // shows its offline dialog.
            showError(activity?.getText(R.string.no_internet))
            if (activity is MainActivity) {
                (activity as MainActivity).showOfflineDialog()
            }
        }
    }

    private fun showError(text: CharSequence?) {
        loadingIndicator?.hide()
        endlessProgressBar?.hideProgressBar()
        swipeContainer?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        error_message?.text = text
        retry_button?.visibility = View.VISIBLE
        // Setting the listener again on each call replaces the old one, so the button always runs
        // the latest retry.
        retry_button?.setOnClickListener {
            UiDispatcher.schedule({
                retryLoad()
            })
        }
    }

    private fun retryLoad() {
        // A retry reloads only for a logged-in user; otherwise the login message replaces the
        // error.
        if (GarveFen.getInstance().isUserLoggedIn) {
            loadEbooks()
        } else {
            showLoginError()
        }
    }

    private fun showLoginError() {
        loadingIndicator?.hide()
        endlessProgressBar?.hideProgressBar()
        swipeContainer?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        error_message?.text = getString(R.string.ebook_login_error_msg)
        // The button is hidden here, so this panel offers no retry until showError makes the
        // button visible again and sets its own listener.
        retry_button?.visibility = View.GONE
        retry_button?.setOnClickListener {
            UiDispatcher.schedule({
                retryAfterLogin()
            })
        }
    }

    private fun retryAfterLogin() {
        // Uses the same login check as retryLoad: a logged-in user triggers a reload, and any
        // other user sees the login message again.
        if (GarveFen.getInstance().isUserLoggedIn) {
            loadEbooks()
        } else {
            showLoginError()
        }
    }
}
