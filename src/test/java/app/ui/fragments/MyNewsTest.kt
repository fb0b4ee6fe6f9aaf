/*
 * Covers two ways of choosing topics. In the first, Cinema is picked on the My News screen and
 * saved while signed out. The local server's interests endpoint must then mark Cinema as selected,
 * and the feed must show a Cinema story. In the second, topics are picked on the tutorial shown at
 * first launch. After a second launch, they must appear as tabs on My News.
 */
package app.ui.fragments

import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.MainActivity
import java.net.URL
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import start.AppRule
import start.Host

/** The my-news filter keeps the topics chosen, in the tutorial or later, and the feed is made of them. */
@RunWith(RobolectricTestRunner::class)
class MyNewsTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun chosenTopicsAreSavedAndMakeTheFeed() {
        val main = app.mainScreen() as MainActivity
        Host.awaitText(main, "Rain floods the coastal towns")
        app.fromDrawer(main, R.string.my_news)
        val topics = main.findViewById<RecyclerView>(R.id.fragment_my_news_recyclerview)
        Host.tapInList(main, topics, "Cinema")
        Host.tap(main, "save_topics_btn")
        // Not signed in: the reader keeps the topics on this device.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // settle is called with only the screen, so it uses its own default number of rounds.
        Host.settle(screen = main)

        val saved = URL("http://127.0.0.1:8089/api/vikatan/v1/interests").readText()
        // The pattern allows no closing brace between the title and the flag, so both must be in
        // the same topic object; the flag is the string "1", not a number.
        assertTrue(saved, Regex("\"title\":\"Cinema\"[^}]*\"isSelected\":\"1\"").containsMatchIn(saved))
        val feed = Host.awaitText(main, "A quiet film wins the festival")
        assertTrue(feed.toString(), "A quiet film wins the festival" in feed)
    }

    @Test
    fun topicsChosenInTheTutorialComeBackAsMyNewsTabs() {
        // On this first launch, the activity that follows the launcher is the tutorial, recognised
        // by its choose-later text.
        val tutorial = Host.follow(Host.launch(Host.launcherIntent()))
        Host.awaitText(tutorial, tutorial.getString(R.string.choose_later))
        for (topic in listOf("Cinema", "Politics")) Host.tapInList(tutorial, tutorial.findViewById(R.id.fragment_my_news_recyclerview), topic)
        Host.tap(tutorial, "save_topics_btn")

        // The second launch leads straight to MainActivity, as the cast shows, because topics were
        // saved on the first.
        val main = Host.follow(Host.launch(Host.launcherIntent())) as MainActivity
        Host.awaitText(main, "Rain floods the coastal towns")
        app.fromDrawer(main, R.string.my_news)
        val tabs = Host.awaitText(main, "A quiet film wins the festival")
        // awaitText returns the visible texts, so tab titles and the feed's story are checked
        // together.
        assertTrue(tabs.toString(), tabs.containsAll(listOf("Cinema", "Politics", "A quiet film wins the festival")))
    }
}
