/*
 * Error callback that accepts any throwable and does nothing with it.
 */
package app.home

private object IgnoreErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {}
}
