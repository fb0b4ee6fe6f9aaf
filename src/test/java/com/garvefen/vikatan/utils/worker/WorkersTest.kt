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
        Host.settle(10, main)
        val work = WorkManager.getInstance(main)
        for (worker in listOf(InitializeBasicsWorker::class, SplashScreenAnalyticsWorker::class, MainScreenBackgroundWorker::class, EvolokEventWorker::class, VikatanPingPageViewWorker::class)) {
            val states = work.getWorkInfosByTag(worker.java.name).get().map { it.state }
            assertTrue("${worker.simpleName}: $states", states.isNotEmpty() && states.all { it == WorkInfo.State.SUCCEEDED })
        }
        val requests = app.api.requests()
        assertTrue(requests.toString(), requests.any { it.startsWith("POST /ping/page-view") })
        assertTrue(requests.toString(), requests.any { it.startsWith("POST /api/evolok/v1/events/article") })

        val kept = Executors.newSingleThreadExecutor().submit<List<String?>> {
            AppDatabase.getOrCreateDatabase(main)!!.getOfflineStoryStore().getAll().map { it.chapterId }
        }.get()
        assertEquals(5, kept.size)
    }
}
