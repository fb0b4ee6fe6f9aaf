/*
 * A stateless shared (Boolean) -> Unit that accepts a value and does nothing with it.
 */
package com.garvefen.vikatan.ui.main.activities.audio

object AudioPlayerBooleanIgnorer : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
    }
}
