/*
 * Runs a 10×10 word-search game. onCreate fetches the game by id, and onModelReceived splits the
 * target words into letters, creates one WordPlacement per word and builds the board.
 * generateBoard fills the grid with random filler letters, then places each word along a row or a
 * column. Each cell view carries its index (row*10+column) as a string tag, and onTouch turns a
 * straight drag from the pressed cell into an end index that checkSelection compares against the
 * word slots. Found cells are recorded in the shared foundCells array so highlightCell never
 * clears them, and once every slot is placed the success result is submitted through
 * GameSuccessViewModel.
 */
package com.garvefen.vikatan.games.wordsearch

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.GameSuccessModel
import com.garvefen.vikatan.ui.main.models.games.WordSearchInfo
import com.garvefen.vikatan.ui.main.models.games.WordSearchModel
import analytics.AppConstants
import analytics.encodeBase64
import app.crossword.WordPlacement
import app.data.remote.GameSuccessRepository
import app.preferences.LocalPreferenceManager
import app.preferences.PreferenceStore
import app.state.RequestParams
import app.viewmodels.GameSuccessViewModel
import app.viewmodels.WordSearchViewModel
import java.util.ArrayList
import java.util.Random
import java.util.Timer
import java.util.regex.Pattern
import kotlin.concurrent.schedule
import com.google.gson.JsonObject
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Registers itself as the touch listener of every cell, so one instance holds the state of the
 * drag in progress for the whole board.
 */
class WordSearchMainActivity : AppCompatActivity(), View.OnTouchListener {

    /**
     * Kept in the companion, so these arrays are shared by every instance of the activity;
     * generateBoard replaces usedCells and foundCells and overwrites every grid cell for each new
     * board.
     */
    companion object Properties {
        private var wordPattern = "[^\u0bbe-\u0bcd.]"
        /**
         * grid[row][column] holds the text shown in each cell; the "A" entries are replaced before
         * anything is displayed.
         */
        private var grid =
            Array(10) { Array(10) { "A" } }

        /**
         * Marks cells already taken by a placed word, letting a later word cross such a cell only
         * where the letters agree.
         */
        private var usedCells = Array(10) { BooleanArray(10) }

        /**
         * Marks cells of found words; highlightCell leaves these cells with their highlight.
         */
        private var foundCells = Array(10) { BooleanArray(10) }
    }

    /**
     * Axis the current drag is locked to; it stays Undefined until the finger moves more than one
     * cell from where it went down, and is reset after each selection is checked.
     */
    enum class Direction {
        Undefined, Vertical, Horizontal
    }

