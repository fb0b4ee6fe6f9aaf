package app.events

import com.garvefen.oxygen.utils.widgets.logdExt
import ml.a_2
import qk.i_2

class EventBus {

    private val bus: a_2<Any> = a_2.P()

    init {
        bus.G(::logEvent)
    }

    private fun logEvent(ev: Any) {
        logdExt("RxEventBus Event Received :$ev")
    }

    fun post(anyObject: Any) {
        bus.onNext(anyObject)
    }

    fun observe(): i_2<Any> {
        bus.n({ subscription ->
            logdExt("Called on the new subscription :$subscription.")
        })

        bus.o({logNewSubscription() })
        return bus
    }

    private fun logNewSubscription() {
        logdExt("Called on the new subscription.")
    }

}
