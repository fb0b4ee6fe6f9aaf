/*
 * Wraps a CompositeDisposable so subscriptions can be added one by one and disposed with one call;
 * after dispose, add returns false and disposes the added subscription at once.
 */
package disposal

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Collects subscriptions so they can be disposed together.
 */
class DisposableBag : Disposable {
    private val disposables = CompositeDisposable()

    fun add(disposable: Disposable): Boolean = disposables.add(disposable)

    override fun dispose() {
        disposables.dispose()
    }

    override fun isDisposed(): Boolean = disposables.isDisposed
}
