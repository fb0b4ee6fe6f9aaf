/*
 * Error callback that discards any Throwable it receives, for RxJava failures that are ignored.
 */
package app.ui.fragments

internal object NoOpThrowableHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {}
}
