/*
 * Builds the main-thread coroutine dispatcher once, when the object is first accessed, by wrapping
 * an async handler on the main looper. createHandler picks the way to build an async Handler that
 * the running API level supports.
 */
package app.concurrent

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Suppress("UNCHECKED_CAST")
internal object MainDispatcherLoader {
    @JvmField
    val mainDispatcher: MainDispatcherBase? = kotlin.runCatching {
        HandlerDispatcher(
              createHandler(Looper.getMainLooper(), true)
        )
    }.getOrNull()


    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Creates a handler, using the async method if available on this platform.
     */
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler = when {
        !async -> Handler(looper)
        // API 28 and above call Handler.createAsync by reflection; older levels try the
        // three-argument constructor with the async flag set to true.
        Build.VERSION.SDK_INT >= 28 -> Handler::class.java
              .getDeclaredMethod("createAsync", Looper::class.java)
              .invoke(null, looper) as Handler
        else -> try {
            Handler::class.java
                  .getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                  )
                  .newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
            // Constructor absent: fall back to the non-async one.
            Handler(looper)
        }
    }
}
