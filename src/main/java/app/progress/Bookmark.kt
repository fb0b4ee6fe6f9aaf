/*
 * Mutable holder for a saved reading position: chapter, page index, label and time.
 */
package app.progress

class Bookmark {
    var chapterId: String? = null
    var pageIndex: Int = 0
    var label: String? = null
    var timestamp: Long? = null
    
    constructor() {}
    
    /**
     * pageIndex stays 0 with this constructor.
     */
    constructor(chapterId: String?, label: String?, timestamp: Long?) : this() {
        this.chapterId = chapterId
        this.label = label
        this.timestamp = timestamp
    }
}
