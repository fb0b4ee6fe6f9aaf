package sorting

import app.entity.EbookEntity

/**
 * Implementers supply the old database's ebooks and delete one, returning the number of rows deleted.
 */
interface ItemComparator {
    fun getItems(): List<EbookEntity>
    fun deleteEbook(ebook: EbookEntity): Int
}
