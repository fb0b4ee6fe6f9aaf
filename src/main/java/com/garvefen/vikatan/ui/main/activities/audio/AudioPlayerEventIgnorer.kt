package com.garvefen.vikatan.ui.main.activities.audio

import tk.b_2

/**
 * A shared no-op (b_2) -> Unit that holds no state.
 */
object AudioPlayerEventIgnorer : (b_2) -> Unit {
    override fun invoke(b: b_2) {
    }
}
