/*
 * A shared (Boolean) -> Unit that logs each value after an " onNext :" prefix through logdExt.
 */
package com.garvefen.vikatan.ui.main.activities.newmagazine

import com.garvefen.oxygen.utils.widgets.logdExt

object NewMagazineNextLogger : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        (" onNext :" + b).logdExt()
    }
}
