/*
 * A function object that takes a nullable Boolean and ignores it.
 */
package app.audiobook.player

object NoOpBooleanConsumer : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) {}
}
