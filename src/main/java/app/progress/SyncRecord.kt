/*
 * Mutable record of a payload, its time and attempt count.
 */
package app.progress

import java.util.Date

class SyncRecord {
    var timestamp: Date? = null
    var payload: String? = null
    var attempts: Int = 0
}
