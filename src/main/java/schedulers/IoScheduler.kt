package schedulers

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * RxJava's I/O scheduler. Every accessor returns the same Schedulers.io().
 */
object IoScheduler {

    @JvmStatic
    fun get(): Scheduler = Schedulers.io()

    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    @JvmStatic
    fun getInstance(): Scheduler = Schedulers.io()

    @JvmStatic
    fun instance(): Scheduler = Schedulers.io()

    @JvmStatic
    fun getScheduler(): Scheduler = Schedulers.io()
}
