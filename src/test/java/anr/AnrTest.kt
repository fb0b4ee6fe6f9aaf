package anr

import android.os.Handler
import android.os.Looper
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.InstrumentUtility
import fensatix.FensaTixHelper
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import reports.AnrUtils
import start.AppRule
import start.Host
import start.SystemActivityManager

/** A blocked main thread is reported by the ANR detector; a crash handed to the crash helper is recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemActivityManager::class])
class AnrTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun blockedMainThreadIsReportedOnce() {
        val main = app.mainScreen()
        AnrUtils.listAnrReportFiles().forEach { it.delete() }
        Handler(Looper.getMainLooper()).post { blockTheMainThread() }
        Host.settle(1, main)

        val reports = AnrUtils.listAnrReportFiles().map { JSONObject(it.readText()) }
        assertEquals(reports.toString(), 1, reports.size)
        assertEquals("Input dispatching timed out", reports[0].getString("reason"))
        assertTrue(reports[0].getString("callstack").contains("blockTheMainThread"))
    }

    /**
     * A hung main thread: it waits in one place until the system has marked the app not responding
     * and the detector has saved a report and checked twice more (at most 30 s), then is released.
     */
    private fun blockTheMainThread() {
        val main = Thread.currentThread()
        val released = CountDownLatch(1)
        thread {
            try {
                while (main.state != Thread.State.WAITING) Thread.sleep(10)
                SystemActivityManager.notResponding = "Input dispatching timed out"
                val deadline = System.nanoTime() + 30_000_000_000
                var reportedAt = -1
                while (System.nanoTime() < deadline && (reportedAt < 0 || SystemActivityManager.checks < reportedAt + 2)) {
                    if (reportedAt < 0 && AnrUtils.listAnrReportFiles().isNotEmpty()) reportedAt = SystemActivityManager.checks
                    Thread.sleep(50)
                }
            } finally {
                SystemActivityManager.notResponding = null
                released.countDown()
            }
        }
        released.await()
    }

    @Test
    fun crashIsRecordedAndSavedWhenTheSdkMayLog() {
        InstrumentUtility.listExceptionReportFiles().forEach { it.delete() }
        val crash = IllegalStateException("the pager lost its adapter")
        FensaTixHelper.logCrash(crash, this)
        assertTrue(FensaTixHelper.isIgnored(this))
        assertEquals(0, InstrumentUtility.listExceptionReportFiles().size)

        // With the Facebook SDK's automatic logging allowed (the manifest turns it off), the crash is saved as a report too.
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        try {
            FensaTixHelper.logCrash(crash, crash)
        } finally {
            FacebookSdk.setAutoLogAppEventsEnabled(false)
        }
        val reports = InstrumentUtility.listExceptionReportFiles().map { JSONObject(it.readText()) }
        assertEquals(reports.toString(), 1, reports.size)
        assertTrue(reports[0].toString(), reports[0].getString("callstack").contains("crashIsRecordedAndSavedWhenTheSdkMayLog"))
    }
}
