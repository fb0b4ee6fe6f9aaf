package com.garvefen.vikatan.utils.worker

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.garvefen.vikatan.database.AppDatabase
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** Job 31: the start's workers each run to success, the ping and the event reach the server, and the free stories are kept for reading without network. */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun startupWorkRunsAndKeepsTheFreeStories() {
        val main = app.mainScreen()
        Host.awaitText(main, "Rain floods the coastal towns")
        val work = WorkManager.getInstance(main)
        val workers = listOf(InitializeBasicsWorker::class, SplashScreenAnalyticsWorker::class, MainScreenBackgroundWorker::class, EvolokEventWorker::class, VikatanPingPageViewWorker::class)
        val states = { workers.associate { it.simpleName to work.getWorkInfosByTag(it.java.name).get().map { info -> info.state } } }
        val sent = { listOf("POST /ping/page-view", "POST /api/evolok/v1/events/article").all { sent -> app.api.requests().any { it.startsWith(sent) } } }
        // The work runs in the background: the app is let run until it is done.
        for (round in 1..600) if (!sent() || states().values.any { it.isEmpty() || it.any { state -> state != WorkInfo.State.SUCCEEDED } }) Host.settle(1, main)
        assertTrue(states().toString(), states().values.all { it.isNotEmpty() && it.all { state -> state == WorkInfo.State.SUCCEEDED } })
        assertTrue(app.api.requests().toString(), sent())

        val kept = Executors.newSingleThreadExecutor().submit<List<String?>> {
            AppDatabase.getOrCreateDatabase(main)!!.getOfflineStoryStore().getAll().map { it.chapterId }
        }.get()
        assertEquals(5, kept.size)
    }
}
