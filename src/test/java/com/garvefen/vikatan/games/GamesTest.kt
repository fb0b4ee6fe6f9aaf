package com.garvefen.vikatan.games

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garvefen.R
import com.garvefen.vikatan.games.wordsearch.WordSearchMainActivity
import com.garvefen.vikatan.ui.main.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** Games from the drawer; a word search is played to its end and the tournament board shows it won. */
@RunWith(RobolectricTestRunner::class)
class GamesTest {
    @get:Rule
    val app = AppRule()

    /** The cells of [game]'s grid, by their index (row * 10 + column). */
    private fun cells(game: Activity) = (0 until 100).map { game.findViewById<View>(R.id.words_grid).findViewWithTag<TextView>("$it").text.toString() }

    /** Where [word] lies in [cells], left to right or top to bottom: its first and last cell. */
    private fun find(cells: List<String>, word: String): Pair<Int, Int> {
        for (start in cells.indices) for (step in listOf(1, 10)) {
            val end = start + step * (word.length - 1)
            if (end < 100 && (step == 10 || end / 10 == start / 10) && word.indices.all { cells[start + step * it] == "${word[it]}" }) return start to end
        }
        error("no $word in $cells")
    }

    /** Drags a finger on [game]'s grid from the cell [from] to the cell [to]. */
    private fun drag(game: Activity, from: Int, to: Int) {
        val cell = game.findViewById<View>(R.id.words_grid).findViewWithTag<View>("$from")
        val size = game.resources.displayMetrics.widthPixels / 10f
        val x = (to % 10 - from % 10).let { if (it == 0) 5f else 5f + it * size + 1 }
        val y = (to / 10 - from / 10).let { if (it == 0) 5f else 5f + it * size + 1 }
        val time = SystemClock.uptimeMillis()
        for ((action, point) in listOf(MotionEvent.ACTION_DOWN to (5f to 5f), MotionEvent.ACTION_MOVE to (x to y), MotionEvent.ACTION_UP to (x to y))) {
            cell.dispatchTouchEvent(MotionEvent.obtain(time, time, action, point.first, point.second, 0))
        }
    }

    @Test
    fun readerFindsTheWordsAndTheBoardShowsTheGameWon() {
        val main = app.mainScreen() as MainActivity
        app.signIn(main)
        app.fromDrawer(main, R.string.menu_games)
        val games = Host.follow(main)
        Host.awaitText(games, "Word search")
        val named = Host.tap(games, "start_game_btn")
        named.findViewById<EditText>(R.id.username_ed).setText("Asha")
        val board = Host.tap(named, "start_game_btn")
        Host.awaitText(board, "River words")
        Host.tapText(board, "River words")
        val game = Host.tap(Host.follow(board), "start_game_btn")
        assertEquals(WordSearchMainActivity::class.java, game.javaClass)
        Host.awaitText(game, "River words")

        // A selection one letter short of a word is not counted.
        val (boatStart, boatEnd) = find(cells(game), "BOAT")
        drag(game, boatStart, boatStart + (boatEnd - boatStart) / 3 * 2)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.redX).visibility)
        Host.settle(4, game)
        drag(game, boatStart, boatEnd)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.greenCheck).visibility)
        assertTrue(game.findViewById<View>(R.id.congrats_layout).visibility != View.VISIBLE)
        val (fishStart, fishEnd) = find(cells(game), "FISH")
        drag(game, fishStart, fishEnd)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.congrats_layout).visibility)
        Host.settle(4, game)

        game.finish()
        Host.returnTo(board)
        Host.awaitText(board, "River words (completed)")
    }
}
