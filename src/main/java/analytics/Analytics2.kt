package analytics

/**
 * The name some view holders use for [AnalyticsTracker].
 */
typealias Analytics2 = AnalyticsTracker
