package app.random

import app.platform.PlatformSupport

import java.io.Serializable

abstract class IntSource
{
    abstract fun size(): Int

    abstract fun at(index: Int): Int

    /** Shared instance that forwards every call to the platform's default source. */
    companion object : IntSource(), Serializable {
        /**
         * Resolved once when the companion initializes; every call below delegates to it.
         */
        private val platformSource: IntSource = PlatformSupport.instance.defaultSource()

        // Serialized as a marker object that resolves back to this shared instance.
        private fun writeReplace(): Any = SerializedForm

        override fun size(): Int = platformSource.size()

        override fun at(index: Int): Int = platformSource.at(index)

        /**
         * readResolve swaps the deserialized marker for the live companion, so deserializing never
         * creates a second instance.
         */
        private object SerializedForm : Serializable {
            private fun readResolve(): Any = IntSource
        }
    }
}
