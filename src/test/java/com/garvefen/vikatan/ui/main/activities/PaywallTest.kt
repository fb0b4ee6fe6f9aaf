/*
 * Opens a premium story from the home list without signing in. It checks that the story screen
 * shows the subscribe button instead of the story's body, and that the button starts the
 * subscription screen.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.vikatan.subscribe.SubscriptionHomeActivity
import com.garvefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppRule
import start.Host

/** A premium story shows the paywall, not its text, to a reader without a subscription. */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun premiumStoryShowsThePaywallToANonSubscriber() {
        val main = app.mainScreen()
        Host.awaitText(main, "Rain floods the coastal towns")
        Host.tapInList(main, main.findViewById(R.id.collection_fragment_recycler_view), "Schools reopen after the holidays")
        val story = Host.follow(main)
        val subscribe = story.getString(R.string.subscribe)
        val shown = Host.awaitText(story, subscribe)
        assertTrue(shown.toString(), subscribe in shown)
        // A line starting with the headline followed by a period is how the body begins, so its
        // absence shows the body was withheld, while the headline alone may still show.
        assertTrue(shown.toString(), shown.none { it.startsWith("Schools reopen after the holidays.") })

        Host.tapText(story, subscribe)
        assertEquals(SubscriptionHomeActivity::class.java.name, shadowOf(story).nextStartedActivity.component!!.className)
    }
}
