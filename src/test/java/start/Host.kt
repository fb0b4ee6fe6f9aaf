package start

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garvefen.vikatan.filemanager.StorageOption
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of a phone, for the start and the tests: installs the manifest's content
 * providers (a phone does so before any activity runs), launches activities the way the launcher
 * and startActivity do, and lets the main looper and background work run.
 */
object Host {
    /**
     * What a phone does before the first activity: the app's process named after its package (as the
     * package manager does when the manifest names none), providers installed; the user has allowed
     * notifications; its internal storage volume (Robolectric's external files lie outside one) and an
     * SD card (the volume of Robolectric's external files), each of 1 GB with half of it free.
     * Robolectric runs a class's tests in one JVM, so the libraries' singletons are cleared first.
     */
    fun boot() {
        val context = RuntimeEnvironment.getApplication()
        screens.clear()
        // A new process: no WorkManager, Firebase app or Facebook SDK of an earlier test's application is left over.
        androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        androidx.startup.AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        com.google.firebase.FirebaseApp.clearInstancesForTest()
        (com.facebook.FacebookSdk::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.get(null) as java.util.concurrent.atomic.AtomicBoolean).set(false)
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Nor the app's databases, preferences and download records, opened on an earlier test's files.
        for ((type, field) in listOf(com.garvefen.vikatan.database.AppDatabase::class.java to "instance", com.garvefen.vikatan.database.databasemigration.VikatanDatabase::class.java to "instance", com.garvefen.vikatan.filemanager.AppDownloadTracker::class.java to "mInstance", app.preferences.LocalPreferenceManager::class.java to "instance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        StorageOption.INTERNAL.mRootPath = RuntimeEnvironment.getTempDirectory().createIfNotExists("storage").resolve("emulated/0").toString()
        for (volume in listOf(StorageOption.INTERNAL.mRootPath, context.getExternalFilesDir(null)!!.path.substringBefore("/Android/data"))) {
            org.robolectric.shadows.ShadowStatFs.registerStats(volume, 262_144, 131_072, 131_072)
        }
        context.applicationInfo.processName = context.packageName
        shadowOf(context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        info.providers.orEmpty().forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
    }

    /**
     * What a phone does when the app's process ends with a test: the ANR detector's thread stops (a
     * new one waits for the next application to schedule it), and the ANR reporter, the crash helper
     * and the Facebook SDK forget what they kept. Robolectric keeps the classes of tests of one
     * configuration loaded, so a later test would otherwise find the reporter started, a detector
     * whose checks ask this test's torn-down application, and the crash helper ignoring the detector
     * for good once one such check has thrown.
     */
    fun end() {
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val scheduler = Class.forName(anr.AnrDetector::class.java.name).getDeclaredField("scheduler")
        val base = unsafe.staticFieldBase(scheduler)
        (unsafe.getObject(base, unsafe.staticFieldOffset(scheduler)) as java.util.concurrent.ExecutorService).shutdownNow()
        unsafe.putObject(base, unsafe.staticFieldOffset(scheduler), java.util.concurrent.Executors.newSingleThreadScheduledExecutor())
        anr.AnrDetector::class.java.getDeclaredField("lastStack").apply { isAccessible = true }.set(null, "")
        (anr.AnrReporter::class.java.getDeclaredField("started").apply { isAccessible = true }.get(null) as java.util.concurrent.atomic.AtomicBoolean).set(false)
        fensatix.FensaTixHelper::class.java.getDeclaredField("enabled").apply { isAccessible = true }.set(null, false)
        (fensatix.FensaTixHelper::class.java.getDeclaredField("ignoredObjects").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
        (com.facebook.FacebookSdk::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.get(null) as java.util.concurrent.atomic.AtomicBoolean).set(false)
    }

    fun launcherIntent(): Intent {
        val context = RuntimeEnvironment.getApplication()
        return context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    }

    fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val screen = Robolectric.buildActivity(type, intent).setup()
        screens[screen.get()] = screen
        settle()
        return screen.get()
    }

    /** The screen that the phone opens for [link], tapped outside the app: the activity whose intent filter takes it. */
    fun openLink(link: String): Activity {
        val view = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
        return launch(view.setClassName(target.packageName, target.name))
    }

    private val screens = HashMap<Activity, org.robolectric.android.controller.ActivityController<out Activity>>()

    /** Hands [intent] to the running [screen], as a phone does for a link that reaches a screen on top. */
    fun newIntent(screen: Activity, intent: Intent) {
        screens.getValue(screen).newIntent(intent)
        settle(screen = screen)
    }

    /** Brings [screen] to the front again when the screen that it started has closed, as a phone does. */
    fun returnTo(screen: Activity) {
        screens.getValue(screen).pause().resume()
        settle(screen = screen)
    }

    /**
     * Follows each activity that [activity] starts, and those they start, to the last one; a
     * permission that one asks for, the user allows.
     */
    fun follow(activity: Activity): Activity {
        var current = activity
        while (true) {
            val next = shadowOf(current).nextStartedActivity ?: return current
            if (next.action != PackageManager.ACTION_REQUEST_PERMISSIONS) {
                current = launch(next)
                continue
            }
            val asked = shadowOf(current).lastRequestedPermission
            shadowOf(current.application).grantPermissions(*asked.requestedPermissions)
            current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
            settle(screen = current)
        }
    }

    /**
     * Plays the device's download manager for [screen]: fetches each queued request to its
     * destination, marks it done and broadcasts its completion; answers the fetched URLs in order.
     */
    fun finishDownloads(screen: Activity): List<String> {
        val downloads = shadowOf(screen.getSystemService(android.app.DownloadManager::class.java))
        return (0L..6L).filter { downloads.getRequest(it) != null }.map { id ->
            val request = shadowOf(downloads.getRequest(id))
            java.io.File(request.destination.path!!).writeBytes(java.net.URL(request.uri.toString()).readBytes())
            request.status = android.app.DownloadManager.STATUS_SUCCESSFUL
            screen.sendBroadcast(Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id))
            settle(4, screen)
            request.uri.toString()
        }
    }

    /**
     * Hosts the app's service [type] as a phone does: it is created, binds whoever binds it, and
     * [startServices] hands it the starts that the app queued for it.
     */
    fun <T : android.app.Service> hostService(type: Class<T>): org.robolectric.android.controller.ServiceController<T> {
        val context = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(type).create()
        shadowOf(context).setComponentNameAndServiceForBindService(android.content.ComponentName(context, type), service.get().onBind(Intent(context, type)))
        return service
    }

    /** Hands [service] each start the app queued for it, and lets the app run. */
    fun startServices(service: org.robolectric.android.controller.ServiceController<*>, screen: Activity) {
        val context = RuntimeEnvironment.getApplication()
        while (true) {
            val start = shadowOf(context).peekNextStartedService() ?: break
            shadowOf(context).nextStartedService
            if (start.component?.className == service.get().javaClass.name) service.withIntent(start).startCommand(0, 1)
        }
        settle(screen = screen)
    }

    /** Taps the view with the id [name] on [activity]'s screen, as a user would, and follows what it opens. */
    fun tap(activity: Activity, name: String): Activity {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        val view = activity.window.decorView.findViewById<View>(id) ?: error("no view $name on ${activity.javaClass.simpleName}")
        view.performClick()
        settle()
        return follow(activity)
    }

    /**
     * Lets the main looper and the app's background work run until the screen stops changing;
     * [screen]'s window is drawn each round, as a display would, so animations run.
     */
    fun settle(rounds: Int = 20, screen: Activity? = null) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            screen?.window?.decorView?.let { it.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(maxOf(it.width, 1), maxOf(it.height, 1), android.graphics.Bitmap.Config.ARGB_8888))) }
            Thread.sleep(100)
        }
    }

    /**
     * Lets the app run until [screen] shows [text] in the view [inside] (or in [within]) two rounds
     * running, for at most [rounds] rounds; answers the text shown there then.
     */
    fun awaitText(screen: Activity, text: String, inside: Int = android.R.id.content, rounds: Int = 150, within: View? = null): List<String> {
        var seen = 0
        var shown = emptyList<String>()
        repeat(rounds) {
            settle(1, screen)
            shown = (within ?: screen.findViewById<View>(inside))?.let { visibleText(it) }.orEmpty()
            seen = if (text in shown) seen + 1 else 0
            if (seen == 2) return shown
        }
        return shown
    }

    /** The visible view showing [text], or null. */
    fun findText(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) (0 until view.childCount).forEach { i -> findText(view.getChildAt(i), text)?.let { return it } }
        return null
    }

    /** Taps [text] where a user would: on the nearest view around it that answers a tap. */
    fun tapText(activity: Activity, text: String) = tap(findText(activity.window.decorView, text) ?: error("no \"$text\" on screen"))

    /** Taps the nearest view around [shown] that answers a tap, and lets the app run. */
    private fun tap(shown: View) {
        var view = shown
        while (!view.hasOnClickListeners() && !view.isClickable) view = view.parent as View
        view.performClick()
        settle()
    }

    /** Scrolls [list] until it shows [text], then taps it there. */
    fun tapInList(screen: Activity, list: androidx.recyclerview.widget.RecyclerView, text: String) = tap(showInList(screen, list, text))

    /** Scrolls [list] until it shows [text], as a reader does, and answers the view showing it; the list may still be filling, so it looks three times. */
    fun showInList(screen: Activity, list: androidx.recyclerview.widget.RecyclerView, text: String): TextView {
        repeat(3) {
            for (position in 0 until (list.adapter?.itemCount ?: 0)) {
                scroll(list, position)
                settle(1, screen)
                return find(list, TextView::class.java) { it.text.toString() == text || it.text.toString().trim() == text } ?: continue
            }
            settle(4, screen)
        }
        error("no \"$text\" in the list: ${scrolledText(list)} of ${list.adapter?.itemCount}, ${list.isShown}")
    }

    /** Scrolls [list] to [position] and lays it out at once, as the next frame of a display would. */
    private fun scroll(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        list.scrollToPosition(position)
        // A list that has no size yet is left to its window's first layout.
        if (list.width == 0 || list.height == 0) return
        val exactly = View.MeasureSpec.EXACTLY
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, exactly), View.MeasureSpec.makeMeasureSpec(list.height, exactly))
        list.layout(list.left, list.top, list.right, list.bottom)
    }

    /** The text a reader sees scrolling [list] from top to bottom. */
    fun scrolledText(list: androidx.recyclerview.widget.RecyclerView): List<String> {
        val seen = LinkedHashSet<String>()
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            scroll(list, position)
            settle(1)
            (0 until list.childCount).forEach { seen.addAll(visibleText(list.getChildAt(it))) }
        }
        return seen.toList()
    }

    /** The fragment on the current page of the first shown pager of [screen]. */
    fun currentPage(screen: Activity): androidx.fragment.app.Fragment {
        val pager = find(screen.window.decorView, androidx.viewpager.widget.ViewPager::class.java)!!
        val pages = pager.adapter as androidx.fragment.app.FragmentStatePagerAdapter
        return pages.instantiateItem(pager, pager.currentItem) as androidx.fragment.app.Fragment
    }

    /** The first shown view of type [type] under [view] that [test] accepts. */
    fun <T : View> find(view: View, type: Class<T>, test: (T) -> Boolean = { true }): T? {
        if (view.visibility != View.VISIBLE) return null
        if (type.isInstance(view) && test(type.cast(view))) return type.cast(view)
        if (view is ViewGroup) (0 until view.childCount).forEach { i -> find(view.getChildAt(i), type, test)?.let { return it } }
        return null
    }

    fun visibleText(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString().trim()) else emptyList()
        val children = if (view is ViewGroup) (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) } else emptyList()
        return own + children
    }
}
