/*
 * Turns an EPUB archive into a Publication in one pass driven by parse. The container is opened,
 * then parsePackage reads container.xml, the package document, encryption.xml and the table of
 * contents, all through the namespace-aware DOM helpers below. Every href goes through resolve, so
 * manifest entries, encryption references and TOC targets compare equal as plain strings. The same
 * Link objects sit in readingOrder or resources and are later changed in place by readEncryption
 * and the title loop, so those steps must run after the lists are built.
 */
package app.publication

import app.content.Container
import app.drm.DrmInfo
import com.garvefen.vikatan.r2redium.streamer.container.ContainerError
import org.jsoup.Jsoup
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.ByteArrayInputStream
import java.io.File
import java.io.StringReader
import java.net.URLDecoder
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Reads an EPUB file: META-INF/container.xml leads to the package document, whose metadata,
 * manifest and spine become the [Publication]. Spine items form the reading order and take their
 * titles from the navigation document (EPUB 3) or the NCX (EPUB 2); every other manifest item is a
 * resource. Hrefs are archive paths with a leading "/".
 *
 * Returns null when the file is missing or is not a readable EPUB.
 */
class EpubParser : PublicationParser {

    override fun parse(fileAtPath: String, title: String): PublicationBox? {
        // A missing file or an open error returns null before any container exists, so there is
        // nothing to close.
        val container = try {
            if (!File(fileAtPath).exists()) throw ContainerError.missingFile(fileAtPath)
            Container(fileAtPath, MEDIA_TYPE)
        } catch (e: Exception) {
            return null
        }
        // From here on the container is open. Any failure while reading the package closes it
        // before returning null, and success hands it over inside the PublicationBox.
        return try {
            val publication = parsePackage(container)
            // The mere presence of the license entry marks the container as LCP-protected; its
            // content is not read here.
            if (container.exists(LICENSE_PATH)) {
                container.drm = DrmInfo(DrmInfo.Brand.lcp)
            }
            PublicationBox(publication, container)
        } catch (e: Exception) {
            container.close()
            null
        }
    }

    /**
     * Keeps the manifest id for spine and cover lookups and the raw properties for finding the nav
     * document, next to the Link that ends up in the publication.
     */
    private class ManifestItem(val id: String, val link: Link, val properties: List<String>)

