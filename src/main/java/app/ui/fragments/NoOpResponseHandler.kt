/*
 * Response callback that accepts a JSON object and does nothing with it.
 */
package app.ui.fragments

import com.google.gson.JsonObject

internal val NoOpResponseHandler: (JsonObject) -> Unit = { jsonObject -> Unit }
