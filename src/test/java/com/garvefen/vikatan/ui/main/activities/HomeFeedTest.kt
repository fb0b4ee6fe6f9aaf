package com.garvefen.vikatan.ui.main.activities

import apistandin.ApiStandIn
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

/** Job 4: the home feed lists the collections' stories from the server, and a tapped story opens. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    private lateinit var api: ApiStandIn

    @Before
    fun start() {
        Host.boot()
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, Paths.get("stubs/api/data"))
    }

    @After
    fun stop() = api.stop()

    @Test
    fun feedShowsTheStoriesAndATappedStoryOpens() {
        val main = Host.tap(Host.follow(Host.launch(Host.launcherIntent())), "tut_text_started")
        Host.awaitText(main, "Rain floods the coastal towns")
        val screen = Host.visibleText(main.window.decorView)
        assertTrue(screen.toString(), screen.containsAll(listOf("News", "Cinema", "Rain floods the coastal towns", "Council passes the new budget")))
        assertTrue(api.requests().any { it.startsWith("GET /v1/mobile/collection?slug=home&limit=10&offset=0") })

        Host.tapText(main, "Rain floods the coastal towns")
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(StoryPagerActivity::class.java.name, opened.component!!.className)
    }
}
