package core

import app.state.UiDispatcher

/**
 * Debounces taps: [schedule] replaces any action still waiting, so only the last one in quick
 * succession runs, on the main thread after [delayMillis].
 */
object Dispatcher {
    private const val DEFAULT_DELAY_MILLIS = 280L

    @JvmStatic
    @JvmOverloads
    fun schedule(action: Runnable, delayMillis: Long = DEFAULT_DELAY_MILLIS) {
        UiDispatcher.schedule(action, delayMillis)
    }
}
