package app.publication

import java.io.Serializable

/**
 * A parsed publication: its metadata and the links to its resources. Serializable, so it can be
 * handed to the reader activities as an intent extra.
 */
class Publication : Serializable {

    /** How the publication is read, which decides the reader activity that opens it. */
    enum class Type(val format: Format) {
        EPUB(Format.EPUB),
        CBZ(Format.CBZ),
        AUDIO(Format.AUDIO),
        DiViNa(Format.DiViNa)
    }

    /** The file format a publication is stored in, with the file extension it is saved under. */
    enum class Format(val extension: String) {
        EPUB(".epub"),
        CBZ(".cbz"),
        AUDIO(".audiobook"),
        DiViNa(".divina")
    }

    class Metadata : Serializable {
        var identifier: String? = null
        var title: String = ""
        /** The form of the title used for sorting, when the publication gives one. */
        var sortAs: String? = null
        val sortTitle: String
            get() = sortAs ?: title
        val authors: MutableList<Contributor> = mutableListOf()
        /** Everyone credited by the publication, authors first, in the order they appear. */
        val contributors: MutableList<Contributor> = mutableListOf()
        val subjects: MutableList<Subject> = mutableListOf()
    }

    class Contributor(val name: String) : Serializable

    class Subject(val name: String) : Serializable

    var metadata: Metadata = Metadata()
    var type: Type = Type.EPUB
    val format: Format
        get() = type.format

    /** The resources read in order: EPUB spine items, audiobook tracks, DiViNa pages. */
    var readingOrder: MutableList<Link> = mutableListOf()
    var resources: MutableList<Link> = mutableListOf()
    /** The pages of a comic book archive. */
    var images: MutableList<Link> = mutableListOf()

    /** The first link marked with the "cover" relation, searched in images, resources, then reading order. */
    val coverLink: Link?
        get() = (images.asSequence() + resources.asSequence() + readingOrder.asSequence())
            .firstOrNull { it.rels.contains("cover") }

    /** Same as [coverLink]. */
    val link: Link?
        get() = coverLink

    /** The link whose href is [href], looked up in the reading order, resources and images. */
    fun linkWithHref(href: String): Link? =
        (readingOrder.asSequence() + resources.asSequence() + images.asSequence())
            .firstOrNull { it.href == href }
}
