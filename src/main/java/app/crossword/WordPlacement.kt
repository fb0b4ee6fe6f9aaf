package app.crossword

class WordPlacement(word: ArrayList<String>) {

    private var start: Int = 0
    private var end: Int = 0

    private val length: Int = word.size

    // Horizontal words advance by one cell, vertical ones by a row of 10 cells.
    fun matches(s: Int, e: Int, horizontal: Boolean): Boolean =
        when {
            horizontal && e - s < length - 1 -> false
            // The vertical span counts rows. For example, s=3 and e=43 give 4 rows, which fits a
            // 5-letter word.
            !horizontal && (e - s) / 10 < length - 1 -> false
            else -> start == s && end == e
        }

    var placed: Boolean = false

    fun place(s: Int, horizontal: Boolean) {
        start = s
        // A 3-letter word at 12 ends at 14 horizontally or at 32 vertically.
        end = if (horizontal) s + length - 1 else s + (length - 1) * 10
    }
}
