package app.crossword

class WordPlacement(word: ArrayList<String>) {

    private var start: Int = 0
    private var end: Int = 0

    private val length: Int = word.size

    // Horizontal words advance by one cell, vertical ones by a row of 10 cells.
    fun matches(startCell: Int, endCell: Int, horizontal: Boolean): Boolean =
        when {
            horizontal && endCell - startCell < length - 1 -> false
            // The vertical span counts rows. For example, startCell=3 and endCell=43 give 4 rows,
            // which fits a 5-letter word.
            !horizontal && (endCell - startCell) / 10 < length - 1 -> false
            else -> start == startCell && end == endCell
        }

    var placed: Boolean = false

    fun place(startCell: Int, horizontal: Boolean) {
        start = startCell
        // A 3-letter word at 12 ends at 14 horizontally or at 32 vertically.
        end = if (horizontal) startCell + length - 1 else startCell + (length - 1) * 10
    }
}
