package reactive

import io.reactivex.Observable

/**
 * Wraps blocking work, such as a database call, in a cold Observable. Nothing runs until the
 * result is subscribed, on the scheduler the caller picks with subscribeOn.
 */
object AsyncSource {

    @JvmStatic
    fun <T : Any> fromCallable(block: () -> T): Observable<T> = Observable.fromCallable { block() }
}
