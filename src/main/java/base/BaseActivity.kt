package base

import analytics.HomeNavigator
import analytics.TrackingSource
import analytics.trackEvent
import app.ui.fragments.ResizeTextDialogFragment
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.garvefen.R
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's activities. It hosts the screens' fragments in R.id.home_container, keeps the
 * toolbar set with [setToolbar], and holds the subscriptions of the activity, which are disposed
 * in onDestroy.
 *
 * Fragment changes: whenever the back stack changes, [onFragmentChanged] runs. By default it calls
 * [refreshHomeLayout], [updateToolbarForFragment] and [onHomeFragmentChanged] and expands the app
 * bar, so a subclass overrides whichever hook fits it.
 *
 * Animation names are "slide_up", "slide_down", "slide_left", "slide_right", the "_slow" variants
 * of these, or "" for none.
 */
open class BaseActivity : AppCompatActivity(), HomeNavigator {

    private var toolbar: Toolbar? = null

    @get:JvmName("compositeDisposableValue")
    val compositeDisposable = CompositeDisposable()

    private val backStackListener = FragmentManager.OnBackStackChangedListener { onFragmentChanged() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    override fun onDestroy() {
        supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Runs [onAttachViews] once the content view is set.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        onAttachViews()
    }

    fun compositeDisposable(): CompositeDisposable = compositeDisposable

    fun getCompositeDisposable(): CompositeDisposable = compositeDisposable

    /**
     * The same container, under the name the activities use.
     */
    val disposables: CompositeDisposable
        @JvmName("disposablesValue") get() = compositeDisposable

    fun getDisposables(): CompositeDisposable = compositeDisposable

    fun setToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar
    }

    override fun getToolbar(): Toolbar? = toolbar

    /**
     * The fragment shown in R.id.home_container, or null when there is none.
     */
    fun getCurrentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.home_container)

    val topFragment: Fragment?
        get() = getCurrentFragment()

    /**
     * Shows [fragment] in place of the current one; back returns to the current one.
     */
    override fun replaceFragment(fragment: Fragment, tag: String?, animation: String?) {
        commit(fragment, tag, animation, replace = true, backStackName = tag)
    }

    /**
     * Shows [fragment] over the current one; back removes it again.
     */
    fun addFragment(fragment: Fragment, tag: String?, animation: String?) {
        commit(fragment, tag, animation, replace = false, backStackName = tag)
    }

    override fun openFragment(fragment: Fragment, addToBackstack: String?, animation: String?) {
        commit(fragment, addToBackstack, animation, replace = false, backStackName = addToBackstack)
    }

    override fun showFragment(fragment: Fragment, tag: String?, animation: String?) {
        addFragment(fragment, tag, animation)
    }

    fun pushFragment(fragment: Fragment, tag: String?, animation: String?) {
        addFragment(fragment, tag, animation)
    }

    fun navigateTo(fragment: Fragment, tag: String?, animation: String?) {
        replaceFragment(fragment, tag, animation)
    }

    /**
     * Makes [fragment] the screen's content, without a back stack entry.
     */
    fun loadFragment(fragment: Fragment, tag: String?, animation: String?) {
        commit(fragment, tag, animation, replace = true, backStackName = null, addToBackStack = false)
    }

    /**
     * Sends the action named by the pair's first value, with the second as its label, as an
     * analytics event. The event that names the text-size dialog also shows it.
     */
    override fun addAnalyticsParams(params: Pair<String, Any?>) {
        val data = Bundle().apply { putString("action", params.first) }
        trackEvent(this, TrackingSource.EVENT, params.first, data, params.second?.toString() ?: "")
        if (params.first == "event_inflate_resize_text_dialog_fragment") {
            ResizeTextDialogFragment().show(supportFragmentManager, params.first)
        }
    }

    /**
     * Called after the fragment back stack has changed.
     */
    open fun onFragmentChanged() {
        refreshHomeLayout()
        updateToolbarForFragment()
        onHomeFragmentChanged()
        getAppBar()?.setExpanded(true, true)
    }

    /**
     * Updates the screen's layout for the fragment now shown.
     */
    open fun refreshHomeLayout() {}

    /**
     * Updates the toolbar for the fragment now shown.
     */
    open fun updateToolbarForFragment() {}

    open fun onHomeFragmentChanged() {}

    /**
     * Runs right after setContentView, once the layout's views exist.
     */
    open fun onAttachViews() {}

    /**
     * Reloads the screen's content; subclasses that can refresh override it.
     */
    open fun refreshData() {}

    /**
     * Called when the tutorial pages are ready to be shown.
     */
    open fun onTutorialReady() {}

    /**
     * A callback with nothing to do; the screens that take part in an API error flow override it.
     */
    open fun noOp() {}

    open fun getAppBarLayout(): AppBarLayout? = null

    open fun getAppBar(): AppBarLayout? = getAppBarLayout()

    private fun commit(
        fragment: Fragment,
        tag: String?,
        animation: String?,
        replace: Boolean,
        backStackName: String?,
        addToBackStack: Boolean = true
    ) {
        val transaction = supportFragmentManager.beginTransaction()
        setAnimation(transaction, animation)
        if (replace) {
            transaction.replace(R.id.home_container, fragment, tag)
        } else {
            transaction.add(R.id.home_container, fragment, tag)
        }
        if (addToBackStack) {
            transaction.addToBackStack(backStackName)
        }
        // Results of network calls can arrive after onSaveInstanceState; the change is kept
        // rather than throwing.
        transaction.commitAllowingStateLoss()
    }

    private fun setAnimation(transaction: FragmentTransaction, animation: String?) {
        when (animation) {
            "slide_up" -> transaction.setCustomAnimations(R.anim.slide_up, 0, 0, R.anim.slide_down)
            "slide_up_slow" -> transaction.setCustomAnimations(R.anim.slide_up_slow, 0, 0, R.anim.slide_down_slow)
            "slide_down", "slide_down_slow" -> transaction.setCustomAnimations(R.anim.slide_down_in_anim, 0, 0, R.anim.slide_up_out_anim)
            "slide_left", "slide_left_slow" -> transaction.setCustomAnimations(
                android.R.anim.slide_in_left, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right
            )
            "slide_right", "slide_right_slow" -> transaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.fade_out
            )
        }
    }
}
