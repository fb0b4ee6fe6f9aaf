package analytics

/**
 * The name some view holders use for [AppUtils].
 */
typealias UiUtils = AppUtils
