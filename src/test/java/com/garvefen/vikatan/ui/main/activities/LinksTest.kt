package com.garvefen.vikatan.ui.main.activities

import app.ui.fragments.HomePageFragment
import app.ui.fragments.ReferAndEarnFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** A link tapped outside the app opens its screen: a story, a magazine issue, a referral; a link the app does not know opens the main screen. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun eachLinkOpensItsScreen() {
        val story = Host.follow(Host.openLink("https://www.newsportal.example/mobile-deeplink/story_page/the-harbour-after-the-storm"))
        assertEquals(StoryPagerActivity::class.java, story.javaClass)
        Host.awaitText(story, "The harbour after the storm")

        val issue = Host.follow(Host.openLink("https://www.newsportal.example/mobile-deeplink/magazine_preview/47035/1794117600000"))
        assertEquals(MagazinePreviewActivity::class.java, issue.javaClass)
        Host.awaitText(issue, "Council passes the new budget")

        val unknown = Host.openLink("https://www.newsportal.example/no-such-page") as MainActivity
        Host.settle(4, unknown)
        assertTrue(unknown.supportFragmentManager.fragments.any { it is HomePageFragment })

        app.signIn(app.mainScreen() as MainActivity)
        val referral = Host.openLink("https://www.newsapp.example/mobile-deeplink/app_referral/?referral_code=RIVER7") as MainActivity
        Host.settle(4, referral)
        assertTrue(referral.supportFragmentManager.fragments.any { it is ReferAndEarnFragment })
        assertTrue(app.api.requests().toString(), app.api.requests().any { it.startsWith("POST /api/vikatan/v1/referral") })
    }

    /** A referral link that reaches the running main screen is routed from that link, not from the intent that started the screen. */
    @Test
    fun aLinkReachingTheRunningMainScreenIsRouted() {
        val main = app.mainScreen() as MainActivity
        app.signIn(main)
        Host.newIntent(main, android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://www.newsapp.example/mobile-deeplink/app_referral/?referral_code=LAKE3")))
        assertTrue(main.supportFragmentManager.fragments.any { it is ReferAndEarnFragment })
        assertTrue(app.api.requests().toString(), app.api.requests().any { it.startsWith("POST /api/vikatan/v1/referral") })
    }

    /** A link kept from the install, with no link opening the app, leaves a plain start on the main screen and is used once. */
    @Test
    fun aKeptLinkWithoutAHostStartsThePlainMainScreen() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        analytics.AppUtils.putStringPref(context, "appsflyer_deeplink", "news/the-harbour-after-the-storm")
        val main = app.mainScreen() as MainActivity
        Host.awaitText(main, "Rain floods the coastal towns")
        assertTrue(main.supportFragmentManager.fragments.any { it is HomePageFragment })
        assertEquals("", analytics.AppUtils.getStringPref(context, "appsflyer_deeplink"))
    }
}
