package start

import android.app.ActivityManager
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

/**
 * The system's part of the activity manager: while [notResponding] holds a message, it lists the
 * app's process as not responding, as a phone does when the app's main thread does not answer.
 */
@Implements(ActivityManager::class)
class SystemActivityManager : ShadowActivityManager() {
    @Implementation
    protected fun getProcessesInErrorState(): List<ActivityManager.ProcessErrorStateInfo>? = notResponding.also { checks++ }?.let {
        listOf(ActivityManager.ProcessErrorStateInfo().apply { condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING; uid = Process.myUid(); shortMsg = it })
    }

    companion object {
        @Volatile
        var notResponding: String? = null

        /** How many times the app has asked. */
        @Volatile
        var checks = 0
    }
}
