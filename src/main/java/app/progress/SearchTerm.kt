package app.progress

import androidx.room.ColumnInfo

/**
 * A search the user ran: a row of TABLE_SEARCH, keyed by the term itself.
 */
class SearchTerm(
    @ColumnInfo(name = "search_term")
    val searchTerm: String
)
