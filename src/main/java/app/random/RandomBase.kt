package app.random

import kotlin.random.Random

/**
 * A [Random] that takes every value from the java.util.Random returned by [current].
 */
abstract class RandomBase : Random() {
    abstract fun current(): java.util.Random

    // The upper bitCount bits of a random int; 0 when bitCount is 0.
    override fun nextBits(bitCount: Int): Int = current().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(): Int = current().nextInt()

    override fun nextInt(until: Int): Int = current().nextInt(until)

    override fun nextLong(): Long = current().nextLong()

    override fun nextBoolean(): Boolean = current().nextBoolean()

    override fun nextDouble(): Double = current().nextDouble()

    override fun nextFloat(): Float = current().nextFloat()

    override fun nextBytes(array: ByteArray): ByteArray = array.also { current().nextBytes(it) }
}
