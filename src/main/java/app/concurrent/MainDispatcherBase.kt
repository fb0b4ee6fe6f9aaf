package app.concurrent

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Sealed, so its subclasses form a fixed set; mainDispatcher holds one of them.
 */
internal sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay
