package app.platform

import app.random.IntSource
import java.util.Random

/**
 * Platform-specific pieces; [instance] is the one for this runtime.
 */
open class PlatformSupport {

    /** The source that [IntSource]'s shared instance forwards to, backed by [java.util.Random]. */
    open fun defaultSource(): IntSource = RandomSource(Random())

    /**
     * [size] gives a full random int; [at] gives the given number (0 to 32) of random bits,
     * right-aligned, so at(8) is in 0..255 and at(0) is 0.
     */
    private class RandomSource(private val random: Random) : IntSource() {
        override fun size(): Int = random.nextInt()

        override fun at(index: Int): Int = if (index <= 0) 0 else random.nextInt().ushr(32 - index.coerceAtMost(32))
    }

    companion object {
        @JvmField
        val instance: PlatformSupport = PlatformSupport()
    }
}
