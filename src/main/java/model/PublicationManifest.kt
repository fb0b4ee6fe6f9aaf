package model

import app.publication.Link
import app.publication.Publication
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a [Publication] from a publication manifest (the manifest.json of an audiobook or DiViNa
 * package): "metadata", "readingOrder" (or the older "spine"), "resources", and the cover from
 * "links". Hrefs are kept as written; callers resolve relative ones against the package.
 * A metadata "@type" naming an audiobook or a visual narrative sets the type.
 */
fun parsePublication(manifest: JSONObject): Publication {
    val publication = Publication()

    manifest.optJSONObject("metadata")?.let { metadata ->
        publication.metadata.identifier = metadata.optString("identifier").takeIf { it.isNotEmpty() }
        publication.metadata.title = localizedString(metadata.opt("title")).orEmpty()
        publication.metadata.sortAs = metadata.optString("sortAs").takeIf { it.isNotEmpty() }
        for (author in names(metadata.opt("author"))) {
            publication.metadata.authors.add(Publication.Contributor(author))
            publication.metadata.contributors.add(Publication.Contributor(author))
        }
        for (contributor in names(metadata.opt("contributor"))) {
            publication.metadata.contributors.add(Publication.Contributor(contributor))
        }
        for (subject in names(metadata.opt("subject"))) {
            publication.metadata.subjects.add(Publication.Subject(subject))
        }
        val type = metadata.optString("@type")
        when {
            type.endsWith("Audiobook") -> publication.type = Publication.Type.AUDIO
            type.endsWith("VisualNarrative") -> publication.type = Publication.Type.DiViNa
        }
    }

    val readingOrder = manifest.optJSONArray("readingOrder") ?: manifest.optJSONArray("spine")
    publication.readingOrder = links(readingOrder)
    publication.resources = links(manifest.optJSONArray("resources"))
    for (link in links(manifest.optJSONArray("links"))) {
        if (link.rels.contains("cover") && publication.resources.none { it.href == link.href }) {
            publication.resources.add(link)
        }
    }
    return publication
}

private fun links(array: JSONArray?): MutableList<Link> {
    val links = mutableListOf<Link>()
    if (array == null) return links
    for (i in 0 until array.length()) {
        val json = array.optJSONObject(i) ?: continue
        val href = json.optString("href").takeIf { it.isNotEmpty() } ?: continue
        val link = Link()
        link.href = href
        link.type = json.optString("type").takeIf { it.isNotEmpty() }
        link.title = json.optString("title").takeIf { it.isNotEmpty() }
        when (val rel = json.opt("rel")) {
            is String -> link.rels.add(rel)
            is JSONArray -> for (j in 0 until rel.length()) rel.optString(j).takeIf { it.isNotEmpty() }?.let { link.rels.add(it) }
        }
        links.add(link)
    }
    return links
}

/** A manifest string is either plain or a map of language to text; the first entry is taken. */
private fun localizedString(value: Any?): String? = when (value) {
    is String -> value
    is JSONObject -> value.keys().asSequence().firstOrNull()?.let { value.optString(it) }
    else -> null
}

/** Contributors and subjects come as a name, an object with "name", or an array of either. */
private fun names(value: Any?): List<String> = when (value) {
    is String -> listOf(value)
    is JSONObject -> listOfNotNull(localizedString(value.opt("name")))
    is JSONArray -> (0 until value.length()).flatMap { names(value.opt(it)) }
    else -> emptyList()
}.filter { it.isNotEmpty() }
