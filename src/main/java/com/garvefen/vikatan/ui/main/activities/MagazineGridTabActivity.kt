/*
 * Shows magazines in tabs by handing a MagazineGridFragment the tab list and selected tab from the
 * launching intent. When that list is empty it fetches magazines through a view model instead. The
 * path runs onCreate, then showTabs, then observeMagazines plus a delayed scheduleRetry, and the
 * response returns through onMagazinesLoaded and buildTabs to showTabs. As the ErrorHandler passed
 * to the fetch, it hides or shows the retry panel on success or failure, and the retry button
 * repeats the delayed fetch.
 */
package com.garvefen.vikatan.ui.main.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.latest.home.magazines.MagazinesItem
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.MagazineTabInfoModel

import app.collection.MagazineViewModel

import analytics.isNetworkAvailable

import app.state.UiDispatcher

import app.ui.fragments.MagazineGridFragment

import base.BaseActivity

class MagazineGridTabActivity : BaseActivity(), ErrorHandler {
    override fun noOp() {

    }

    override fun onAPISuccess() {
        // Callbacks that arrive after the activity starts finishing are ignored, so the views are
        // not touched.
        if (isFinishing) {
            return
        }
        retryContainer?.visibility = View.GONE

    }

    override fun onAPIFailure() {
        if (isFinishing) {
            return
        }
        showError(getString(R.string.oops))
    }

    /**
     * Created only when the network is available, so scheduleRetry checks isInitialized before
     * using it.
     */
    lateinit var mMagazinesViewModel: MagazineViewModel

    /**
     * The tab to open first; it comes from the intent and may be replaced by the index of the
     * magazine that matches entityId.
     */
    private var selectedPosition = 0

    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null

    private var toolbar: Toolbar? = null
    private var progressBar: ProgressBar? = null
    private val magazines = ArrayList<MagazinesItem>()

    /**
     * Filled from the intent or, when that list is empty, by buildTabs from the fetched magazines.
     */
    private var tabInfoList = ArrayList<MagazineTabInfoModel>()
    private var entityId: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazines_tab)

        retryContainer = findViewById(R.id.retry_container)
        errorMessage = findViewById(R.id.error_message)
        retryButton = findViewById(R.id.retry_button)
        toolbar = findViewById(R.id.activity_magazine_tab_toolbar)
        progressBar = findViewById(R.id.magazine_gridTab_preview_progress_bar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(com.garvefen.R.drawable.ic_left_arrow)

        // The "MagazineGridTabActivity.*" keys must match those written by Launcher.launch.
        tabInfoList = intent.getParcelableArrayListExtra("MagazineGridTabActivity.List")!!
        entityId = intent.getStringExtra("MagazineGridTabActivity.EntityID")

        selectedPosition = intent.getIntExtra("MagazineGridTabActivity.SelectedPosition", 0)
        showTabs(tabInfoList, selectedPosition)
    }

    private fun observeMagazines() {
        if (isNetworkAvailable(this)) {
            // The factory gets the application instance, and the ViewModel is scoped to this
            // activity.
            mMagazinesViewModel = ViewModelProviders.of(this, MagazineViewModel.MagazineViewModelFactory((GarveFen.getInstance())))
                .get(MagazineViewModel::class.java)
            mMagazinesViewModel.magazineLiveData.observe(this, Observer {
                onMagazinesLoaded(it)
            })
        } else {
            // When offline no view model is made, so the delayed scheduleRetry calls
            // observeMagazines again and, if still offline, shows the error again without
            // fetching.
            onAPIFailure()
        }
    }

    private fun onMagazinesLoaded(response: NewMagazineResponseModel) {
        progressBar?.visibility = View.GONE
        logdExt("Magazine response from Magazine screen:" + response.magazines)
        // The field list is replaced by the response's magazines; a null or empty response leaves
        // it empty, which leads to the error panel.
        magazines.clear()
        val magazines = response.magazines
        if (!magazines.isNullOrEmpty()) {
            this.magazines.addAll(magazines)
        }
        buildTabs()
    }

    private fun buildTabs() {
        val loadedMagazines = magazines

        loadedMagazines.forEachIndexed { index, magazine ->
            if ((entityId != null) && (entityId!="")&&(entityId == "${magazine.entityId}")) {
                logdExt("Magazine  Id matched ==== ${magazine.entityId} ")
                selectedPosition = index;
            }

            // Appends to tabInfoList, which was empty when the fetch path started.
            tabInfoList.add(MagazineTabInfoModel(magazine.entityId.toString(), magazine.name))
        }
        // The error is posted through the retry container's message queue, so nothing is shown if
        // that view is absent.
        if (tabInfoList.isNotEmpty()) showTabs(tabInfoList, selectedPosition) else retryContainer?.post { showError(getString(R.string.oops)) }
        logdExt("Magazine  Id ==== $entityId ")
    }

    private fun showTabs(list: ArrayList<MagazineTabInfoModel>, position: Int) {
        try {
            // The decision uses the field tabInfoList, not the list argument, though callers pass
            // that same list.
            if (tabInfoList.isNotEmpty()) {
                val homeBriefFragment = MagazineGridFragment.newInstance()
                homeBriefFragment.setTabs(list, position)
                loadFragment(homeBriefFragment, homeBriefFragment.getScreenName(), "slide_up")
            } else {
                progressBar?.visibility = View.VISIBLE
                observeMagazines()
                // The fetch starts 500 ms later, after the observer is registered.
                scheduleRetry()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun showError(message: CharSequence?) {
        progressBar?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message

        // The listener is set again on each error, and each tap goes through onRetryClick.
        retryButton?.setOnClickListener {
            onRetryClick(it)
        }
    }

    private fun onRetryClick(v: View) {
        // Posted without delay; hideRetryAndReload then waits another 500 ms through
        // scheduleRetry.
        UiDispatcher.schedule(Runnable { hideRetryAndReload() })
    }

    private fun hideRetryAndReload() {
        retryContainer?.visibility = View.GONE
        scheduleRetry()
    }

    fun scheduleRetry() {
        val uiDispatcher = UiDispatcher
        uiDispatcher.schedule(Runnable {

            if (!::mMagazinesViewModel.isInitialized) observeMagazines()
            // Passes 5 and 0 along with this activity as the ErrorHandler, whose callbacks hide or
            // show the retry panel.
            if (::mMagazinesViewModel.isInitialized) mMagazinesViewModel.fetchMagazines(5, 0, this)

        }, 500L)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up goes through the default back handling, and the item is then still passed to
                // the superclass.
                super.onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object Launcher {

        /**
         * Stores the three extras that onCreate reads back by the same keys.
         */
        fun launch(
                activity: AppCompatActivity, selectedPosition: Int,
                list: ArrayList<MagazineTabInfoModel>,
                magazineEntityId: String
        ) {
            val intent = Intent(activity, MagazineGridTabActivity::class.java)
            intent.putExtra("MagazineGridTabActivity.SelectedPosition", selectedPosition)
            intent.putParcelableArrayListExtra("MagazineGridTabActivity.List", list)
            intent.putExtra("MagazineGridTabActivity.EntityID",
                    magazineEntityId)
            activity.startActivity(intent)
        }
    }
}
