package observers

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * A SingleObserver whose result arrives in [onNext].
 */
interface SlugStoryObserver<T> : SingleObserver<T> {

    fun onNext(value: T)

    override fun onSuccess(t: T & Any) = onNext(t)

    override fun onSubscribe(d: Disposable) {}
}
