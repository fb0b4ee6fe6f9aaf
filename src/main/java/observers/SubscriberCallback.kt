package observers

import io.reactivex.observers.DisposableSingleObserver

/**
 * A disposable SingleObserver whose result arrives in [onNext].
 */
abstract class SubscriberCallback<T> : DisposableSingleObserver<T>() {

    abstract fun onNext(t: T)

    override fun onSuccess(t: T & Any) = onNext(t)
}
