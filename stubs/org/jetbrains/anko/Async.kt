// Stand-in for the Anko library, which no registry serves: only the members this app calls.
package org.jetbrains.anko

import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

/**
 * Runs [task] on a background thread. A failure goes to [exceptionHandler], or to the log when
 * there is none, and is kept in the returned future.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (throwable: Throwable) {
            if (exceptionHandler != null) exceptionHandler(throwable)
            else Log.e("Anko", "doAsync task failed", throwable)
            throw throwable
        }
    }
}