    private fun parsePackage(container: Container): Publication {
        val containerXml = parseXml(container.data(CONTAINER_PATH))
        /**
         * Takes the first rootfile whose media-type is the package type or is missing. An absent
         * or empty full-path throws, which parse turns into null.
         */
        val rootFile = elements(containerXml.documentElement, NS_CONTAINER, "rootfile")
            .firstOrNull { it.getAttribute("media-type").let { type -> type.isEmpty() || type == PACKAGE_MEDIA_TYPE } }
            ?.getAttribute("full-path")
            ?.takeIf { it.isNotEmpty() }
            ?: throw IllegalStateException("No package document in $CONTAINER_PATH")
        /**
         * full-path is relative to the archive root, so a leading slash is forced to match the
         * href form used elsewhere: OEBPS/content.opf becomes /OEBPS/content.opf.
         */
        val packagePath = "/" + rootFile.removePrefix("/")
        val opf = parseXml(container.data(packagePath)).documentElement

        val publication = Publication()
        publication.type = Publication.Type.EPUB

        val metadataElement = elements(opf, NS_OPF, "metadata").firstOrNull()
        if (metadataElement != null) {
            readMetadata(metadataElement, opf.getAttribute("unique-identifier"), publication.metadata)
        }

        /**
         * Items without an href are dropped. Each href is resolved against the package path, so
         * text/c1.xhtml in /OEBPS/content.opf becomes /OEBPS/text/c1.xhtml.
         */
        val items = elements(opf, NS_OPF, "item").mapNotNull { item ->
            val href = item.getAttribute("href").takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val link = Link()
            link.href = resolve(packagePath, href)
            link.type = item.getAttribute("media-type").takeIf { it.isNotEmpty() }
            val properties = item.getAttribute("properties").split(" ").filter { it.isNotEmpty() }
            if (properties.contains("cover-image")) link.rels.add("cover")
            if (properties.contains("nav")) link.rels.add("contents")
            ManifestItem(item.getAttribute("id"), link, properties)
        }
        /**
         * When ids repeat, associateBy keeps the last item with that id.
         */
        val itemsById = items.associateBy { it.id }

        // EPUB 2 names its cover image with <meta name="cover" content="item-id"/>.
        metadataElement?.let { metadata ->
            elements(metadata, NS_OPF, "meta").firstOrNull { it.getAttribute("name") == "cover" }
                ?.getAttribute("content")
                ?.let { itemsById[it]?.link }
                ?.takeIf { !it.rels.contains("cover") }
                ?.rels?.add("cover")
        }

        val spine = elements(opf, NS_OPF, "spine").firstOrNull()
        /**
         * idrefs with no manifest item are skipped. A missing spine gives an empty reading order,
         * so every item becomes a resource.
         */
        val spineItems = spine?.let { elements(it, NS_OPF, "itemref") }.orEmpty()
            .mapNotNull { itemsById[it.getAttribute("idref")] }
        publication.readingOrder = spineItems.map { it.link }.toMutableList()
        /**
         * ManifestItem has no equals, so membership is by identity: an item listed twice in the
         * spine appears twice in readingOrder and is still kept out of resources.
         */
        publication.resources = items.filter { it !in spineItems }.map { it.link }.toMutableList()

        /**
         * Runs over all manifest links, spine and resources alike, because both lists share these
         * Link objects.
         */
        readEncryption(container, items.map { it.link })

        val titles = try {
            // The nav document wins over the NCX. The NCX is the spine's toc idref, or else the
            // first item with the NCX media type.
            val nav = items.firstOrNull { it.properties.contains("nav") }
            val ncx = spine?.getAttribute("toc")?.let { itemsById[it] }
                ?: items.firstOrNull { it.link.type == NCX_MEDIA_TYPE }
            when {
                // Every kept item got its href from resolve, so the non-null assertion holds.
                nav != null -> navTitles(container, nav.link.href!!)
                ncx != null -> ncxTitles(container, ncx.link.href!!)
                else -> emptyMap()
            }
        } catch (e: Exception) {
            // A broken table of contents leaves the chapters untitled; the book still opens.
            emptyMap()
        }
        /**
         * Only titles still empty are filled. The map keys are resolved hrefs without fragments,
         * the same form as the link hrefs built above.
         */
        for (link in publication.readingOrder) {
            if (link.title.isNullOrEmpty()) {
                link.title = titles[link.href]
            }
        }
        return publication
    }

    private fun readMetadata(metadataElement: Element, uniqueIdentifier: String, metadata: Publication.Metadata) {
        val identifiers = elements(metadataElement, NS_DC, "identifier")
        // Prefers the identifier whose id matches the package's unique-identifier attribute,
        // falling back to the first one; a blank value leaves identifier null.
        metadata.identifier = (identifiers.firstOrNull { it.getAttribute("id") == uniqueIdentifier } ?: identifiers.firstOrNull())
            ?.textContent?.trim()?.takeIf { it.isNotEmpty() }

        // EPUB 3 refines elements with <meta refines="#id" property="...">value</meta>.
        val refinements = elements(metadataElement, NS_OPF, "meta")
            .filter { it.getAttribute("refines").startsWith("#") }
            .groupBy { it.getAttribute("refines").removePrefix("#") }
        // Returns the first refinement of the given property aimed at this element's id, or null
        // when there is none.
        fun refinement(element: Element, property: String): String? =
            refinements[element.getAttribute("id")]
                ?.firstOrNull { it.getAttribute("property") == property }
                ?.textContent?.trim()

        val titles = elements(metadataElement, NS_DC, "title")
        // An EPUB 3 title refined with title-type main wins; otherwise the first dc:title is used.
        val mainTitle = titles.firstOrNull { refinement(it, "title-type") == "main" } ?: titles.firstOrNull()
        if (mainTitle != null) {
            metadata.title = mainTitle.textContent.trim()
            // A file-as refinement beats the EPUB 2 opf:file-as attribute. An absent attribute
            // reads as empty, and takeIf turns that into null.
            metadata.sortAs = (refinement(mainTitle, "file-as")
                ?: mainTitle.getAttributeNS(NS_OPF, "file-as"))
                .takeIf { it.isNotEmpty() }
        }

        for (creator in elements(metadataElement, NS_DC, "creator")) {
            val name = creator.textContent.trim()
            if (name.isEmpty()) continue
            val role = refinement(creator, "role") ?: creator.getAttributeNS(NS_OPF, "role")
            val contributor = Publication.Contributor(name)
            // Creators with no role or role aut count as authors. Every named creator is also
            // added to contributors, so authors are always a subset of contributors.
            if (role.isEmpty() || role == "aut") {
                metadata.authors.add(contributor)
            }
            metadata.contributors.add(contributor)
        }
        // dc:contributor entries go only to contributors, whatever role they carry.
        for (contributor in elements(metadataElement, NS_DC, "contributor")) {
            val name = contributor.textContent.trim()
            if (name.isNotEmpty()) {
                metadata.contributors.add(Publication.Contributor(name))
            }
        }
        for (subject in elements(metadataElement, NS_DC, "subject")) {
            val name = subject.textContent.trim()
            if (name.isNotEmpty()) {
                metadata.subjects.add(Publication.Subject(name))
            }
        }
    }

