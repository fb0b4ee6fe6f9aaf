package analytics

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

/**
 * Implemented by the activity that hosts the app's fragments: fragments, adapters and view holders
 * ask it to show another fragment or to reach the toolbar. [tag] names the fragment (usually its
 * screen name) and [animation] is one of "slide_left", "slide_right", "slide_up", "slide_down" or
 * "" for none.
 */
interface HomeNavigator {

    /** Shows [fragment] in place of the current one. */
    fun replaceFragment(fragment: Fragment, tag: String?, animation: String?)

    /** Shows [fragment] over the current one, on the back stack under [addToBackstack]. */
    fun openFragment(fragment: Fragment, addToBackstack: String?, animation: String?)

    fun openFragment(fragment: Fragment, animType: String?) = openFragment(fragment, null, animType)

    fun showFragment(fragment: Fragment, tag: String?, animation: String?)

    fun getToolbar(): Toolbar?

    /** The host's bottom navigation bar, or null when the host has none. */
    val bottomNavigation: View? get() = null

    /** Reports a user action, named by the pair's first value, with its subject. */
    fun addAnalyticsParams(params: Pair<String, Any?>)
}
