/*
 * Gives access to bookmark entities as a mutable list, and clears them.
 */
package sorting

import app.entity.BookmarkEntity

interface ItemSource {
    fun clear()
    fun getItems():MutableList<BookmarkEntity>
}