    /** Marks the links listed in META-INF/encryption.xml with their encryption. */
    private fun readEncryption(container: Container, links: List<Link>) {
        if (!container.exists(ENCRYPTION_PATH)) return
        val document = parseXml(container.data(ENCRYPTION_PATH))
        for (encryptedData in elements(document.documentElement, NS_ENC, "EncryptedData")) {
            // CipherReference URIs are relative to the archive root, hence they are resolved
            // against "/". Entries without a URI, or without a matching manifest link, are
            // skipped.
            val uri = elements(encryptedData, NS_ENC, "CipherReference").firstOrNull()
                ?.getAttribute("URI")?.takeIf { it.isNotEmpty() } ?: continue
            val href = resolve("/", uri)
            val link = links.firstOrNull { it.href == href } ?: continue
            val encryption = Link.Encryption()
            val retrievalMethod = elements(encryptedData, NS_SIG, "RetrievalMethod").firstOrNull()?.getAttribute("URI")
            // Only the LCP content-key retrieval sets the scheme; any other encrypted entry gets
            // an Encryption with no scheme.
            if (retrievalMethod == LCP_KEY_RETRIEVAL) {
                encryption.scheme = DrmInfo.Scheme.lcp
            }
            // Compression is set only when a Compression element exists; otherwise it keeps the
            // Encryption default.
            elements(encryptedData, NS_COMPRESSION, "Compression").firstOrNull()?.let { compression ->
                encryption.compression = if (compression.getAttribute("Method") == "8") "deflate" else "none"
            }
            link.properties.encryption = encryption
        }
    }

    /** Maps each document href (without fragment) to the first title the EPUB 3 navigation document gives it. */
    private fun navTitles(container: Container, navHref: String): Map<String, String> {
        // Parsed by Jsoup as HTML rather than XML, so malformed XHTML in the nav document still
        // yields titles.
        val document = Jsoup.parse(String(container.data(navHref), Charsets.UTF_8))
        val navs = document.select("nav")
        // Prefers the nav whose epub:type includes toc, else the first nav; with no nav at all
        // there are no titles.
        val toc = navs.firstOrNull { it.attr("epub:type").split(" ").contains("toc") } ?: navs.firstOrNull()
            ?: return emptyMap()
        val titles = LinkedHashMap<String, String>()
        for (anchor in toc.select("a[href]")) {
            val text = anchor.text().trim()
            if (text.isNotEmpty()) {
                // getOrPut keeps the first label per document, so a later anchor such as
                // c1.xhtml#sec2 does not overwrite the chapter title from c1.xhtml.
                titles.getOrPut(resolve(navHref, anchor.attr("href").substringBefore('#'))) { text }
            }
        }
        return titles
    }

    /** Maps each document href (without fragment) to the first title the EPUB 2 NCX gives it. */
    private fun ncxTitles(container: Container, ncxHref: String): Map<String, String> {
        val document = parseXml(container.data(ncxHref))
        val titles = LinkedHashMap<String, String>()
        // navPoints come back at every depth in document order, so a chapter's own entry precedes
        // its nested ones and wins in getOrPut.
        for (navPoint in elements(document.documentElement, NS_NCX, "navPoint")) {
            val src = childElements(navPoint, "content").firstOrNull()?.getAttribute("src") ?: continue
            // All text inside navLabel is taken and trimmed; navPoints without content or label
            // text are skipped.
            val text = childElements(navPoint, "navLabel").firstOrNull()?.textContent?.trim().orEmpty()
            if (text.isNotEmpty()) {
                titles.getOrPut(resolve(ncxHref, src.substringBefore('#'))) { text }
            }
        }
        return titles
    }