    /**
     * -1 means no finger is down, and ACTION_MOVE ignores events while either coordinate is -1;
     * values are relative to the pressed cell view.
     */
    private var touchDownX = -1f
    private var touchDownY = -1f
    /**
     * Pressed point minus current point: a positive deltaX means the finger moved left, a positive
     * deltaY that it moved up.
     */
    private var deltaX = -1f
    private var deltaY = -1f
    /**
     * Deltas from the previous MOVE, used to tell whether the drag is growing or shrinking back;
     * -1 is read as no previous value.
     */
    private var prevDeltaX = -1f
    private var prevDeltaY = -1f
    private var direction = Direction.Undefined
    /**
     * Width of one cell in pixels; every delta is divided by it to count cells.
     */
    private var cellSize = 0
    private var viewModel: WordSearchViewModel? = null
    lateinit var gameId: String
    private var backIcon: ImageView? = null
    private lateinit var mSuccessViewModel: GameSuccessViewModel
    private var indicatorLayout: LinearLayout? = null
    private lateinit var mLocalPreferenceManager: PreferenceStore
    private var exitButton: Button? = null
    private var congratsLayout: FrameLayout? = null
    private var wordsGrid: GridLayout? = null
    var greenCheck: ImageView? = null
    var redX: ImageView? = null
    private var words = listOf<String>()
    /**
     * One entry per word, at the same index as in words.
     */
    private var wordSlots: Array<WordPlacement> = arrayOf()
    var wordInfos = arrayListOf<WordSearchInfo>()

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.game_word_search)
        exitButton = findViewById(R.id.btn_exit)
        congratsLayout = findViewById(R.id.congrats_layout)
        wordsGrid = findViewById(R.id.words_grid)
        greenCheck = findViewById(R.id.greenCheck)
        redX = findViewById(R.id.redX)
        mSuccessViewModel = ViewModelProviders.of(this).get(GameSuccessViewModel::class.java)
        mLocalPreferenceManager = LocalPreferenceManager.create(this)
        // A missing extra gives the text "null" here, because toString on a null String? returns
        // that.
        gameId = intent.getStringExtra("GameId").toString()
        backIcon = findViewById(R.id.back_icon)
        val progressBarView = findViewById<FrameLayout>(R.id.progressBarHolder)
        val cardView = findViewById<CardView>(R.id.cardViewid)
        val titleView = findViewById<View>(R.id.title)
        val bannerTitleView = findViewById<TextView>(R.id.banner_title_id)
        val bannerBgView = findViewById<SimpleDraweeView>(R.id.banner_bg)
        indicatorLayout = findViewById(R.id.line_indicator)


        progressBarView.visibility = View.VISIBLE

        viewModel = ViewModelProviders.of(this).get(WordSearchViewModel::class.java)
        // Loads the game on an I/O thread and handles the result on the main thread; errors are
        // only logged by GameApiFailureHandler.
        viewModel!!.getWordSearch(gameId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    wordInfos = response.game_info!!
                    (titleView as TextView).text = wordInfos[0].game_title.toString()

                    onModelReceived(response)
                    progressBarView.visibility = View.INVISIBLE
                    bannerTitleView.text = wordInfos[0].banner_title.toString()
                    bannerBgView.setImageURI(wordInfos[0].banner_bg.toString())
                },
                GameApiFailureHandler
            )

        backIcon?.setOnClickListener {
            finish()
        }
        exitButton?.setOnClickListener {
            finish()
        }
        congratsLayout?.setVisibility(View.GONE)
        // Set after the request starts, but the response is delivered through the main-thread
        // scheduler after onCreate returns, and cells get their touch listener only in
        // onModelReceived, so no drag is measured before this; a 1080-pixel-wide screen gives 108.
        cellSize = resources.displayMetrics.widthPixels / 10
    }

    private fun onModelReceived(model: WordSearchModel) {
        logdExt("game word response successfully")
        val data = model.game_info!!
        // Words are split on commas with no trimming, so "CAT, DOG" yields "CAT" and " DOG" with
        // its space kept.
        words = data[0].selected_Word.toString().split(",")
        val wordListValues = "word list ::: $words"
        print(wordListValues)
        wordSlots = Array(words.size) { WordPlacement(arrayListOf()) }
        indicatorLayout?.removeAllViews()
        for (i in words.indices) {
            val characters = ArrayList<String>()
            val formattedList = splitWords(words.get(i))
            wordSlots[i] = WordPlacement(formattedList)
            // One unselected indicator per word; checkSelection rebuilds this row after each find.
            indicatorLayout?.addView(createUnselectedIndicator())
        }
        val wordsRowCount = wordsGrid!!.childCount
        // Each row of wordsGrid is a LinearLayout of cell views, and all of them share this
        // activity as touch listener.
        for (i in 0 until wordsRowCount) {
            val row = wordsGrid!!.getChildAt(i) as LinearLayout

            for (j in 0 until row.childCount) {
                row.getChildAt(j).setOnTouchListener(this)
            }
        }
        // ramdom_Word supplies the pool of filler letters.
        generateBoard(wordInfos[0].ramdom_Word.toString())
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            // Marks the pressed cell and records where the drag starts; the rest of the gesture
            // keeps arriving at this same view, so its tag stays the start index.
            MotionEvent.ACTION_DOWN -> {
                v.background =
                    ContextCompat.getDrawable(this, R.drawable.selected_cell_background)
                touchDownX = event.x
                touchDownY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                val tag = v.tag
                if (touchDownX == -1f || touchDownY == -1f) {
                    // Ignore MOVE events that occur when the finger is not down
                    return true
                }
                val cellIndex = tag.toString().toInt()

                deltaX = touchDownX - event.x
                deltaY = touchDownY - event.y
                // Determine whether the gesture is horizontal or vertical
                if (direction == Direction.Undefined || direction == Direction.Horizontal) {
                    // Finger moved left by more than one cell. Example: cellSize 108, pressed cell
                    // 34, deltaX 250 gives 250/108 = 2 cells, so cell 32 is highlighted.
                    if (deltaX > cellSize) {
                        // The delta grew, so the drag extended and the new end cell is
                        // highlighted.
                        if (prevDeltaX == -1f || (prevDeltaX != -1f && prevDeltaX < deltaX)) {
                            val targetTag = (cellIndex - (deltaX / cellSize).toInt()).toString()
                            highlightSelection(targetTag)
                            direction = Direction.Horizontal // Set direction
                        } else if (prevDeltaX != -1f && prevDeltaX > deltaX) {
                            val targetTag = (cellIndex - (prevDeltaX / cellSize).toInt()).toString()
                            highlightCell(targetTag)
                        }
                    } else if (-1 * deltaX > cellSize) {
                        if (prevDeltaX == -1f || (prevDeltaX != -1f && prevDeltaX > deltaX)) {
                            val targetTag =
                                (cellIndex + -1 * (deltaX / cellSize).toInt()).toString()
                            highlightSelection(targetTag)
                            direction = Direction.Horizontal // Set direction
                        } else if (prevDeltaX != -1f && prevDeltaX < deltaX) {
                            // prevDeltaX is negative here, so subtracting its cell count moves
                            // right to the previous end.
                            val targetTag =
                                (cellIndex - (prevDeltaX / cellSize).toInt()).toString()
                            highlightCell(targetTag)
                        }
                    }
                }
                if (direction == Direction.Undefined || direction == Direction.Vertical) {
                    // Same rule by rows, each row being 10 indices. Example: pressed cell 54,
                    // deltaY 230, cellSize 108 gives 2 rows, so cell 34.
                    if (deltaY > cellSize) {
                        // Move vertically up
                        if (prevDeltaY == -1f || (prevDeltaY != -1f && prevDeltaY < deltaY)) {
                            val targetTag = (cellIndex - (deltaY / cellSize).toInt() * 10).toString()
                            highlightSelection(targetTag)
                            direction = Direction.Vertical // Set direction
                        } else if (prevDeltaY != -1f && prevDeltaY > deltaY) {
                            val targetTag = (cellIndex - (prevDeltaY / cellSize).toInt() * 10).toString()
                            highlightCell(targetTag)
                        }
                    } else if (-1 * deltaY > cellSize) {
                        // Move vertically down
                        if (prevDeltaY == -1f || (prevDeltaY != -1f && prevDeltaY > deltaY)) {
                            // A deltaY of -230 gives -2 rows, so from 54 the target is 74.
                            val targetTag =
                                (cellIndex + -1 * (deltaY / cellSize).toInt() * 10).toString()
                            highlightSelection(targetTag)
                            direction = Direction.Vertical // Set direction
                        } else if (prevDeltaY != -1f && prevDeltaY < deltaY) {
                            val targetTag = (cellIndex - (prevDeltaY / cellSize).toInt() * 10).toString()
                            highlightCell(targetTag)
                        }
                    }
                }
                // Stored after both axes so the next MOVE can tell growth from shrinkage.
                prevDeltaX = deltaX
                prevDeltaY = deltaY
            }

            // The end cell comes from the deltas of the last MOVE, not from this event's position;
            // with no locked direction the end equals the start, a one-cell selection.
            MotionEvent.ACTION_UP -> {
                var tag = v.tag.toString()
                val indexVal = tag.toInt()

                if (direction == Direction.Horizontal) {
                    if (deltaX > cellSize) {
                        // Move left
                        tag = (indexVal - (deltaX / cellSize).toInt()).toString()
                    } else if (-1 * deltaX > cellSize) {
                        // Move right
                        tag = (indexVal + -1 * (deltaX / cellSize).toInt()).toString()
                    }
                } else if (direction == Direction.Vertical) {
                    if (deltaY > cellSize) {
                        // Move vertically up
                        tag = (indexVal - (deltaY / cellSize).toInt() * 10).toString()
                    } else if (-1 * deltaY > cellSize) {
                        // Move vertically down
                        tag = (indexVal + -1 * (deltaY / cellSize).toInt() * 10).toString()
                    }
                }

                checkSelection(v.tag.toString(), tag)
            }
        }
        return true // Touch event handled successfully
    }

    private fun checkSelection(from: String, to: String) {
        val start = from.toInt()
        val end = to.toInt()
        var foundMatch = false
        // Only the first slot whose matches accepts this start, end and axis is used.
        for ( wordSlot in wordSlots) {
            if (wordSlot.matches(start, end, direction == Direction.Horizontal)) {
                // A word that is already found: the gesture state, including the previous deltas,
                // is cleared and the method returns with no check mark or cross.
                if (wordSlot.placed) {
                    touchDownX = -1f
                    touchDownY = -1f
                    deltaX = -1f
                    deltaY = -1f
                    prevDeltaX = -1f
                    prevDeltaY = -1f
                    direction = Direction.Undefined
                    return
                }
                markFound(start, end, direction == Direction.Horizontal)
                wordSlot.placed = true
                foundMatch = true
                break
            }
        }
        if (foundMatch) {
            greenCheck?.visibility = View.VISIBLE
            // The task runs on the Timer's own thread, so hiding the check mark is handed back to
            // the UI thread after 500 ms.
            Timer("delay", false).schedule(500) {
                runOnUiThread(HideGreenCheckRunnable(this@WordSearchMainActivity))
            }
            // Indicators are rebuilt with all found words first, then one unselected indicator per
            // word still missing; 2 found out of 5 gives two selected, then three unselected.
            indicatorLayout?.removeAllViews()
            var allPlaced = true
            var notPlaceCount = 0
            for (wordSlot in wordSlots) {
                if (!wordSlot.placed) {
                    notPlaceCount++
                    allPlaced = false
                } else
                    indicatorLayout?.addView(createSelectedIndicator())
            }
            for (count in 0 until notPlaceCount)
                indicatorLayout?.addView(createUnselectedIndicator())
            if (allPlaced) {
                congratsLayout?.setVisibility(View.VISIBLE)
                submitGameResult()
            }
        } else {
            redX?.visibility = View.VISIBLE
            Timer("delay", false).schedule(500) {
                runOnUiThread(HideRedXRunnable(this@WordSearchMainActivity))
            }
            // Clears the highlight left by the failed drag; cells of found words keep theirs.
            markRange(start, end, direction == Direction.Horizontal)
        }
        // Clearing the touch origin makes stray MOVE events ignored until the next ACTION_DOWN.
        touchDownX = -1f
        touchDownY = -1f
        deltaX = -1f
        deltaY = -1f
        direction = Direction.Undefined // Reset
    }

    /**
     * Swaps the ends if needed so both loops run upward; a vertical range steps one row (10
     * indices) at a time, so 52 to 22 resets 22, 32, 42 and 52.
     */
    private fun markRange(start: Int, end: Int, horizontal: Boolean) {
        var start = start
        var end = end
        if (end < start) {
            val tmp = start
            start = end
            end = tmp
        }
        if (horizontal) {
            while (start <= end) {
                highlightCell(start.toString())
                start++
            }
        } else {
            for (cell in start..end step 10) {
                highlightCell(cell.toString())
            }
        }
    }

    /**
     * Same walk as markRange, but it sets foundCells at row index/10 and column index%10, so both
     * ends must lie within 0..99; 23 to 26 horizontal marks row 2, columns 3 to 6.
     */
    private fun markFound(start: Int, end: Int, horizontal: Boolean) {
        var start = start
        var end = end
        if (end < start) {
            val tmp = start
            start = end
            end = tmp
        }
        if (horizontal) {
            while (start <= end) {
                foundCells[start / 10][start % 10] = true
                start++
            }
        } else {
            for (cell in start..end step 10) {
                foundCells[cell / 10][cell % 10] = true
            }
        }
    }

    /**
     * Restores the plain border on the cell whose tag equals cellTag unless that cell is in a
     * found word; the found check runs only after a cell matched, so an index off the board
     * changes nothing.
     */
    private fun highlightCell(cellTag: String) {
        val index = cellTag.toInt()
        val wordsRowCount = wordsGrid!!.childCount
        for (i in 0 until wordsRowCount) {
            val row = wordsGrid!!.getChildAt(i) as LinearLayout
            for (j in 0 until row.childCount) {
                if (row.getChildAt(j).tag == cellTag) {
                    if (!foundCells[index / 10][index % 10]) {
                        row.getChildAt(j).background = ContextCompat.getDrawable(
                            this,
                            R.drawable.number_border
                        )
                    }
                    return
                }
            }
        }
    }

    /**
     * Gives the tagged cell the selected background whether or not it is found; an index off the
     * board matches no cell and does nothing.
     */
    private fun highlightSelection(cellTag: String) {
        val wordsRowCount = wordsGrid!!.childCount
        for (i in 0 until wordsRowCount) {
            val row = wordsGrid!!.getChildAt(i) as LinearLayout
            for (j in 0 until row.childCount) {
                if (row.getChildAt(j).tag == cellTag) {
                    row.getChildAt(j).background = ContextCompat.getDrawable(
                        this,
                        R.drawable.selected_cell_background
                    )
                    return
                }
            }
        }
    }


    private fun generateBoard(sampleText: String) {
        // Fresh arrays, so no cell stays taken or found from the previous board.
        usedCells = Array(10) { BooleanArray(10) }
        foundCells = Array(10) { BooleanArray(10) }
        val random = Random()
        var x: Int
        var y = 0
        // 0 places a word along a row (grid[row][column]) and 1 down a column; the value flips
        // after each attempt, so successive words tend to alternate axes.
        var direction = if (random.nextInt(2) != 0) {
            0
        } else {
            1
        }
        val selectedWordsList = ArrayList<String>()

        // Using splitWords function
        val charactersList = splitWords(sampleText)
        for (i in 0 until 10) {
            for (j in 0 until 10) {
                grid[i][j] = charactersList[random.nextInt(charactersList.size)].toString()
            }
        }

        for (wordIdx in words.indices) {
            var wordPlaced = false
            while (!wordPlaced) {
                // x is the start offset along the line, bounded by the word's String length in
                // chars (a 4-char word gets 0..5), while the letters written come from splitWords
                // and can be fewer; a word longer than 10 chars breaks out with no place call for
                // its slot.
                if (words[wordIdx].length < 10) x = random.nextInt(10 - words[wordIdx].length)
                else if (words[wordIdx].length > 10) break
                else x = 0
                // The first line tried is 0..8, then k walks all ten lines once, wrapping with %
                // 10; y 7 tries 7, 8, 9, 0 and so on up to 6.
                y = random.nextInt(9)
                for (k in 0 until 10) {
                    val i = (y + k) % 10

                    var canPlace = true
                    val selectedWordsList = ArrayList<String>()

                    // Using splitWords function
                    val charactersList = splitWords(words[wordIdx])
                    // A line fits when each cell the word would cover is either unused or already
                    // holds the same letter, so words may cross on shared letters.
                    for (l in x until charactersList.size + x) {
                        if (direction == 0) {
                            if (usedCells[i][l]) {
                                if (grid[i][l] != charactersList[l - x]) {
                                    canPlace = false
                                    break
                                }
                            }
                        } else {
                            if (usedCells[l][i]) {
                                if (grid[l][i] != charactersList[l - x]) {
                                    canPlace = false
                                    break
                                }
                            }
                        }
                    }
                    if (canPlace) {
                        wordPlaced = true
                        // The start index is row*10+column: horizontal in row 3 at x 2 gives 32,
                        // and vertical in column 3 from row 2 gives 23.
                        if (direction == 0) wordSlots[wordIdx].place(i * 10 + x, direction == 0)
                        else wordSlots[wordIdx].place(x * 10 + i, direction == 0)

                        for (m in x until charactersList.size + x) {
                            if (direction == 0) {
                                grid[i][m] = charactersList[m - x].toString()
                                usedCells[i][m] = true
                            } else {
                                grid[m][i] = charactersList[m - x].toString()
                                usedCells[m][i] = true
                            }
                        }
                        break
                    }
                }
                // If no line fit, the next pass retries on the other axis with new random offsets.
                direction = 1 - direction
            }
        }
        // Copies grid[i][j] into child j of row i, which needs at most ten rows of ten TextViews.
        val wordsRowCount = wordsGrid!!.childCount
        // Show the board letters in the cells
        for (i in 0 until wordsRowCount) {
            val row = wordsGrid!!.getChildAt(i) as LinearLayout
            for (j in 0 until row.childCount) {
                val cellTextView = row.getChildAt(j) as TextView
                cellTextView.text = grid[i][j]
            }
        }
    }

    // Splits text into letters; Tamil vowel signs (U+0BBE..U+0BCD) and dots join the preceding letter
    private fun splitWords(text: String): ArrayList<String> {
        // Kotlin's split with an empty delimiter yields an empty string before the first char and
        // after the last; the first is skipped, and the last fails the pattern and is appended to
        // the previous letter with no effect, so "ab.c" gives [a, b., c].
        val characters = text.split("")
        val formattedList = ArrayList<String>()
        for (i in 0 until characters.size) {
            if (i == 0)
                continue
            // A char that does not match is joined to the previous entry, so text whose first char
            // is a vowel sign or a dot has no previous entry and throws.
            if (!Pattern.compile("[^\u0bbe-\u0bcd.]").matcher(characters[i]).matches()) {
                formattedList[formattedList.size - 1] = formattedList[formattedList.size - 1] + characters[i]
            } else {
                formattedList.add(characters[i])
            }
        }
        return formattedList
    }

    @SuppressLint("ResourceType")
    private fun createSelectedIndicator(): View {
        // Indicator for a found word
        val layout =
            layoutInflater.inflate(R.layout.game_select_indicator, null)
        val indicatorView = layout.findViewById<View>(R.id.indicator_view)
        val params = resources?.displayMetrics
        indicatorView.background =
            resources.getDrawable(R.drawable.selected_cell_background)
        return layout
    }

    @SuppressLint("ResourceType")
    private fun createUnselectedIndicator(): View {
        // Indicator for a word not found yet
        val layout =
            layoutInflater.inflate(R.layout.game_select_indicator, null)
        val indicatorView = layout.findViewById<View>(R.id.indicator_view)
        val params = resources?.displayMetrics
        indicatorView.background =
            resources.getDrawable(R.drawable.unselected_cell_background)
        return layout
    }

    /**
     * Resets every cell to the plain border, found or not, unlike highlightCell; reStart needs
     * this because generateBoard only rewrites the cell text.
     */
    private fun resetCellBackgrounds() {
        val wordsRowCount = wordsGrid!!.childCount
        for (i in 0 until wordsRowCount) {
            val row = wordsGrid!!.getChildAt(i) as LinearLayout
            for (j in 0 until row.childCount) {
                row.getChildAt(j).background = ContextCompat.getDrawable(
                    this,
                    R.drawable.number_border
                )
            }
        }
    }

    /**
     * Builds the success payload and sends it through GameSuccessViewModel on an I/O thread; the
     * outcome only reaches the log.
     */
    fun submitGameResult() {
        val locPrefName = mLocalPreferenceManager.getPreference("GAME_NAME")
        var jsonObject = JsonObject()
        jsonObject.addProperty("view", "game_final_action")
        jsonObject.addProperty("platform", GameSuccessRepository.platform)
        // Logged-in users are identified by their Base64-encoded user id and others by the Android
        // ID, which is sent as deviceid in both cases.
        if (GarveFen.getInstance().isUserLoggedIn()) {
            jsonObject.addProperty("usrid", encodeBase64(RequestParams.userDetail.userId!!))
        } else {
            jsonObject.addProperty("usrid", AppConstants.getAndroidId(this))
        }
        jsonObject.addProperty("game_id", gameId)
        jsonObject.addProperty("game_status", "success")
        jsonObject.addProperty("deviceid", AppConstants.getAndroidId(this))
        jsonObject.addProperty("devicetype", GameSuccessRepository.deviceType)
        jsonObject.addProperty("name", locPrefName)
        val jsonObj = "json object :: $jsonObject"
        println(jsonObj)
        val jsonObj1 = "json object 12 :: $jsonObject"
        println(jsonObj1)
        val jsonObjTest = "json object :: TEST"
        println(jsonObjTest)
        // The catch covers only exceptions thrown while building or subscribing; a failed request
        // goes to LoginFailureHandler instead.
        try {
            mSuccessViewModel.submitGameSuccess(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    LoginSuccessHandler,
                    LoginFailureHandler
                )
        } catch (e: Exception) {
            val exception = e.toString()
            println(exception)
        }
    }

    /**
     * Starts a new round with the same words: it hides the congratulations layout, replaces every
     * slot with a new WordPlacement so the earlier objects and their placed flags are dropped,
     * shows all indicators unselected and builds a new board; the view parameter is not read.
     */
    fun reStart(view: View) {
        congratsLayout?.setVisibility(View.GONE)
        indicatorLayout?.removeAllViews()
        for (i in 0 until words.size) {
            val characters = ArrayList<String>()
            val formattedList = splitWords(words.get(i))
            wordSlots[i] = WordPlacement(formattedList)
            indicatorLayout?.addView(createUnselectedIndicator())
            println(formattedList)
            println(wordSlots)
        }
        resetCellBackgrounds()
        generateBoard(wordInfos[0].ramdom_Word.toString())
    }

    /**
     * Only logs the error, so on a failed load the progress holder stays visible.
     */
    private object GameApiFailureHandler : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            logdExt("gameAPI Failed ${error.message}")
        }
    }


    /**
     * Receives the successful result of submitGameResult and only logs it.
     */
    private object LoginSuccessHandler : (GameSuccessModel) -> Unit {
        override fun invoke(model: GameSuccessModel) {
            logdExt("User Loggedin successfully")
        }
    }

    /**
     * Logs a failed submitGameResult request.
     */
    private object LoginFailureHandler : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            logdExt("User Loggedin Failed ${error.message}")
        }
    }

    /**
     * Posted to the UI thread 500 ms after a find to hide the green check mark.
     */
    private class HideGreenCheckRunnable(private val activity: WordSearchMainActivity) : Runnable {
        override fun run() {
            activity.greenCheck?.visibility = View.GONE
        }
    }

    /**
     * Posted to the UI thread 500 ms after a miss to hide the red cross.
     */
    private class HideRedXRunnable(private val activity: WordSearchMainActivity) : Runnable {
        override fun run() {
            activity.redX?.visibility = View.GONE
        }
    }
}
