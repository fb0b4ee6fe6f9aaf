/*
 * Mutable holder for a draft item's metadata, filled either field by field after the empty
 * constructor or all at once through the nine-argument one.
 */
package app.progress

class EntityDraft() {
    var url: String? = null
    var path: String? = null
    var position = 0
    var timestamp: Long? = 0L
    var name: String? = null
    var thumbnail: String? = null
    var author: String? = null
    var category: String? = null
    var subtitle: String? = null
    var summary: String? = null

    constructor(
        timestamp: Long?,
        name: String?,
        path: String?,
        url: String?,
        thumbnail: String?,
        author: String?,
        category: String?,
        subtitle: String?,
        summary: String?
    ) : this() {
        // position is not a parameter here, so it keeps its default of 0, while timestamp may
        // become null.
        this.timestamp = timestamp
        this.url = url
        this.path = path
        this.name = name
        this.thumbnail = thumbnail
        this.author = author
        this.category = category
        this.subtitle = subtitle
        this.summary = summary
    }
}
