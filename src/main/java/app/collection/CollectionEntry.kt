package app.collection

/**
 * One item of a loaded collection, as the layout builders of CollectionLayoutFragment take it.
 */
typealias CollectionEntry = CollectionItemModel
