package app.random

import java.util.Random

/**
 * Each thread gets its own generator, so calls need no locking between threads.
 */
class ThreadRandom : RandomBase() {
    private val storage = RandomStorage()

    /** Returns the [Random] held in [storage] for the calling thread. */
    override fun current(): Random {
        return storage.get()
    }

    // Gives each thread its own generator.
    private class RandomStorage : ThreadLocal<Random>() {
        /**
         * Runs once per thread on its first get().
         */
        override fun initialValue(): Random = Random()
    }
}
