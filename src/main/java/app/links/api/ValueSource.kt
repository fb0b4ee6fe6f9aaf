package app.links.api

/**
 * Common base of the link types: a source that yields values of V.
 */
interface ValueSource<out V>
