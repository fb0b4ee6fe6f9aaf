package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logdExt

/**
 * Handles completion event after delete operation.
 */
object DeleteFilesHandler : (Unit) -> Unit {

    /** Called when the delete operation completes successfully */
    override fun invoke(result: Unit) {
        handleFilesDeleted()
    }

    private fun handleFilesDeleted() {
        logdExt("Deleted all files")
    }
}
