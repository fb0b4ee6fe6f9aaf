/*
 * Captures ErrorResponseEvolok as a runtime Type so Gson can parse report error bodies.
 */
package app.ui.fragments

import com.google.gson.reflect.TypeToken
import com.garvefen.vikatan.ui.main.models.ErrorResponseEvolok

internal class ReportErrorTypeToken : TypeToken<ErrorResponseEvolok>()
