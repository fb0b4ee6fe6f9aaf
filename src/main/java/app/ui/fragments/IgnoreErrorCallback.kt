/*
 * A Throwable handler that drops every error it receives and does nothing with it.
 */
package app.ui.fragments

internal object IgnoreErrorCallback : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ignoreThrowable(throwable)
    }

    private fun ignoreThrowable(throwable: Throwable) = Unit
}
