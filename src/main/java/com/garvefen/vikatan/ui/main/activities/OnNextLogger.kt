/*
 * Logs each received Boolean through logdExt with an onNext prefix.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logdExt

internal object OnNextLogger : (Boolean) -> Unit {
    override operator fun invoke(response: Boolean) {
        logdExt(" onNext :${response}")
    }
}
