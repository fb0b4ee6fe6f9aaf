package com.garvefen.vikatan.ui.main.activities

import android.content.Intent
import android.webkit.WebView
import com.garvefen.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppRule
import start.Host

/** The games link opens the web screen on the games page; a web story's link opens the web story screen on it. */
@RunWith(RobolectricTestRunner::class)
class WebTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun gamesLinkOpensTheWebScreenOnItsPageAndAWebStoryLinkOpensTheStory() {
        val web = Host.follow(Host.openLink("https://www.newsportal.example/mobile-deeplink/games"))
        assertEquals(WebActivity::class.java, web.javaClass)
        assertEquals("https://games.example/?source=app&pfrom=appmenux&id=NzM0N3E0bg==&utype=T", shadowOf(web.findViewById<WebView>(R.id.activity_web)).lastLoadedUrl)

        val story = Host.follow(Host.openLink("https://www.newsportal.example/ampstories/river-day"))
        assertEquals(WebStoriesActivity::class.java, story.javaClass)
        val pages = story.findViewById<WebView>(R.id.webstories_webview)
        assertEquals("https://www.newsportal.example/ampstories/river-day", shadowOf(pages).lastLoadedUrl)
        // The story's link to its next page, off the site, loads in the same screen.
        shadowOf(pages).webViewClient.shouldOverrideUrlLoading(pages, "https://stories.example/river-day/2")
        assertEquals("https://stories.example/river-day/2", shadowOf(pages).lastLoadedUrl)

        // Its mail link, with no subject, opens the mail composer with the body as it was written.
        shadowOf(pages).webViewClient.shouldOverrideUrlLoading(pages, "mailto:?body=Tea%2Bbuns%20by%20the%20river")
        val mail = shadowOf(story).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("" to "Tea+buns by the river", mail.getStringExtra(Intent.EXTRA_SUBJECT) to mail.getStringExtra(Intent.EXTRA_TEXT))
    }
}
