package analytics

/**
 * Whether an analytics call reports a screen view or an event.
 */
enum class TrackingSource {
    SCREEN,
    EVENT
}
