/*
 * Passes a Boolean's text form, such as "true", to logeExt.
 */
package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt

object BooleanLogger : (Boolean) -> Unit{
    override fun invoke(value: Boolean) {
        logeExt(value.toString())
    }
}
