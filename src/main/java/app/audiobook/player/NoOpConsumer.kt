package app.audiobook.player

import tk.b_2

/**
 * Ignores the b_2 it receives, for places that require such a callback.
 */
object NoOpConsumer : (b_2) -> Unit {
    override fun invoke(disposable: b_2) {}
}
