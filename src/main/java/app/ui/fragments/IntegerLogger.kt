/*
 * Passes an Int's decimal text, such as "42", to logeExt.
 */
package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt

object IntegerLogger : (Int) -> Unit {
    override fun invoke(value: Int) {
        logeExt(value.toString())
    }
}
