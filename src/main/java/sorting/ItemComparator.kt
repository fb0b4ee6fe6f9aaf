package sorting

import app.entity.EbookEntity

/**
 * Implementers supply ebooks and an Int comparison result for one ebook.
 */
interface ItemComparator {
    fun getItems(): List<EbookEntity>
    fun compareItems(ebook: EbookEntity): Int
}
