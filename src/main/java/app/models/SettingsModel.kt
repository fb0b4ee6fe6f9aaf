/*
 * A settings entry with a String title and an Int icon.
 */
package app.models

data class SettingsModel(
  val titleRes: String,
  val iconRes: Int
)
