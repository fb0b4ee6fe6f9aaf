package app.audiobook.player

import io.reactivex.disposables.Disposable

/**
 * Ignores the Disposable it receives, for places that require such a callback.
 */
object NoOpConsumer : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {}
}
