/*
 * Runs coroutines on an Android Handler's looper thread. Timed resumptions and timeouts are posted
 * with postDelayed and removed from the handler when cancelled or disposed, so nothing fires after
 * its coroutine is gone.
 */
package app.concurrent

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/**
 * Dispatches coroutines by posting them to [handler]. The immediate variant runs the block in
 * place when already on the handler's looper thread.
 */
@OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)
internal class HandlerDispatcher private constructor(
    private val handler: Handler,
    private val invokeImmediately: Boolean
) : MainDispatcherBase(), Delay {

    constructor(handler: Handler) : this(handler, false)

    /**
     * The immediate variant shares the same handler; on an immediate dispatcher this returns
     * itself, so immediate.immediate is the same object.
     */
    override val immediate: HandlerDispatcher =
        if (invokeImmediately) this else HandlerDispatcher(handler, true)

    /**
     * Example: with a main-looper handler, the immediate variant called on the main thread returns
     * false and the coroutine continues in place.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable {
            // Resumes directly on the handler's thread, without a second dispatch.
            with(continuation) { resumeUndispatched(Unit) }
        }
        // The cap keeps the handler's uptime-plus-delay sum from overflowing for very long delays.
        handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))
        // Cancelling drops the pending runnable, so a cancelled continuation is never resumed.
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))
        return DisposableHandle { handler.removeCallbacks(block) }
    }

    override fun toString(): String =
        if (invokeImmediately) "$handler.immediate" else handler.toString()

    private companion object {
        const val MAX_DELAY = Long.MAX_VALUE / 2
    }
}
