package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garvefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import start.AppRule
import start.Host

/**
 * On a phone of 360 by 740 dp, the screens within three touches of the start are reached
 * by touching their controls, and every control and text that they show has a size and lies on the
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class PhoneScreensTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun theFirstScreensAreReachedByTouchAndShowTheirControlsOnScreen() {
        val tutorial = Host.follow(Host.launch(Host.launcherIntent()))
        val main = touch(tutorial, tutorial.findViewById(R.id.tut_text_started)) as MainActivity
        Host.awaitText(main, "Rain floods the coastal towns")
        checkShown(main.window.decorView)

        // The bottom tabs, the VIP button over their middle, and home again.
        for ((tab, shown) in listOf(R.id.action_magazine to "Weekly Digest", R.id.custom_fab to "Audio Series", R.id.action_ebook to "Novels",
            R.id.action_my_library to main.getString(R.string.info_login), R.id.action_home to "Rain floods the coastal towns")) {
            touch(main, main.findViewById(tab))
            assertTrue(shown, shown in Host.awaitText(main, shown))
            checkShown(main.window.decorView)
        }

        // Search, from the bar.
        touch(main, main.findViewById(R.id.action_search))
        checkShown(main.findViewById<View>(R.id.search_list_fragment_iv_voice_search).rootView)
        main.onBackPressed()
        Host.settle(2, main)

        // A story of the feed.
        val story = touch(main, Host.findText(main.window.decorView, "Rain floods the coastal towns")!!)
        assertEquals(StoryPagerActivity::class.java, story.javaClass)
        checkShown(story.window.decorView)
        story.finish()
        Host.returnTo(main)

        // The drawer's Subscribe asks a guest to sign in; its dialog's Cancel closes it.
        main.setupDrawer()
        Host.settle(4, main)
        checkShown(main.window.decorView)
        touch(main, Host.findText(main.findViewById(R.id.nav_menu_recyclerview), main.getString(R.string.subscribe_menu_placeholder))!!)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        checkShown(dialog.window!!.decorView)
        touch(main, dialog.findViewById(R.id.btn_negative), dialog.window!!.decorView)
        assertFalse(dialog.isShowing)

        // The drawer's Login opens the login screen.
        main.setupDrawer()
        Host.settle(4, main)
        val login = touch(main, Host.findText(main.findViewById(R.id.nav_menu_recyclerview), main.getString(R.string.login))!!)
        assertEquals(LoginActivity::class.java, login.javaClass)
        checkShown(login.window.decorView)
    }

    /** Touches [view] at its centre, as a finger on [window] would, and answers the screen then shown. */
    private fun touch(screen: Activity, view: View, window: View = screen.window.decorView): Activity {
        checkShown(view, window)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
            window.dispatchTouchEvent(event)
            event.recycle()
        }
        Host.settle(4, screen)
        return Host.follow(screen)
    }

    /** Each control and text shown under [view] has a size and, unless a list or pager scrolls it in, lies inside [window]. */
    private fun checkShown(view: View, window: View = view.rootView) {
        if (view.visibility != View.VISIBLE) return
        val used = view.hasOnClickListeners() || (view is TextView && view.text.isNotBlank())
        if (used) {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val place = "${view.resources.getResourceEntryName(view.id.takeIf { it != View.NO_ID } ?: android.R.id.empty)} ${(view as? TextView)?.text} at ${at.toList()} ${view.width}x${view.height}"
            assertTrue("0 px: $place", view.width > 0 && view.height > 0)
            assertTrue("off the screen: $place", scrolls(view) || (at[0] >= 0 && at[1] >= 0 && at[0] + view.width <= window.width && at[1] + view.height <= window.height))
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { checkShown(view.getChildAt(it), window) }
    }

    /** Whether [view] is, or lies in, a list, pager or scroll view that brings its content in by scrolling. */
    private fun scrolls(view: View): Boolean = generateSequence(view) { it.parent as? View }.any {
        it is androidx.recyclerview.widget.RecyclerView || it is android.widget.ScrollView || it is android.widget.HorizontalScrollView ||
            it is androidx.core.widget.NestedScrollView || it is androidx.viewpager.widget.ViewPager || it is android.widget.AbsListView
    }
}
