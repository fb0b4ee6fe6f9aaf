/*
 * Sealed common type for main-thread coroutine dispatchers that also support delays.
 */
package app.concurrent

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
internal sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay
