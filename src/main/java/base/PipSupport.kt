package base

import android.os.Build

object PipSupport {

    /**
     * Throws IllegalStateException below Android O, where there is no picture-in-picture mode.
     */
    @JvmStatic
    fun ensureSupported() {
        check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { "Picture-in-picture needs Android O or later" }
    }
}
