package com.garvefen.vikatan.ui.main.activities

import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import apistandin.ApiStandIn
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

/** The splash fetches the config and picks the tutorial (first run) or the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * This stays null in the server-down test, so stop skips it there.
     */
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
        // The server must listen on DEFAULT_PORT, since the app is pointed there and the picture
        // addresses below carry that port.
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, Paths.get("stubs/api/data"))
        val tutorial = Host.follow(Host.launch(Host.launcherIntent()))
        assertEquals(TutorialActivity::class.java, tutorial.javaClass)
        assertTrue(api!!.requests().contains("GET /api/v1/config"))

        // The first three pages show the config's pictures and texts, a page each (the pager moves on by itself).
        val pager = tutorial.findViewById<ViewPager>(R.id.viewPager)
        val pages = listOf(Triple("first", "greetings/lamps.png", "The day's news"), Triple("second", "greetings/harvest.png", "Magazines and e-books"),
            Triple("third", "covers/ebook.png", "Stories to listen to"))
        pages.forEachIndexed { index, (page, picture, words) ->
            pager.currentItem = index
            Host.settle(1, tutorial)
            val text = tutorial.findViewById<WebView>(tutorial.resources.getIdentifier("${page}_tut_webview", "id", tutorial.packageName))
            // A page that loaded no data fails this check.
            assertTrue(page, shadowOf(text).lastLoadDataWithBaseURL?.data.orEmpty().contains(words))
            // The host never shows Fresco's views (README), so the page's view is checked for the picture that it is to load.
            val image = tutorial.findViewById<SimpleDraweeView>(tutorial.resources.getIdentifier("${page}_tut_img_bg", "id", tutorial.packageName))
            // The picture is checked by its request address in the controller's description, since
            // the view's drawn image is not read.
            assertTrue(image.controller.toString(), image.controller.toString().contains("uri=http://127.0.0.1:8089/$picture,"))
        }

        assertEquals(MainActivity::class.java, Host.tap(tutorial, "tut_text_started").javaClass)
        // A second launch skips the tutorial and goes straight to MainActivity.
        assertEquals(MainActivity::class.java, Host.follow(Host.launch(Host.launcherIntent())).javaClass)
    }

    @Test
    fun aConfigWithoutCopyrightStillStarts() {
        val data = Files.createTempDirectory("api")
        val given = Paths.get("stubs/api/data")
        // The walk visits the root first, and the root maps onto the temp directory that already
        // exists. REPLACE_EXISTING lets that first copy pass, and each directory is copied before
        // the files inside it.
        Files.walk(given).use { paths -> paths.forEach { Files.copy(it, data.resolve(given.relativize(it).toString()), StandardCopyOption.REPLACE_EXISTING) } }
        val config = data.resolve("api/v1/config.json")
        Files.write(config, String(Files.readAllBytes(config)).replace(", \"copyright\": \"GarveFen Media\"", "").toByteArray())
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, data)
        assertEquals(TutorialActivity::class.java, Host.follow(Host.launch(Host.launcherIntent())).javaClass)
    }

    @Test
    fun withTheServerDownTheSplashStaysAndOffersRetry() {
        // No server was started here, so fetching the config fails and the splash remains.
        val splash = Host.follow(Host.launch(Host.launcherIntent()))
        assertEquals(SplashActivity::class.java, splash.javaClass)
        assertTrue(Host.visibleText(splash.window.decorView).contains("Retry"))
    }
}
