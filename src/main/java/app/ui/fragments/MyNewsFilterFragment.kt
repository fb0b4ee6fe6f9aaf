/*
 * Loads the user's interest topics from AccountViewModel and shows them in a three-column grid,
 * where long-clicks toggle each topic's selection. onCreateView starts loadTopics, or shows the
 * retry view when offline. For a logged-in user, loadTopics compares the server list with the JSON
 * copy kept in preferences and may ask whether to merge the two before updateTopicsUi renders the
 * grid or moves on to SectionsPagerFragment. Saving goes through handleSaveAction, which writes
 * the local copy and then calls saveTopics. A user who is not logged in can log in first;
 * onActivityResult then reloads the topics and merges them through mergeAndSaveTopics. topicsList
 * and selectedItems are the shared selection state, and every Rx subscription is registered in
 * activeRequests so onDestroy can dispose it.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.LoginActivity
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.activities.TutorialActivity
import com.garvefen.vikatan.ui.main.models.InterestedTopicsModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.wang.avi.AVLoadingIndicatorView
import com.webengage.sdk.android.WebEngage

import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.OnItemLongClickListener
import analytics.TrackingSource
import analytics.createGridLayoutManager
import analytics.trackEvent

import app.adapters.MenuItemAdapter
import app.models.TopicsResponse
import app.state.RequestParams
import app.state.UiDispatcher
import app.viewmodels.AccountViewModel

import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap

/**
 * The grid adapter gets this fragment as its long-click listener, so selection changes arrive
 * through onItemLongClick.
 */
class MyNewsFilterFragment : BaseFragment(), OnItemLongClickListener<MenuItemModel> {
    /**
     * Must be assigned before the grid, save or analytics code reads it. It is set when a load
     * succeeds and is replaced in the merge paths.
     */
    private lateinit var topicsList: ArrayList<MenuItemModel>
    private var isLoggedIn=false
    private var userDetail: UserDetail = UserDetail()
    /**
     * The login screen is started with this code, and onActivityResult reacts only to results
     * carrying it.
     */
    private val requestCode = 100
    /**
     * When false and the loaded topics already contain a selection, updateTopicsUi skips the grid
     * and opens SectionsPagerFragment directly.
     */
    private var isShowFilter = false
    /**
     * Also suppresses that direct forward; after a successful save it makes the fragment return
     * through MainActivity's back handling.
     */
    private var isHomePagePreference : Boolean = false
    /**
     * The value "tutorial" changes the empty-selection button label, the save validation and what
     * happens after a save.
     */
    private var fromSource: String? = null;
    /**
     * Rebuilt on each saveTopics call as the comma-joined titles of the selected topics, for
     * analytics.
     */
    private var selectedTopicsText = ""
    private lateinit var progressBar: AVLoadingIndicatorView
    private lateinit var clMainContainer: ConstraintLayout
    private lateinit var saveButton: TextView
    private lateinit var mLoginViewModel: AccountViewModel

    private lateinit var topicsRecyclerView: RecyclerView
    private lateinit var retryContainer: LinearLayout
    private lateinit var btnRetry: Button
    private lateinit var tvErrorMessage: TextView

    /**
     * Holds the topics whose isSelected is "1". Its size decides the save button's look and
     * whether a save is allowed.
     */
    private var selectedItems : ArrayList<MenuItemModel> = arrayListOf<MenuItemModel>()

    private var topicsAdapter: MenuItemAdapter? = null

    /**
     * Holds one dispose action per Rx subscription; onDestroy runs them so no result callback
     * touches the views after the fragment is gone.
     */
    private val activeRequests = ArrayList<() -> Unit>()

