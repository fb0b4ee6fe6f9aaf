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
import start.Host

/** Jobs 1 and 2: the splash fetches the config and picks the tutorial (first run) or the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private var api: ApiStandIn? = null

    @Before
    fun boot() = Host.boot()

    @After
    fun stop() {
        api?.stop()
        Host.end()
    }

    @Test
    fun firstRunGoesThroughTheTutorialAndLaterRunsStraightToTheMainScreen() {
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, Paths.get("stubs/api/data"))
        val tutorial = Host.follow(Host.launch(Host.launcherIntent()))
        assertEquals(TutorialActivity::class.java, tutorial.javaClass)
        assertTrue(api!!.requests().contains("GET /api/v1/config"))

        assertEquals(MainActivity::class.java, Host.tap(tutorial, "tut_text_started").javaClass)
        assertEquals(MainActivity::class.java, Host.follow(Host.launch(Host.launcherIntent())).javaClass)
    }

    @Test
    fun withTheServerDownTheSplashStaysAndOffersRetry() {
        val splash = Host.follow(Host.launch(Host.launcherIntent()))
        assertEquals(SplashActivity::class.java, splash.javaClass)
        assertTrue(Host.visibleText(splash.window.decorView).contains("Retry"))
    }
}
