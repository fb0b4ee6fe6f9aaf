package com.garvefen.vikatan.utils.worker

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.garvefen.R
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.MainActivity
import java.net.URL
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** The start's workers each run to success, the event reaches the server, a screen's page view is pinged, and the free stories are kept for reading without network. */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun startupWorkRunsAndKeepsTheFreeStories() {
        val main = app.mainScreen() as MainActivity
        Host.awaitText(main, "Rain floods the coastal towns")
        val work = WorkManager.getInstance(main)
        val workers = listOf(InitializeBasicsWorker::class, SplashScreenAnalyticsWorker::class, MainScreenBackgroundWorker::class, EvolokEventWorker::class, VikatanPingPageViewWorker::class)
        val states = { workers.associate { it.simpleName to work.getWorkInfosByTag(it.java.name).get().map { info -> info.state } } }
        val sent = { app.api.requests().any { it.startsWith("POST /api/evolok/v1/events/article") } }
        // The work runs in the background: the app is let run until it is done.
        for (round in 1..600) if (!sent() || states().values.any { it.isEmpty() || it.any { state -> state != WorkInfo.State.SUCCEEDED } }) Host.settle(1, main)
        assertTrue(states().toString(), states().values.all { it.isNotEmpty() && it.all { state -> state == WorkInfo.State.SUCCEEDED } })
        assertTrue(app.api.requests().toString(), sent())

        // The splash's own page view may run before the ping settings that the splash fetches are
        // kept; a later screen's is sent once they are. The stand-in reads back the last one.
        app.fromDrawer(main, R.string.settings_menu_placeholder)
        val pinged = { runCatching { URL("http://127.0.0.1:8089/ping/page-view").readText() }.getOrDefault("") }
        for (round in 1..600) if ("\"pageTitle\":\"Settings \"" !in pinged()) Host.settle(1, main)
        assertTrue(pinged(), "\"pageTitle\":\"Settings \"" in pinged())

        val kept = Executors.newSingleThreadExecutor().submit<List<String?>> {
            AppDatabase.getOrCreateDatabase(main)!!.getOfflineStoryStore().getAll().map { it.chapterId }
        }.get()
        assertEquals(5, kept.size)
    }
}