    /**
     * Enables the options menu so that onCreateOptionsMenu runs and can clear it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        mLoginViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java )


        isLoggedIn=GarveFen.instance.isUserLoggedIn()
        if(isLoggedIn) {
            userDetail = RequestParams.userDetail
        }

        // The fragment must be created with an arguments bundle, or these `!!` throw. A missing
        // key reads as false.
        isShowFilter= arguments?.getBoolean("IS_SHOW_FILTER")!!
        isHomePagePreference= arguments?.getBoolean("home_page_preference")!!
         // IS_FROM is optional; fromSource stays null when it is absent.
         arguments?.getString("IS_FROM")?.let {
             fromSource=it;
        }
    }


    /**
     * A non-cancelable notice, shown when a save is attempted with nothing selected outside the
     * tutorial.
     */
    fun showSelectTopicDialog() {

        AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage(resources.getString(R.string.select_one_topic))
            .setPositiveButton("Ok", { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            })
            .show()
    }
    /**
     * Clears whatever items the host put in the menu and hides the up arrow while this screen is
     * shown.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
        val mainActivity : AppCompatActivity = (activity as AppCompatActivity)
        mainActivity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_my_news_filter, container, false)

        // The bottom navigation is hidden for as long as this screen's view exists.
        callback?.bottomNavigation?.visibility = View.GONE

        saveButton = root.findViewById(R.id.save_topics_btn)
        progressBar = root.findViewById(R.id.fragment_my_news_filter_progress_bar)
        clMainContainer = root.findViewById(R.id.fragment_my_news_filter_cl_main_container)
        retryContainer = root.findViewById(R.id.retry_container)
        btnRetry = root.findViewById(R.id.retry_button)
        tvErrorMessage = root.findViewById(R.id.error_message)

        topicsRecyclerView = root.findViewById(R.id.fragment_my_news_recyclerview)
        topicsAdapter = MenuItemAdapter(callback, this)
        // Three columns per row.
        topicsRecyclerView.layoutManager = topicsRecyclerView.createGridLayoutManager(3)
        topicsRecyclerView.adapter = topicsAdapter

        progressBar.visibility = View.VISIBLE

        // Needs an attached activity because of `!!`. Offline, the dialog appears only when the
        // host is MainActivity, but the retry view is shown either way.
        if (NetworkUtils.isConnected(activity?.applicationContext!!)) {
            loadTopics()
        } else {
            (activity as? MainActivity)?.showOfflineDialog()
            showRetryError(activity?.resources?.getString(R.string.oops))
        }

        // The load result is posted to the main thread, so it arrives after this hide;
        // updateTopicsUi later shows the container again.
        clMainContainer.visibility = View.GONE


        saveButton.setOnClickListener {
            onSaveClicked(it)
        }


        return root
    }

    /**
     * Reached only from the retry button, through UiDispatcher.
     */
    private fun onRetryLoad() {
        retryContainer.visibility = View.GONE
        progressBar.show()
        loadTopics()
    }

    /**
     * Running the dispose actions here means a response that arrives after destruction is dropped
     * instead of updating detached views.
     */
    override fun onDestroy() {
        activeRequests.forEach { it() }
        activeRequests.clear()
        super.onDestroy()
    }

    /**
     * Returns the same list instance the fragment keeps changing, not a copy.
     */
    fun getSelectedItems(): ArrayList<MenuItemModel> {
        return selectedItems
    }


    fun getFromSource() :String ?= fromSource

    override fun getTitle2(): String {
        return getString(R.string.edit_my_news)
    }

    /**
     * Toggles one topic. Only isSelected "0" becomes "1" and is added; any other value, null
     * included, becomes "0" and is removed. For example, a topic with null turns into "0", and
     * removing it is a no-op. An empty selection shows the white "choose later" button in the
     * tutorial and the green save button everywhere else.
     */
    override fun onItemLongClick(position: Long, view: View, data: MenuItemModel) {
        val pos = position.toInt()

        if(topicsList[pos].isSelected!=null && topicsList[pos].isSelected.equals("0")) {
            topicsList[pos].isSelected="1"
            selectedItems.add(topicsList[pos])

        }
        else {
            topicsList[pos].isSelected="0"
            selectedItems.remove(topicsList[pos])
        }
        if (selectedItems.size > 0) {
            updateSaveButton(resources.getString(R.string.save_btn_placeholder),R.drawable.button_green_bg,View.VISIBLE,R.color.white);
        } else {
            if(fromSource!=null && fromSource.equals("tutorial")) {
                updateSaveButton(resources.getString(R.string.choose_later),R.drawable.button_white_bg,View.VISIBLE,R.color.mynews_text_color);
            }
            else {
                updateSaveButton(resources.getString(R.string.save_btn_placeholder),R.drawable.button_green_bg,View.VISIBLE,R.color.white);
            }
        }
    }