    private fun parseXml(bytes: ByteArray): Document {
        val factory = DocumentBuilderFactory.newInstance()
        // Namespace awareness is required because every lookup uses getElementsByTagNameNS with
        // explicit namespace URIs.
        factory.isNamespaceAware = true
        val builder = factory.newDocumentBuilder()
        // Never fetch DTDs over the network.
        builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
        return builder.parse(ByteArrayInputStream(bytes))
    }

    private fun elements(parent: Element, namespace: String, localName: String): List<Element> {
        val nodes = parent.getElementsByTagNameNS(namespace, localName)
        // The cast holds because getElementsByTagNameNS only returns elements; the search covers
        // all descendants, not only children.
        return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    private fun childElements(parent: Element, localName: String): List<Element> {
        val nodes = parent.childNodes
        // Only direct children are matched, by local name regardless of namespace; nodeName is the
        // fallback when a node has no local name.
        return (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }
            .filter { (it.localName ?: it.nodeName) == localName }
    }

    companion object {
        private const val MEDIA_TYPE = "application/epub+zip"
        private const val PACKAGE_MEDIA_TYPE = "application/oebps-package+xml"
        private const val NCX_MEDIA_TYPE = "application/x-dtbncx+xml"
        private const val CONTAINER_PATH = "META-INF/container.xml"
        private const val ENCRYPTION_PATH = "META-INF/encryption.xml"
        private const val LICENSE_PATH = "META-INF/license.lcpl"
        private const val LCP_KEY_RETRIEVAL = "license.lcpl#/encryption/content_key"

        private const val NS_CONTAINER = "urn:oasis:names:tc:opendocument:xmlns:container"
        private const val NS_OPF = "http://www.idpf.org/2007/opf"
        private const val NS_DC = "http://purl.org/dc/elements/1.1/"
        private const val NS_NCX = "http://www.daisy.org/z3986/2005/ncx/"
        private const val NS_ENC = "http://www.w3.org/2001/04/xmlenc#"
        private const val NS_SIG = "http://www.w3.org/2000/09/xmldsig#"
        private const val NS_COMPRESSION = "http://www.idpf.org/2016/encryption#compression"

        /**
         * Resolves [href] against the document at [basePath] into an archive path with a leading
         * "/": "../images/a.jpg" from "/OEBPS/text/c1.xhtml" gives "/OEBPS/images/a.jpg".
         * Percent-escapes are decoded, because archive entry names are stored unescaped. Absolute
         * URLs are kept as they are.
         */
        internal fun resolve(basePath: String, href: String): String {
            if (href.contains("://")) return href
            val segments = if (href.startsWith("/")) {
                mutableListOf()
            } else {
                // The last segment of basePath is the document's file name and is dropped, unless
                // basePath ends with a slash and so names a directory.
                basePath.split("/").filter { it.isNotEmpty() }.dropLast(if (basePath.endsWith("/")) 0 else 1)
                    .toMutableList()
            }
            // Empty and "." segments are skipped, and ".." pops one level but never rises above
            // the archive root: from /a.xhtml, ../../b.xhtml gives /b.xhtml.
            for (segment in decode(href).split("/")) {
                when (segment) {
                    "", "." -> {}
                    ".." -> if (segments.isNotEmpty()) segments.removeAt(segments.size - 1)
                    else -> segments.add(segment)
                }
            }
            // An empty segment list yields just "/".
            return segments.joinToString(separator = "/", prefix = "/")
        }

        private fun decode(href: String): String = try {
            // "+" is escaped first so that URLDecoder keeps a literal plus instead of turning it
            // into a space; a malformed escape falls back to the undecoded href.
            URLDecoder.decode(href.replace("+", "%2B"), "UTF-8")
        } catch (e: IllegalArgumentException) {
            href
        }
    }
}
