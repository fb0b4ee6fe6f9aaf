/*
 * Watches for this app hanging. schedule starts a single background thread that runs Checker at
 * once and then every 500 ms. Checker gets the activity manager from the application context and
 * passes it to checkAnrState. checkAnrState saves an AnrReport with the main thread's stack when
 * the system lists this process as not responding, and lastStack keeps the same stack from being
 * saved twice in a row. Each entry point returns early when FensaTixHelper.isIgnored says so, and
 * passes any caught throwable to FensaTixHelper.logCrash.
 */
package anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.facebook.FacebookSdk
import fensatix.FensaTixHelper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import reports.AnrReport
import reports.AnrUtils

internal object AnrDetector {
    /**
     * Read once at load. Only error-state entries that carry this uid are reported, so hangs of
     * other apps listed by the system are skipped.
     */
    private val uid: Int = Process.myUid()
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Stack of the last saved report. It is updated only after AnrUtils.shouldReport agrees, so a
     * stack that was turned down can still be reported on a later poll.
     */
    private var lastStack: String = ""

    /**
     * Reports the main thread's stack trace when this process is in the not-responding state.
     */
    @JvmStatic
    fun checkAnrState(manager: ActivityManager?) {
        if (FensaTixHelper.isIgnored(AnrDetector::class.java)) {
            return
        }
        if (manager == null) {
            return
        }
        try {
            // May be null when no process is in an error state.
            val processes = manager.processesInErrorState
            if (processes != null) {
                for (processInErrorState in processes) {
                    if (processInErrorState.condition ==
                        ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING &&
                        processInErrorState.uid == uid) {
                        val mainLooper = Looper.getMainLooper()
                        val mainThread = mainLooper.thread
                        val stackTrace = AnrUtils.getStackTrace(mainThread)

                        // don't report redundant ANR
                        if (stackTrace != lastStack) {
                            if (AnrUtils.shouldReport(mainThread)) {
                                lastStack = stackTrace

                                AnrReport.Builder.build(
                                        processInErrorState.shortMsg, stackTrace)
                                        .save()
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            FensaTixHelper.logCrash(e, AnrDetector::class.java)
        }
    }

    @JvmStatic
    fun schedule() {
        if (FensaTixHelper.isIgnored(AnrDetector::class.java)) {
            return
        }
        try {
            scheduler.scheduleAtFixedRate(Checker, 0, 500, TimeUnit.MILLISECONDS)
        } catch (e: Throwable) {
            FensaTixHelper.logCrash(e, AnrDetector::class.java)
        }
    }

    private object Checker : Runnable {
        override fun run() {
            if (FensaTixHelper.isIgnored(this)) {
                return
            }
            try {
                try {
                    val am = FacebookSdk.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    checkAnrState(am)
                } catch (e: Exception) {
                    // ignore
                }
            } catch (e: Throwable) {
                FensaTixHelper.logCrash(e, this)
            }
        }
    }
}
