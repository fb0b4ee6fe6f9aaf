package app.links.api

/**
 * Common base of the labeled link types; it declares no members.
 */
interface CollectionPayload
