package observers

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * A SingleObserver that only needs the result and the error.
 */
interface ResultObserver<T> : SingleObserver<T> {
    override fun onSubscribe(d: Disposable) {}
}
