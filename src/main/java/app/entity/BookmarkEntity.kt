/*
 * Holds one bookmark record tying an article and its module to a user, with every field nullable.
 */
package app.entity

data class BookmarkEntity(
    val bookmarkId: Int?,
    val articleId: String?,
    val articleModule: String?,
    val userId: String?
) {
    /**
     * Overrides the generated toString, so the printed class name and labels differ from the
     * property names.
     */
    override fun toString(): String {
        return "VikatanBookmarkEntity(" +
                "BookmarkId=$bookmarkId, " +
                "BookMarkArticleId=$articleId, " +
                "BookMarksArticleModule=$articleModule, " +
                "BookMarksUserId=$userId" +
                ")"
    }
}
