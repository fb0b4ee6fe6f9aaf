/*
 * A stateless shared (Throwable) -> Unit that ignores each error it receives.
 */
package com.garvefen.vikatan.ui.main.activities.newmagazine

object NewMagazineErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
    }
}
