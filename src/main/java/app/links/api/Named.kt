/*
 * Interface for anything that exposes a text name property.
 */
package app.links.api

interface Named<R> {
  val name: String
}
