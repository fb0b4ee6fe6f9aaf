/*
 * A shared (Boolean) -> Unit that logs each value as true or false text through logeExt.
 */
package com.garvefen.vikatan.ui.main.activities.audio

import com.garvefen.oxygen.utils.widgets.logeExt

object AudioPlayerBooleanLogger : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        b.toString().logeExt()
    }
}
