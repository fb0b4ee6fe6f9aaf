/*
 * Response callback that accepts a JSON object and performs no action.
 */
package app.home

import com.google.gson.JsonObject

private object ResponseConsumer : (JsonObject) -> Unit {
    override fun invoke(response: JsonObject) { onResponse(response) }
    fun onResponse(response: JsonObject) {
    }
}
