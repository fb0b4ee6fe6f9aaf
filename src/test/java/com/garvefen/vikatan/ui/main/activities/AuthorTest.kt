/*
 * Opens a story from the home feed, taps the author byline inside the story's element list, and
 * checks that the profile fragment shown on the story screen lists the author's stories. It also
 * checks that the server behind app.api was asked for the first page of twenty of them.
 */
package com.garvefen.vikatan.ui.main.activities

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.adapters.StoryAdapter2
import app.ui.fragments.AuthorProfileFragment
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** The author named on a story opens their profile with their stories from the server. */
@RunWith(RobolectricTestRunner::class)
class AuthorTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun authorOnAStoryOpensTheirProfile() {
        val main = app.mainScreen()
        Host.awaitText(main, "Rain floods the coastal towns")
        Host.tapText(main, "Rain floods the coastal towns")
        val story = Host.follow(main) as FragmentActivity
        val elements = Host.find(story.window.decorView, RecyclerView::class.java) { it.adapter is StoryAdapter2 }!!
        Host.tapInList(story, elements, "Staff Reporter")

        // The profile is taken as the last fragment of the story screen, so it must be added there
        // and not on a new screen. If it is not, the assertion message prints what was found.
        val profile = story.supportFragmentManager.fragments.last()
        assertTrue(profile.toString(), profile is AuthorProfileFragment)
        val shown = Host.awaitText(story, "Rain floods the coastal towns", within = profile.requireView())
        assertTrue(shown.toString(), "Staff Reporter" in shown)
        assertTrue(app.api.requests().any { it.startsWith("GET /api/v1/authors/7/collection?limit=20&offset=0") })
    }
}
