/*
 * Turns each pair of hex digits into one byte, so "1f" gives 31.
 */
package app.viewext

fun String.hexToBytes() =
    ByteArray(length / 2).also {
        for (i in 0 until length step 2)
            it[i / 2] = ((Character.digit(this[i], 16) shl 4) + Character.digit(this[i + 1], 16)).toByte()
    }
