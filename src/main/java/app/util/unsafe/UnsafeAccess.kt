/*
 * Finds the runtime's sun.misc.Unsafe instance by reflection once and caches it, with NO_UNSAFE
 * marking that none could be read. getUnsafe returns the instance or throws, while isAvailable
 * only reports whether one was found. Whichever is called first triggers the lookup.
 */
package app.util.unsafe

import sun.misc.Unsafe

object UnsafeAccess {
    @Volatile
    private var unsafe: Any? = null
    /**
     * A private sentinel that no real Unsafe equals, so a failed lookup is cached rather than
     * retried.
     */
    private val NO_UNSAFE = Any()

    @JvmStatic
    fun getUnsafe(): Unsafe {
        return this.unsafeInstance
    }

    private val unsafeInstance: Unsafe
        get() {
            if (unsafe == null) {
                this.loadUnsafe()
            }
            if (unsafe == NO_UNSAFE) {
                throw RuntimeException("unsafe doesn't exist or is not accessible")
            } else {
                return unsafe as Unsafe
            }
        }

    @JvmStatic
    val isAvailable: Boolean
        get() {
            if (unsafe == null) {
                loadUnsafe()
            }
            return unsafe != NO_UNSAFE
        }

    private fun loadUnsafe() {
        try {
            val unsafeClass = Class.forName("sun.misc.Unsafe")

            try {
                val theUnsafeField = unsafeClass.getDeclaredField("theUnsafe")
                theUnsafeField.isAccessible = true
                // A null field value also counts as not found.
                unsafe = theUnsafeField[null] ?: NO_UNSAFE
            } catch (e: Exception) {
                // older runtimes expose the instance under a different field name
                val oneField = unsafeClass.getDeclaredField("THE_ONE")
                oneField.isAccessible = true
                unsafe = oneField[null] ?: NO_UNSAFE
            }
        } catch (e: Exception) {
            unsafe = NO_UNSAFE
        }

    }
}
