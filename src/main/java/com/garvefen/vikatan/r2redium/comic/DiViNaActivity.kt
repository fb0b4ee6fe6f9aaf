package com.garvefen.vikatan.r2redium.comic

import app.publication.Link
import app.publication.Publication

/**
 * Shows a DiViNa (visual narrative) package: the images of its reading order, one per screen, in
 * the same pager as [ComicActivity].
 */
class DiViNaActivity : ComicActivity() {

    override val mediaType: String = "application/divina+zip"

    override fun pages(publication: Publication): List<Link> = publication.readingOrder
}
