/*
 * Supplies the current user details from RequestParams as a string, read fresh on each call.
 */
package app.home

import app.state.RequestParams

private object StringValueSupplier : () -> String {
    override fun invoke(): String = RequestParams.userDetail.toString()
}
