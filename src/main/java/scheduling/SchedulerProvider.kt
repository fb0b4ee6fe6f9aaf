package scheduling

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

object SchedulerProvider {

    /**
     * The I/O scheduler, for disk and network work.
     */
    @JvmStatic
    fun background(): Scheduler = Schedulers.io()
}
