/*
 * Shows one collection as a two-column grid. onActivityCreated picks a slug, builds
 * CollectionViewModel through its factory, requests a page with loadCollection(0, 12, this) and
 * subscribes to collectionResponse. Each emitted list is appended to models, the list the adapter
 * was built with. onAPISuccess then fills the title and summary from the first model, or falls
 * back to the error state when nothing arrived. The error state shows the retry container, whose
 * button schedules retryLoad on UiDispatcher to repeat the request and the subscription.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.BulkTableModel
import com.garvefen.oxygen.utils.widgets.logdExt
import com.wang.avi.AVLoadingIndicatorView
import analytics.FragmentCallbacks
import analytics.createGridLayoutManager
import analytics.inflateView
import analytics.isMainThread
import app.adapters.GurupeyarchiAdapter
import app.models.AstroItemList
import app.state.UiDispatcher
import app.viewmodels.CollectionViewModel

class BulkTableFragment : BaseFragment(), ErrorHandler {
    private var recyclerView: RecyclerView? = null
    private var loadingIndicator: AVLoadingIndicatorView? = null
    private var contentContainer: LinearLayout? = null
    private var summaryText: TextView? = null
    private var titleText: TextView? = null
    private var bulkViewModel: CollectionViewModel? = null
    /**
     * Handed by reference to GurupeyarchiAdapter in onActivityCreated and never reassigned, so it
     * is cleared and refilled in place.
     */
    private val models = ArrayList<BulkTableModel>()
    private var headerContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null

    /**
     * Appends without clearing, because observeModels and retryLoad empty the list first. An empty
     * first emission leaves models empty, and onAPISuccess turns that into the error state.
     */
    private fun onModelsObserved(results: List<BulkTableModel>) {
        for (result in results) {
            logdExt("level Observed Thread " + isMainThread() + " after Emit:" + result.getSlug())
            models!!.add(result)
        }
        onAPISuccess()
    }

    /**
     * Each call sets the listener again, and setOnClickListener replaces the earlier one, so one
     * click schedules one retry.
     */
    private fun showError(message: CharSequence?) {
        loadingIndicator?.hide()
        headerContainer?.setVisibility(View.VISIBLE)
        errorMessage?.setText(message)
        retryButton?.setOnClickListener { view -> onRetryClicked(view) }
    }

    private fun onRetryClicked(v: View?) {
        UiDispatcher.schedule { retryLoad() }
    }

    /**
     * Clears the loaded models and requests the collection again.
     */
    private fun retryLoad() {
        // Sends the same request as the initial load in onActivityCreated.
        loadingIndicator?.show()
        models?.clear()
        bulkViewModel?.loadCollection(0, 12, this)
        observeModels()
    }

    private fun hideHeader() {
        headerContainer?.setVisibility(View.GONE)
    }

    private fun observeModels() {
        /* Access the list from the view model, which emits the API data as BulkTableModel, whenever the
       value changes, onModelsObserved() is automatically triggered.*/
        val modelsObserver = Observer<List<BulkTableModel>> { models -> onModelsObserved(models) }
        // A recreated view observes again and the latest value is replayed, so start from an empty list.
        models.clear()
        // Removing this fragment's earlier observers first matters on a repeated call such as from
        // retryLoad. Without it, a second observer would register and each emission would be
        // appended twice.
        bulkViewModel?.collectionResponse?.removeObservers(this)
        bulkViewModel?.collectionResponse?.observe(this, modelsObserver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.clear()
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // With a null container nothing is inflated and every view field below stays null. The
        // safe calls here and in the other methods then skip their work.
        val view = container?.let { inflateView(it, R.layout.gurupeyarchi_fragment) }
        headerContainer = view?.findViewById<LinearLayout>(R.id.retry_container)
        errorMessage = view?.findViewById<TextView>(R.id.error_message)
        retryButton = view?.findViewById<AppCompatButton>(R.id.retry_button)
        recyclerView = view?.findViewById<RecyclerView>(R.id.gurupeyachi_fragment_listview)
        loadingIndicator = view?.findViewById<AVLoadingIndicatorView>(R.id.gurupeyachi_fragment__progress_bar)
        contentContainer = view?.findViewById<LinearLayout>(R.id.gurupeyarchi_fragment_llayout_container)
        summaryText = view?.findViewById<TextView>(R.id.gurupeyarchi_fragment_description)
        titleText = view?.findViewById<TextView>(R.id.gurupeyarchi_fragment_title)
        return view
    }

    override fun onAPIFailure() {
        showError(activity?.getResources()?.getString(R.string.oops))
    }

    override fun onAPISuccess() {
        // The check runs on the accumulated list, so models[0] below is always present.
        if (models.isEmpty()) {
            onAPIFailure()
            return
        }
        hideHeader()
        contentContainer?.visibility = View.VISIBLE
        loadingIndicator?.hide()
        // Summary and title come from the first model only; later models are not read here.
        summaryText?.setText(models[0].getMSummary())
        titleText?.setText(models[0].getOuterCollectionName())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException unless callback is a FragmentCallbacks.
        val astroAdapter = GurupeyarchiAdapter(callback as FragmentCallbacks, models)
        recyclerView?.setAdapter(astroAdapter)
        val layoutManager = recyclerView?.let { createGridLayoutManager(it, 2) }
        recyclerView?.setLayoutManager(layoutManager)
        // The adapter gets the fixed entries of AstroItemList before any collection data arrives.
        astroAdapter.setItems(AstroItemList().items)
        var collectionSlug = arguments?.getString("HomeFragment.ExtraSlug")
        // The cast throws when the fragment has no activity, because null cannot be cast to
        // Application.
        val application = activity?.getApplication() as Application
        // A missing slug argument throws at !!, and only an empty string selects the default. For
        // example, "" loads "gurupeyarchi", while "abc" loads "abc".
        if (collectionSlug!!.length > 0) {
            bulkViewModel = ViewModelProviders.of(this, CollectionViewModel.CollectionViewModelFactory(application, collectionSlug)).get(CollectionViewModel::class.java)
            bulkViewModel?.loadCollection(0, 12, this)
            observeModels()
        } else {
            collectionSlug = "gurupeyarchi"
            bulkViewModel = ViewModelProviders.of(this, CollectionViewModel.CollectionViewModelFactory(application, collectionSlug)).get(CollectionViewModel::class.java)
            bulkViewModel?.loadCollection(0, 12, this)
            observeModels()
        }
    }
}
