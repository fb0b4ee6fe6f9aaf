/*
 * Holds one process-wide CompositeDisposable in a companion var that VuukleApiClient.getInstance
 * replaces with its caller's.
 */
package app.data.remote

import io.reactivex.disposables.CompositeDisposable

class DisposableHolder {
    companion object {
        var compositeDisposable : CompositeDisposable
        val instance = DisposableHolder()
        init {
            compositeDisposable = CompositeDisposable()
        }
    }

}
