package mainthread

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The Android main-thread scheduler. Every accessor returns AndroidSchedulers.mainThread().
 */
object MainScheduler {

    @JvmStatic
    fun get(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun getInstance(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun getScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
