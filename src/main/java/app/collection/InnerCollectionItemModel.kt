package app.collection

/**
 * One item of a collection nested in a loaded collection.
 */
typealias InnerCollectionItemModel = CollectionItemModel
