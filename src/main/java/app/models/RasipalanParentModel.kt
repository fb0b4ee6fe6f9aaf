/*
 * Pairs a group title and an Int icon with one RasipalanChildItem.
 */
package app.models

data class RasipalanParentModel(
  val groupTitle: String,
  val astroGroupIcon: Int,
  val rasipalanChildModelItem: RasipalanChildItem
)
