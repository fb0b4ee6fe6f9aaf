/*
 * Interface for a collection payload that also carries a text label.
 */
package app.links.api

interface Labeled<out T> : CollectionPayload {
  val label: String
}
