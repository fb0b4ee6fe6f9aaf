package app.publication

import app.drm.DrmInfo
import java.io.Serializable

/**
 * A resource of a publication. For archives the href is the entry path (EPUB hrefs start with "/",
 * e.g. "/OEBPS/chapter1.xhtml"); audiobook tracks carry an absolute path or URL.
 */
class Link : Serializable {

    class Properties : Serializable {
        var encryption: Encryption? = null
    }

    /** How the resource is protected, from the EPUB's META-INF/encryption.xml. */
    class Encryption : Serializable {
        var scheme: DrmInfo.Scheme? = null
        /** "deflate" when the resource was compressed before encryption, "none" otherwise. */
        var compression: String? = null
    }

    var href: String? = null
    /** The media type, e.g. "application/xhtml+xml" or "image/jpeg". */
    var type: String? = null
    var title: String? = null
    var rels: MutableList<String> = mutableListOf()
    var properties: Properties = Properties()

    /** Where the resource is loaded from: the href, which the parsers make absolute where they can. */
    val url: String?
        get() = href
}
