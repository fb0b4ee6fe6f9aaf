/*
 * Shows the notifications stored in the local database as a list, with a toolbar switch that
 * mirrors and changes push opt-in. onCreate opens the database, and onCreateView inflates the
 * binding, registers the settings launcher, logs the screen view and clears the "count"
 * preference. onViewCreated reads the rows off the main thread and turns them into Story objects,
 * then shows the list or the empty text, hides the action bar and builds the header. onResume
 * re-syncs the switch with the system permission each time, and onDestroy shows the action bar
 * again.
 */
package app.ui.fragments

import analytics.AppPreferences
import analytics.AppConstants
import analytics.AnalyticsTracker
import analytics.EventType
import analytics.ViewUtils
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.adapters.NotificationAdapter
import app.ui.binding.NotificationsFragmentBinding
import com.google.firebase.messaging.FirebaseMessaging
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.database.entities.NotificationEntity
import com.webengage.sdk.android.Channel
import com.webengage.sdk.android.WebEngage
import java.util.ArrayList
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.activity.result.contract.ActivityResultContracts
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class NotificationCenterFragment : BaseFragment() {

    lateinit var binding: NotificationsFragmentBinding
    private var database: AppDatabase? = null

    private var adapter: NotificationAdapter? = null
    private lateinit var notificationPermissionLauncher: ActivityResultLauncher<Intent>


    /**
     * Reports whether the system lets this app post notifications. Below API 24 (N) there is no
     * such query, so it reports true.
     */
    private fun checkNotificationPermission(): Boolean {
        val manager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.areNotificationsEnabled()
        } else {
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens the handle only while the field is unset. loadStories reads through it.
        if (database == null) {
            database = AppDatabase.getOrCreateDatabase(context as Context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = NotificationsFragmentBinding.inflate(inflater, container, false)
        // Registration has to happen before the fragment reaches STARTED, and onCreateView runs
        // before that. openNotificationSettings uses this launcher.
        notificationPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onPermissionResult(result)
            }
        ViewUtils.trackEvent(
            activity,
            EventType.SCREEN,
            "[Notification Center ] ",
            null,
            ""
        )
        AppPreferences.trackScreenView(context as Activity, "Notification Center ", "")
        // Clears the stored "count" preference each time this view is built.
        AppPreferences.putStringPref(context as Activity, "count", "")
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the action-bar hiding done in onViewCreated.
        val activity = activity as? AppCompatActivity
        activity?.supportActionBar?.show()
    }

    private fun onPermissionResult(result: ActivityResult) {
        result.resultCode
    }

    private fun setupNotificationToggle() {
        // Writes the live permission state under notificationKey, so the stored flag follows the
        // system setting on every resume.
        val sharedPreferences = activity?.getSharedPreferences(AppConstants.notificationStatusKey, Context.MODE_PRIVATE)

        sharedPreferences?.edit()?.putBoolean(
            AppConstants.notificationKey,
            checkNotificationPermission()
        )?.apply()


        // apply() updates the in-memory preferences at once, so this read returns the value just
        // written. If the system has disabled notifications, it reads false. The default true
        // applies only when the key is absent. The !! needs an attached activity.
        val isNotificationEnabled = sharedPreferences!!.getBoolean(AppConstants.notificationKey, true)
        "===checkpermission${checkNotificationPermission()}".logdExt()
        val toggle = binding.toolbar.notificationSwitch
        // On the first call no listener is attached yet, so this does not run the opt-in logic. On
        // later resumes the previous listener is still set, so a changed permission state fires it
        // and re-syncs the topic and the opt-in.
        toggle?.isChecked = checkNotificationPermission()

        // Checked subscribes to the "vikatan-all" topic and opts push in, and unchecked reverses
        // both. Each branch also logs its status.
        toggle?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                logNotificationStatus("Enabled")
                "===checkpermissionENABLED".logdExt()
                FirebaseMessaging.getInstance().subscribeToTopic("vikatan-all")
                WebEngage.get().setRegistrationID(FirebaseMessaging.getInstance().token.toString())

                WebEngage.get().user().setOptIn(Channel.PUSH,true)
            } else {
                "===checkpermissionDISABLED".logdExt()
                logNotificationStatus("Disabled")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("vikatan-all")
                WebEngage.get().user().setOptIn(Channel.PUSH,false)
            }
        }

        // Open system notification settings on tap
        toggle?.setOnClickListener { openNotificationSettings(it) }
    }


    /**
     * The result goes to onPermissionResult. The switch itself is refreshed by onResume when the
     * user comes back from system settings.
     */
    private fun openNotificationSettings(view: View) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        notificationPermissionLauncher.launch(intent)
    }


    /**
     * Hides the list and shows the empty text when there are no stored notifications.
     */
    private fun showEmptyView() {
        binding.recyclerView?.visibility = View.GONE
        binding.emptyText?.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Wraps the database read so that it emits a single list.
        val observable = Observable.create<ArrayList<Story>> { emitter ->
            loadStories(emitter)
        }

        // Subscribing on io keeps the query off the main thread, and observing on the main thread
        // lets the views be touched. Zero rows give an empty list and showEmptyView runs. Three
        // rows fill the adapter with three stories.
        disposables.add(
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { stories ->
                    if (stories == null || stories.isEmpty()) showEmptyView()
                    else {
                        // The adapter is built once and reused, and set on each new list view.
                        // Later emissions only replace its items through setItems.
                        if (adapter == null) {
                            adapter = NotificationAdapter(stories,callback)
                        }
                        binding.recyclerView?.adapter = adapter
                        adapter?.setItems(stories)
                        binding.recyclerView?.visibility = View.VISIBLE
                    }
                }
        )

        val activity = activity as? AppCompatActivity
        // The action bar stays hidden while this screen is shown, and onDestroy shows it again.
        activity?.supportActionBar?.hide()
        showHeader(getString(R.string.notification_center))
    }


    /**
     * Sets up the fragment's own toolbar: a white background, a back arrow that pops the back
     * stack, the share button hidden, a disabled title holding the given text and the switch
     * shown. The !! calls need an attached activity and toolbar.
     */
    fun showHeader(title: String) {
        "callfrom==binding".logdExt()
        binding.toolbar!!.let { toolbarBinding ->
            toolbarBinding.toolbarLayout?.visibility = View.VISIBLE
            toolbarBinding.toolbarLayout?.setBackgroundColor(ContextCompat.getColor(
                activity!!,
                R.color.white
            ))

            toolbarBinding.backButton?.visibility = View.VISIBLE
            toolbarBinding.backButton?.setImageDrawable(
                ContextCompat.getDrawable(
                    activity!!,
                    R.drawable.ic_left_arrow
                )
            )

            toolbarBinding.shareButton?.visibility = View.GONE

            toolbarBinding.titleText?.apply {
                isEnabled = false
                text = title
            }

            toolbarBinding.backButton!!.setOnClickListener { popBackStack() }

            toolbarBinding.notificationSwitch.visibility = View.VISIBLE
        }
    }


    private fun loadStories(emitter: ObservableEmitter<ArrayList<Story>>) {
        val serializableList = ArrayList<Story>()
        // The cast requires the DAO to return an ArrayList, so after it the check below only tells
        // empty from non-empty.
        val notifications = database?.getNotificationDao()?.allNotifications as ArrayList<NotificationEntity>
        if (!notifications.isNullOrEmpty()) {
            // Builds one Story per entity in DAO order. For example, two entities give a two-item
            // list with thumbnail, author, subtitle, name, timestamp and summary copied across.
            for (notification in notifications) {
                serializableList.add(
                    Story(
                        notification.thumbnail, notification.author, notification.subtitle,
                        notification.name, notification.timestamp, notification.summary
                    )
                )
            }
        }
        // Emits exactly one list, possibly empty, and then completes, so the subscriber runs once
        // per subscription.
        emitter.onNext(serializableList)
        emitter.onComplete()
    }
    /**
     * Sends the same bundle {"action": status} to both trackers. The status is "Enabled" or
     * "Disabled" from the switch listener.
     */
    private fun logNotificationStatus(status: String) {
        val bundle = Bundle().apply {
            putString("action", status)
        }
        ViewUtils.trackEvent(context,
            EventType.EVENT, "NotificationStatus ", bundle, status
        )
        AnalyticsTracker.getInstance().logFirebaseEvent("NotificationStatus", bundle)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from system settings refreshes both the stored flag
        // and the switch.
        setupNotificationToggle() }

}
