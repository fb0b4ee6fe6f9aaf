package analytics

/**
 * Another name for [TrackingSource], used by the screens that say `EventType.SCREEN` or
 * `EventType.EVENT`.
 */
typealias EventType = TrackingSource
