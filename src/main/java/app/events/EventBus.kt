/*
 * Relays any posted object to subscribers through one RxJava PublishSubject, which hands each
 * subscriber only the events posted after it subscribed.
 */
package app.events

import com.garvefen.oxygen.utils.widgets.logdExt
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable

class EventBus {

    private val bus: PublishSubject<Any> = PublishSubject.create()

    init {
        // The logging subscriber is attached at construction, so every posted event is logged.
        bus.subscribe(::logEvent)
    }

    private fun logEvent(event: Any) {
        logdExt("RxEventBus Event Received :$event")
    }

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun observe(): Observable<Any> {
        bus.doOnSubscribe({ subscription ->
            logdExt("Called on the new subscription :$subscription.")
        })

        bus.doOnTerminate({logNewSubscription() })
        return bus
    }

    private fun logNewSubscription() {
        logdExt("Called on the new subscription.")
    }

}
