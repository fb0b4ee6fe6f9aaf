package app.concurrent

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Forwards uncaught coroutine exceptions to the thread pre-handler when one can be found.
 */
internal class PreHandlerExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    // Holds `this` until the lookup has run, then the found method or null.
    @Volatile
    private var _preHandler: Any? = this

    // Looks up the thread's public static pre-handler getter once and caches the result.
    private fun findPreHandler(): Method? {
        val current = _preHandler
        // Using this as the marker tells "not looked up yet" apart from a cached null, so a failed
        // lookup is never retried.
        if (current !== this) return current as Method?
        return try {
            // Only a public static getter is accepted. Any reflection failure is cached as null.
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler").run {
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) this else null
            }
        } catch (t: Throwable) {
            null
        }.also { _preHandler = it }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only API levels 26 and 27 get the exception passed to the pre-handler.
        if (Build.VERSION.SDK_INT !in 26..27) return
        (findPreHandler()?.invoke(null) as? Thread.UncaughtExceptionHandler)
            ?.uncaughtException(Thread.currentThread(), exception)
    }
}
