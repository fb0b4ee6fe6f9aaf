/*
 * Gives the app's fragments a shared lifecycle: attaching stores the host as a HomeNavigator
 * callback and detaching drops it, so every navigation call goes through a nullable reference. The
 * base options menu handles search, notifications and the news filter by scheduling each
 * navigation on UiDispatcher, which then asks the callback to replace or open a fragment. Once the
 * view exists, a non-null getTitle2 result is copied to the host toolbar. When the view is
 * destroyed, the subscriptions in disposables are cleared and UiDispatcher's pending work is
 * cancelled.
 */
package app.ui.fragments

import analytics.HomeNavigator
import analytics.TrackingSource
import analytics.trackEvent
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import app.state.UiDispatcher
import com.garvefen.R
import io.reactivex.disposables.CompositeDisposable

/**
 * Base class for the app's fragments; the host must implement [HomeNavigator]
 */
open class BaseFragment : Fragment() {

    private var toolbarEnabled: Boolean = false

    var callback: HomeNavigator? = null
        private set

    /**
     * Subclasses add their subscriptions here; onDestroyView calls clear rather than dispose, so
     * the same container can take subscriptions for a recreated view.
     */
    val disposables = CompositeDisposable()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Sets the callback here only below M; from M on, the Context overload does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setCallback(activity)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onAttach(context: Context) {
        super.onAttach(context)
        setCallback(context)
    }

    private fun setCallback(context: Context) {
        // A host that is not a HomeNavigator fails attachment at once with a RuntimeException
        // instead of leaving callback null.
        if (context is HomeNavigator) {
            callback = context
        } else {
            throw RuntimeException(("$context must implement FragmentCallback methods"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Each of the three known items defers its navigation through UiDispatcher and returns
        // true to consume the event; any other item falls through to Fragment's default handling.
        when(item.itemId) {
            R.id.action_search -> UiDispatcher.instance.schedule(Runnable {
                openSearch()
            })

            R.id.action_notification -> UiDispatcher.instance.schedule(Runnable {
                openNotifications()
            })

            R.id.action_my_news_filter -> {
                UiDispatcher.instance.schedule(Runnable {
                    openFilter()
                })
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }


    private fun openSearch() {
        // An empty Bundle gives the search screen non-null arguments; its tag is the fixed
        // "SearchScreen" rather than the class name.
        callback?.replaceFragment(SearchListFragment().apply { arguments = Bundle() }, "SearchScreen", "slide_down")
    }

    private fun openNotifications() {
        val fragment: BaseFragment = NotificationCenterFragment()
        callback?.replaceFragment(fragment,fragment.getScreenName(), "slide_left")
    }
    private fun openFilter() {

        val fragment = MyNewsFilterFragment()

        val bundle = Bundle()
        bundle.putBoolean("IS_SHOW_FILTER", true)
        fragment.arguments = bundle
        // Unlike the other two menu actions this uses openFragment, and IS_SHOW_FILTER=true is the
        // only argument passed.
        callback?.openFragment(fragment, fragment.getScreenName(), "slide_down")
        context.trackEvent(TrackingSource.EVENT, "[EditMyNews] ", Bundle().apply { putString("action", "TapEditMyNews") }, "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateToolbarTitle()
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onDestroyView() {
        disposables.clear()
        UiDispatcher.instance.cancelPending()
        super.onDestroyView()
    }

    /**
     * @return the title shown in the toolbar, or null to leave the toolbar title unchanged
     */
    open fun getTitle2(): String? {
        return null
    }

    fun isToolbarEnabled(): Boolean {
        return toolbarEnabled
    }

    fun setToolbarEnabled(toolbarEnabled: Boolean) {
        this.toolbarEnabled = toolbarEnabled
    }

    fun popBackStack() {
        fragmentManager?.popBackStack()
    }

    /**
     * @return the [Fragment] name
     */
    fun getScreenName(): String {
        // Uses the runtime class, so for a NotificationCenterFragment instance the screen name and
        // default tag are "NotificationCenterFragment".
        return javaClass.simpleName
    }

    // Kotlin callers also read the name as a property.
    @get:JvmName("screenNameValue")
    val screenName: String
        get() = getScreenName()

    /**
     * The tag the fragment is added under; the same as the screen name.
     */
    open fun getFragmentTag(): String = getScreenName()

    /**
     * Called when the bottom-navigation tab showing this fragment is selected again; does nothing
     * unless a fragment overrides it.
     */
    open fun onTabReselected() {}

    open fun updateToolbarTitle() {
        // The base getTitle2 returns null, so nothing changes unless a subclass overrides it; an
        // empty string, as MagazinePreviewFragment returns, blanks the title.
        if (isAdded && getTitle2() != null) {
            val toolbar = callback?.getToolbar()
            toolbar?.title = getTitle2()
        }
    }

}