    /**
     * Switches MainActivity into navigation mode for this screen; saveTopics switches it back.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        if (activity is MainActivity) {
            (activity as MainActivity).setNavigationMode(true)

        }

    }

    /**
     * Sends the action to the tracker with an empty parameter map and to Firebase with an empty
     * bundle. Nothing is sent while detached.
     */
    private fun sendAnalyticsEvent(action: String?) {

        activity?.let {

            val params: MutableMap<String, String> = HashMap()
            AnalyticsTracker.instance?.trackEvent(it, TrackingSource.EVENT, action, params)

            val bundle = Bundle()

            AnalyticsTracker.instance?.logFirebaseEvent(
                action,
                bundle
            )


        }

    }

    /**
     * The user id is read from RequestParams. The call runs on the io scheduler and its result is
     * handled on the main thread.
     */
    @SuppressLint("CheckResult")
    private fun loadTopics() {

        val userId = RequestParams.userDetail.userId

        val request = mLoginViewModel.getInterestedTopics(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ results ->
                    val status = results.status
                    // Status "1" updates the topics. Any other status shows the retry view.
                    if(status.equals("1")) {
                        // A status of "1" is expected to carry a topics list, which is copied into
                        // topicsList.
                        topicsList = ArrayList(results.topics!!)

                        // Login is checked again here, when the result arrives, rather than using
                        // isLoggedIn from onCreate.
                        if (GarveFen.instance.isUserLoggedIn()) {

                            activity?.let {
                                // This is the JSON written by persistTopicsLocally. When it is
                                // absent or empty, the local list stays empty and no merge prompt
                                // can appear.
                                val myInterestTopics = AppUtils.getStringPref(it, "myinterest_topics")
                                var localInterestTopics: ArrayList<MenuItemModel> = ArrayList()
                                if (!TextUtils.isEmpty(myInterestTopics)) {
                                    val gson = Gson()
                                    val itemType: Type = object : TypeToken<ArrayList<MenuItemModel>>() {}.type
                                    localInterestTopics = gson.fromJson<ArrayList<MenuItemModel>>(myInterestTopics, itemType)
                                }
                                // A new list that holds the same MenuItemModel objects as
                                // topicsList, so a change to isSelected shows through both lists.
                                val liveInterestTopics: ArrayList<MenuItemModel> = ArrayList()
                                topicsList.forEach {
                                    liveInterestTopics.add(it)
                                }
                                // False means a merge dialog is showing, and one of its buttons
                                // will carry the flow on.
                                val renderNow: Boolean = maybeShowMergeDialog(localInterestTopics, liveInterestTopics)
                                if (renderNow) {
                                    updateTopicsUi()
                                }


                            }
                        } else {
                            updateTopicsUi()
                        }
                    } else {
                        // Any status other than "1" offers a retry instead of showing partial
                        // data.
                        showRetryError(activity?.resources?.getString(R.string.oops))
                    }
                }, { throwable ->
                    logdExt("error from saveInterested topic API $throwable")
                    showRetryError(activity?.resources?.getString(R.string.oops))
                })
        // Registered right after subscribing so onDestroy can cancel the call.
        activeRequests.add { request.dispose() }
    }

    /**
     * Passes the full topicsList, selected and unselected topics alike, together with the
     * isMyNewsTab flag.
     */
    private fun generateFilterFragment(): SectionsPagerFragment {

        val menuFragment = SectionsPagerFragment()
        val bundle = Bundle()

        bundle.putParcelableArrayList("navMenuGroup", topicsList)
        bundle.putBoolean("isMyNewsTab", true)

        menuFragment.arguments = bundle
        return menuFragment
    }

    /**
     * The save work is handed to UiDispatcher rather than run inside the click.
     */
    private fun onSaveClicked(view: View?) {
        UiDispatcher.schedule {
            handleSaveAction()
        }

    }

    /**
     * There are three cases: tutorial, logged-in user and anonymous user. Only the tutorial allows
     * leaving with an empty selection.
     */
    private fun handleSaveAction() {
        if(fromSource!=null && fromSource.equals("tutorial")) {
            // The tutorial is marked as shown before either branch, so skipping also counts as
            // completing it.
            TutorialActivity.markTutorialShown(activity!!)
            if(selectedItems.size>0) {
                // The local copy is written before the network save, so it holds the selection
                // even if syncDevice fails.
                persistTopicsLocally()
                saveTopics()
                sendAnalyticsEvent("onboarding_myinterest_selected")
            } else {
                // Skipping sends its own event and leaves without calling saveTopics.
                sendAnalyticsEvent("onboarding_myinterest_skip")
                finishTutorialFlow()
            }
        } else if(GarveFen.instance.isUserLoggedIn()) {

            if(selectedItems.size!=0) {
                persistTopicsLocally()
                saveTopics()
            } else {
                showSelectTopicDialog()
            }
        }
        else {
            if(selectedItems.size!=0) {
                // Offers to log in first, with the result handled in onActivityResult, or to save
                // without logging in.
                AlertDialog.Builder(context)
                    .setTitle(resources.getString(R.string.login))
                    .setCancelable(false)
                    .setMessage(resources.getString(R.string.interested_topic_message))
                    .setPositiveButton(resources.getString(R.string.login), { dialog: DialogInterface, which: Int ->

                        val intent = Intent(activity, LoginActivity::class.java)
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult with requestCode 100.
                        startActivityForResult(intent, requestCode)

                    })
                    .setNegativeButton(R.string.cancel_and_continue, { dialog: DialogInterface, which: Int ->
                        persistTopicsLocally()
                        saveTopics()
                    })
                    .setIcon(R.drawable.ic_also_read_fire)
                    .show()

            } else {
                showSelectTopicDialog()
            }
        }

    }

    /**
     * Sends the whole topicsList, with each entry's isSelected flag, wrapped in a TopicsResponse
     * to syncDevice.
     */
    @SuppressLint("CheckResult")
    private fun saveTopics() {
        val response = TopicsResponse()
        response.topics = topicsList
        progressBar.visibility = View.VISIBLE
        val userId = RequestParams.userDetail.userId

        val request = mLoginViewModel.syncDevice(response, userId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ results ->

            progressBar.visibility = View.GONE

            // On status "1", a non-empty msg from the response is stored as the WebEngage user
            // attribute MyInterest.
            if(results.status.equals("1")) {
                logdExt("successful saveInterested topic API $results")

                try {
                    if (results.msg!=null && (results.msg as CharSequence).isNotEmpty()) {
                        WebEngage.get().user()
                            .setAttribute("MyInterest", results.msg)
                    }
                }catch (e:Exception){
                    // a failed user attribute update does not block the save flow
                }

                // After a successful save: the tutorial finishes, the home-page preference returns
                // through MainActivity's back press with the home-back flag set, and every other
                // case opens SectionsPagerFragment.
                if(fromSource!=null && fromSource.equals("tutorial")) {
                    finishTutorialFlow()
                }
                else if(isHomePagePreference==true) {
                    if(activity is MainActivity){
                        (activity as MainActivity).setHomeBackPending(true)
                        (activity as MainActivity).onBackPressed()
                    }
                }
                else {
                    callback?.openFragment(generateFilterFragment(), null, "slide_right");
                }
            } else {
                // The progress bar is already hidden above, so a failed status leaves only the
                // toast.
                Toast.makeText(activity, resources.getString(R.string.oops), Toast.LENGTH_LONG).show()
            }
        }, { throwable ->
            logdExt("error from saveInterested topic API $throwable")
            progressBar.visibility = View.GONE
            Toast.makeText(activity, resources.getString(R.string.oops), Toast.LENGTH_LONG).show()
        })
        activeRequests.add { request.dispose() }
        // This runs as soon as the request is sent, without waiting for its result.
        if(activity is MainActivity){
            (activity as MainActivity).setNavigationMode(false)
        }

        selectedTopicsText = ""
        // Example: topics A("1"), B("0"), C("1") give "A,C". The first match starts the text
        // without a leading comma.
        for (idx in 0 until topicsList.size) {
            if (topicsList.get(idx).isSelected == "1") {
                selectedTopicsText =
                    if(selectedTopicsText.length==0 )
                        topicsList.get(idx).title!!
                    else
                        selectedTopicsText + "," + topicsList.get(idx).title
            }
        }

        val params = Bundle()
        params.putString("action", "SaveMyNews")
        trackEvent(activity, TrackingSource.EVENT, "[EditMyNews] ", params, selectedTopicsText)
        // Topics is put into the bundle after the trackEvent call, which receives the text as its
        // own argument. The Firebase event gets both keys.
        params.putString("Topics", selectedTopicsText)
        AnalyticsTracker.instance?.logFirebaseEvent("EditMyNews", params)

        // Assumes the fragment's context is an Activity.
        AppUtils.trackScreenView(context as Activity, "EditMyNews", "")

        val paramsMap: MutableMap<String, String> = HashMap()
        paramsMap["Topics"] = selectedTopicsText
        AnalyticsTracker.instance?.trackEvent(requireActivity(), TrackingSource.EVENT, "EditMyNews", paramsMap)

    }

    /**
     * Returns true when the caller should render now. The tutorial, or a stored show_merge_popup
     * of "N" from an earlier answer, skips the check. A prompt is needed when some local topic
     * marked "1" has a live topic with the same slug whose flag differs. For example, local sports
     * "1" against live sports "0" prompts, while live "1" against local "0" does not.
     */
    private fun maybeShowMergeDialog(
        localInterestTopics: ArrayList<MenuItemModel>?,
        liveInterestTopics: ArrayList<MenuItemModel>,
    ): Boolean {
        if (fromSource != null && fromSource.equals("tutorial")) {
            return true
        }
        if (activity != null) {
            if (AppUtils.getStringPref(activity!!, "show_merge_popup") != null
                && AppUtils.getStringPref(activity!!, "show_merge_popup").equals("N")) {
                return true
            }
            var showPopupScreen = false
            if (localInterestTopics != null && localInterestTopics.isNotEmpty()) {
                for (liveInterestTopic in liveInterestTopics) {
                    for (localInterestTopic in localInterestTopics) {
                        if (liveInterestTopic.slug.equals(
                                localInterestTopic.slug
                            ) && !liveInterestTopic.isSelected.equals(
                                localInterestTopic.isSelected
                            ) && localInterestTopic.isSelected.equals("1")
                        ) {
                            showPopupScreen = true
                            // Leaves only the inner loop; the outer loop keeps going, but the flag
                            // is already set.
                            break
                        }
                    }
                }

                if (showPopupScreen) {
                    AlertDialog.Builder(context)
                        .setTitle(resources.getString(R.string.merge))
                        .setCancelable(false)
                        .setMessage(resources.getString(R.string.interested_topic_merge))
                        .setPositiveButton(
                            resources.getString(R.string.merge)
                        ) { dialog: DialogInterface?, which: Int ->
                            onMergeConfirmed(
                                localInterestTopics,
                                dialog,
                                which
                            )
                        }
                        .setNegativeButton(R.string.cancel) { dialog: DialogInterface?, which: Int ->
                            onMergeKeepLocal(
                                localInterestTopics,
                                dialog,
                                which
                            )
                        }
                        .setIcon(R.drawable.ic_also_read_fire)
                        .show()
                    // Rendering is left to the dialog: cancel renders the local list, and merge
                    // saves straight away.
                    return false
                }
                return true
            }
        }
        return true
    }

    /**
     * Either answer stores "N", so the merge prompt is not shown again.
     */
    private fun onMergeConfirmed(
        localInterestTopics: ArrayList<MenuItemModel>?,
        dialog: DialogInterface?,
        which: Int,
    ) {
        activity?.let { AppUtils.putStringPref(it, "show_merge_popup", "N") }
        // Marks the local selections in topicsList and saves without rendering the grid first;
        // navigation follows from saveTopics.
        applyMergedTopics(localInterestTopics)
    }

    private fun onMergeKeepLocal(
        localInterestTopics: ArrayList<MenuItemModel>?,
        dialog: DialogInterface?,
        which: Int,
    ) {
        activity?.let { AppUtils.putStringPref(it, "show_merge_popup", "N") }

        // Cancel replaces the server list with the whole local list. This path is reachable only
        // when the local list is non-empty.
        topicsList = localInterestTopics!!
        updateTopicsUi()
    }

    /**
     * Runs after a login. "Local" here is the current topicsList, the selection made before
     * logging in, and "live" is the server list just fetched. Whatever the outcome, it always ends
     * in saveTopics.
     */
    private fun mergeAndSaveTopics(liveInterestTopics: ArrayList<MenuItemModel>) {
        val myInterestTopics = AppUtils.getStringPref(activity!!, "myinterest_topics")
        val localInterestTopics: ArrayList<MenuItemModel> = ArrayList()
        topicsList.forEach {
            localInterestTopics.add(it)
        }
        val liveInterestTopicsCopy: ArrayList<MenuItemModel> = ArrayList()

        liveInterestTopics.forEach {
            liveInterestTopicsCopy.add(it)
        }
        var showPopupScreen = false
        if (localInterestTopics != null && localInterestTopics.isNotEmpty()) {
            for (liveInterestTopic in liveInterestTopicsCopy) {
                for (localInterestTopic in localInterestTopics) {
                    if (liveInterestTopic.slug.equals(
                            localInterestTopic.slug
                        ) && !liveInterestTopic.isSelected.equals(
                            localInterestTopic.isSelected
                        ) && localInterestTopic.isSelected.equals("1")
                    ) {
                        showPopupScreen = true
                        break
                    }
                }
            }

            if (showPopupScreen) {
                AlertDialog.Builder(context)
                    .setTitle(resources.getString(R.string.merge))
                    .setCancelable(false)
                    .setMessage(resources.getString(R.string.interested_topic_merge))
                    .setPositiveButton(
                        resources.getString(R.string.merge),
                        DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            AppUtils.putStringPref(activity!!, "show_merge_popup", "N")
                            if (localInterestTopics != null && localInterestTopics.isNotEmpty()) {
                                for (liveInterestTopic in liveInterestTopics) {
                                    for (localInterestTopic in localInterestTopics) {
                                        if (liveInterestTopic.slug.equals(
                                                localInterestTopic.slug
                                            ) && !liveInterestTopic.isSelected.equals(
                                                localInterestTopic.isSelected
                                            ) && localInterestTopic.isSelected.equals("1")
                                        ) {
                                            // Adds the pre-login selection on top of the server
                                            // selection. Topics selected only on the server keep
                                            // their "1".
                                            liveInterestTopic.isSelected = "1"
                                        }
                                    }
                                }
                            }

                            // From here on, the server list with the merged flags becomes the list
                            // that gets saved.
                            topicsList = liveInterestTopics
                            saveTopics()
                        })
                    .setNegativeButton(
                        R.string.cancel,
                        DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            AppUtils.putStringPref(
                                activity!!,
                                "show_merge_popup",
                                "N"
                            )
                            // Declining saves the pre-login topicsList unchanged, overwriting the
                            // server selection.
                            saveTopics()
                        })
                    .setIcon(R.drawable.ic_also_read_fire)
                    .show()
            } else {
                saveTopics()
            }
        } else {
            saveTopics()
        }
    }

    /**
     * A logged-in user restarts MainActivity; otherwise a TutorialActivity host shows its login
     * fragment. Any other host does nothing.
     */
    private fun finishTutorialFlow() {
        if (GarveFen.instance.isUserLoggedIn()) {
            if (activity != null) {
                activity?.let { TutorialActivity.markTutorialShown(it) }
                val intent = Intent(activity, MainActivity::class.java)
                // Clearing the task drops the tutorial from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                activity?.finish()
            }
        } else if(activity is TutorialActivity){
            (activity as TutorialActivity).addLoginFragment()
        }
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logdExt("$requestCode, $resultCode, $data")

        // Only a successful login with this fragment's code continues; a cancelled login saves
        // nothing.
        if (this .requestCode == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                progressBar.visibility = View.VISIBLE
                val userId = RequestParams.userDetail.userId
                val request = mLoginViewModel.getInterestedTopics(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ results: InterestedTopicsModel ->
                    progressBar.visibility = View.GONE
                    if(results.status.equals("1")) {
                        // A good reload merges against the new account's topics. Any other status
                        // saves the current selection as it is.
                        mergeAndSaveTopics(ArrayList(results.topics!!))
                    } else {
                       saveTopics()
                    }

                    }, { throwable: Throwable? -> logdExt("error from saveInterested topic API $throwable")
                })
                // Disposed in onDestroy like the other requests.
                activeRequests.add { request.dispose() }
            }
        }
    }

    /**
     * Changes the topicsList objects in place. A live topic becomes "1" when a local topic with
     * the same slug is "1" and the flags differ, and no topic is ever cleared.
     */
    private fun applyMergedTopics(localInterestTopics: ArrayList<MenuItemModel>?) {
        if (localInterestTopics != null && localInterestTopics.isNotEmpty()) {
            for (liveInterestTopic in topicsList) {
                for (localInterestTopic in localInterestTopics) {
                    if (liveInterestTopic.slug.equals(localInterestTopic.slug)
                        && !liveInterestTopic.isSelected.equals(localInterestTopic.isSelected)
                        && localInterestTopic.isSelected.equals("1")
                    ) {
                        liveInterestTopic.isSelected = "1"
                    }
                }
            }
        }
        saveTopics()
    }

    /**
     * Stores the whole list, unselected entries included, as JSON under myinterest_topics for the
     * next loadTopics to compare.
     */
    private fun persistTopicsLocally() {
        val jsonString = Gson().toJson(topicsList)
        AppUtils.putStringPref(activity!!, "myinterest_topics", jsonString)
    }

    private fun updateTopicsUi() {
        val selectedTopics = ArrayList<MenuItemModel>()
        topicsList.forEach {
            if (it.isSelected.equals("1")) {
                selectedTopics.add(it)
            }
        }
        // Users who already have a selection skip the grid, unless the screen was opened as a
        // filter or as the home-page preference.
        if (!selectedTopics.isEmpty() && !isShowFilter && !isHomePagePreference) {
            callback?.openFragment(generateFilterFragment(), null, "slide_right")
            return
        }

        clMainContainer.visibility = View.VISIBLE
        if (topicsList.size > 0) {
            for (idx in 0 until topicsList.size) {
                if (topicsList[idx].isSelected == "1") {
                    // Entries are appended to selectedItems without clearing it first.
                    selectedItems.add(topicsList[idx])
                }
            }

            // When nothing is selected outside the tutorial, the button keeps whatever state it
            // already has.
            if (selectedItems.size > 0) {
                activity?.resources?.getString(R.string.save_btn_placeholder)?.let {
                    updateSaveButton(
                        it,
                        R.drawable.button_green_bg,
                        View.VISIBLE,
                        R.color.white
                    )
                }
            } else {
                if (fromSource!=null && fromSource.equals("tutorial")) {
                    context?.resources?.getString(R.string.choose_later)?.let {
                        updateSaveButton(
                            it,
                            R.drawable.button_white_bg,
                            View.VISIBLE,
                            R.color.mynews_text_color
                        )
                    }
                }
            }
            // The progress bar is hidden only in this branch, when topics were returned.
            progressBar.visibility = View.GONE
            topicsAdapter?.setItems(topicsList)
        } else {
            // When no topics come back, the button shows "choose later" in the tutorial and is
            // hidden everywhere else.
            if (fromSource!=null && fromSource.equals("tutorial")) {
                context?.resources?.getString(R.string.choose_later)?.let {
                    updateSaveButton(
                        it,
                        R.drawable.button_white_bg,
                        View.VISIBLE,
                        R.color.mynews_text_color
                    )
                }
            } else {
                context?.resources?.getString(R.string.choose_later)?.let {
                    updateSaveButton(
                        it,
                        R.drawable.button_white_bg,
                        View.GONE,
                        R.color.mynews_text_color
                    )
                }
            }
        }
    }

    /**
     * Without a context, the text and visibility are still applied but the background is set to
     * null and the colour is left unchanged.
     */
    private fun updateSaveButton(text: String, backgroundRes: Int, visibility: Int, color: Int) {
        saveButton.text = text
        if (context?.resources != null) {
            saveButton.setTextColor(context?.resources?.getColor(color)!!)
        }
        saveButton.setBackgroundDrawable(
            if (context?.resources != null) context?.resources?.getDrawable(backgroundRes) else null)
        saveButton.visibility = visibility
    }

    /**
     * Each call sets a new click listener on the retry button, replacing the previous one, and
     * clicks are routed through UiDispatcher.
     */
    private fun showRetryError(errorMessage: CharSequence?) {
        progressBar.hide()
        retryContainer.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        btnRetry.setOnClickListener {
            UiDispatcher.schedule {
                onRetryLoad()
            }
        }
    }
}
