package analytics

/**
 * The name some adapters use for [HomeNavigator].
 */
typealias FragmentCallbacks = HomeNavigator
