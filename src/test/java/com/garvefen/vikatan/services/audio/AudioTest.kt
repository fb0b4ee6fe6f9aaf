/*
 * Drives a signed-in reader through an audio series: the episode list opens the player screen,
 * whose music service owns the player that is checked for play state, position and stream address.
 * Closing the player leaves the mini player, and stored progress decides which episode the series
 * offers next. The steps depend on their order: sign in before opening the series, and start the
 * services on the player screen before reading its player.
 */
package com.garvefen.vikatan.services.audio

import app.progress.PlayedSeriesEntity
import com.garvefen.R
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** An audio series, its episodes, the player and its service, the mini player, the played position. */
@RunWith(RobolectricTestRunner::class)
class AudioTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun readerPlaysASeriesEpisodeByEpisodeAndResumesWhereShePaused() {
        // A handle on the music service, read through get() only after Host.startServices has run
        // with a player screen; the same handle serves both episodes and the resumed play.
        val music = Host.hostService(MusicService::class.java)
        val main = app.mainScreen() as MainActivity
        app.signIn(main)
        app.openAudioSeries(main)
        val episodes = app.topList(main, R.id.collection_fragment_recycler_view)
        assertTrue(Host.scrolledText(episodes).containsAll(listOf("Play Episode 01", "River Tales, episode 1", "River Tales, episode 2")))

        Host.tapInList(main, episodes, "Play Episode 01")
        val player = Host.follow(main)
        assertEquals(AudioPlayerActivity::class.java, player.javaClass)
        Host.startServices(music, player)
        // The !! fails the test here if the service has no player once the services have started.
        val exo = music.get().getPlayer()!!
        assertTrue(exo.isPlaying)
        assertEquals("http://127.0.0.1:8089/audio/river-tales-1.m3u8", exo.currentMediaItem!!.localConfiguration!!.uri.toString())

        Host.tap(player, "exo_pause")
        assertFalse(exo.isPlaying)
        // The position at pause is the baseline for the fast-forward check. With the player
        // paused, the only change expected is the 30,000 that exo_ffwd adds, so 12,000 would
        // become 42,000.
        val paused = exo.currentPosition
        Host.tap(player, "exo_ffwd")
        assertEquals(paused + 30_000, exo.currentPosition)

        Host.tap(player, "nextButton")
        assertTrue(Host.visibleText(player.findViewById(android.R.id.content)).contains("River Tales, episode 2"))
        // The player is read again from the service rather than through exo, so this check holds
        // whether the next episode reuses the player or a new one is made.
        assertEquals("http://127.0.0.1:8089/audio/river-tales-2.m3u8", music.get().getPlayer()!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(music.get().isPlaying())

        // Closed, the player keeps playing under the mini player; the series remembers the episode.
        Host.tap(player, "iv_close")
        Host.returnTo(main)
        assertTrue(Host.visibleText(main.findViewById(R.id.layout_mini_player_frame)).contains("River Tales, episode 2"))
        app.openAudioSeries(main)
        assertTrue(Host.scrolledText(app.topList(main, R.id.collection_fragment_recycler_view)).contains("Resume Episode 02"))

        // Played to its end, the last episode is offered again.
        Thread {
            // The database work runs on its own thread, joined at once, so the write is done
            // before the series reopens. The row copies the stored progress of rt2 with its second
            // field set to "100" and its read time raised by one. The next steps expect the series
            // still to offer Resume Episode 02 and to replay episode 2.
            val progress = AppDatabase.getOrCreateDatabase(main)!!.getReadProgressDao()
            val last = progress.getByStoryId("rt2")!!
            progress.insert(PlayedSeriesEntity(last.seriescollectionId, "100", last.userid, "rt2", last.storySlug, last.storyReadTime + 1, last.storyScrollY))
        }.apply { start(); join() }
        app.openAudioSeries(main)
        Host.tapInList(main, app.topList(main, R.id.collection_fragment_recycler_view), "Resume Episode 02")
        // The tap starts a new player screen, and its services are started before the stream
        // address is read.
        Host.startServices(music, Host.follow(main))
        assertEquals("http://127.0.0.1:8089/audio/river-tales-2.m3u8", music.get().getPlayer()!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }
}
