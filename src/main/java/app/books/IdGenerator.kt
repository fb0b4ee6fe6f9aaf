/*
 * Holds one process-wide AtomicInteger counter, which counter() hands to callers.
 */
package app.books

import java.util.concurrent.atomic.AtomicInteger

internal object IdGenerator {
    private var counter = AtomicInteger(0)

    fun counter(): AtomicInteger = counter
}
