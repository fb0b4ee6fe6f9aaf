package com.garvefen.oxygen

/**
 * Told how a content request ended: [onAPISuccess] once the data has been published,
 * [onAPIFailure] when the request failed.
 */
interface ErrorHandler {

    fun onAPISuccess()

    fun onAPIFailure()
}
