/*
 * Pairs a Publication with a Container as one parse result.
 */
package app.publication

import app.publication.Publication
import app.content.Container

data class PubBox(
    val publication: Publication,
    val container: Container
)
