package app.links.api

/**
 * Common base of the LinkSource options; it declares no members.
 */
interface DiscoverWidget
