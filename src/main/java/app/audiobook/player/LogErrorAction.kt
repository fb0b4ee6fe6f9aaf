/*
 * Logs a nullable Boolean at error level; null is written as "null".
 */
package app.audiobook.player

import com.garvefen.oxygen.utils.widgets.logeExt

object LogErrorAction : (Boolean?) -> Unit {
    override fun invoke(t: Boolean?) {
        logeExt(t.toString())

    }
}
