package app.storage

import app.progress.BookmarkEntity

/**
 * Bookmarked stories in TABLE_BOOKMARK, one row per story id; storing a story again replaces its
 * row. storage.BookmarkDaoImpl implements it.
 */
interface BookmarkDao {

    fun insert(vararg bookmarks: BookmarkEntity)

    /**
     * Removes the rows with the story ids of [bookmarks]; the other fields are not compared.
     */
    fun delete(vararg bookmarks: BookmarkEntity)

    /**
     * The bookmark of [storyId], or null when the story is not bookmarked.
     */
    fun getBookmark(storyId: String): BookmarkEntity?

    /**
     * Every bookmark, the most recently bookmarked first.
     */
    fun getAllBookmarks(): List<BookmarkEntity>

    fun insertBookmarks(vararg bookmarks: BookmarkEntity) = insert(*bookmarks)

    fun saveBookmarks(vararg bookmarks: BookmarkEntity) = insert(*bookmarks)

    fun deleteBookmarks(vararg bookmarks: BookmarkEntity) = delete(*bookmarks)

    fun findById(storyId: String): BookmarkEntity? = getBookmark(storyId)

    fun getById(storyId: String): BookmarkEntity? = getBookmark(storyId)

    fun getBookmarkById(storyId: String): BookmarkEntity? = getBookmark(storyId)

    fun findBookmark(storyId: String): BookmarkEntity? = getBookmark(storyId)
}
