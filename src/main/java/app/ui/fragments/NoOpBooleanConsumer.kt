/*
 * Boolean callback that accepts a result and does nothing with it.
 */
package app.ui.fragments

object NoOpBooleanConsumer : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
    }
}
