/*
 * Runs library flows on the main screen through AppRule and Host. downloadBook and downloadEpisode
 * put an e-book and an audio episode on disk through their own screens and then return to main.
 * confirm presses the positive button of the latest dialog and waits while the progress dialog
 * that follows is shown. The tests then move through the My Library pager, where page 1 holds
 * books and page 2 holds audio. They check what is listed and what deleting removes from disk. The
 * last test checks that choosing external storage sends the next e-book to the external path.
 */
package app.ui.fragments

import android.Manifest
import android.content.DialogInterface
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.audiobook.player.AudioBookLibraryFragment
import com.garvefen.R
import com.garvefen.vikatan.filemanager.StorageOption
import com.garvefen.vikatan.services.audio.MusicService
import com.garvefen.vikatan.ui.main.activities.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import start.AppRule
import start.Host

/** The library lists the downloaded e-book and audio episode and deletes one; the storage option moves where downloads go. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @get:Rule
    val app = AppRule()

    /** Downloads the e-book that the signed-in reader holds, from its preview, and closes the reader it opens on. */
    private fun downloadBook(main: MainActivity) {
        // The first entry of the e-book category is the book that the rest of this class looks for
        // as 201.zip.
        app.openEbookCategory(main).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Host.settle(2, main)
        val preview = Host.follow(main)
        Host.awaitText(preview, "The River Reads")
        // The reader lets the app keep files.
        shadowOf(preview.application).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        Host.tapText(preview, "Download")
        // finishDownloads runs the pending downloads to the end and returns the URLs fetched;
        // downloadEpisode uses the last of them.
        Host.finishDownloads(preview)
        // Once the download is done, the app opens a reading screen, which is closed here so
        // control can go back to main.
        Host.follow(preview).finish()
        Host.returnTo(main)
    }

    /** Says yes to the question on screen, and lets the work that it starts run: the app shows its progress dialog until it is done. */
    private fun confirm(main: MainActivity) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits up to 100 single rounds while the latest dialog is shown. If the dialog is still
        // up after that, the test goes on anyway, and the checks that follow fail.
        for (round in 1..100) if (ShadowDialog.getLatestDialog().isShowing) Host.settle(1, main)
        // The extra rounds let the results of the confirmed work reach the list on screen.
        Host.settle(4, main)
    }

    @Test
    fun libraryListsTheDownloadedBookAndEpisodeAndDeletesTheBook() {
        // The music service is hosted before the screens, and downloadEpisode starts it once the
        // player is open.
        val music = Host.hostService(MusicService::class.java)
        val main = app.mainScreen() as MainActivity
        app.signIn(main)
        downloadBook(main)
        // The value is the last URL fetched by the download, an .enc file on the local server.
        assertEquals("http://127.0.0.1:8089/audio/river-tales-1.enc", downloadEpisode(main, music))

        main.findViewById<View>(R.id.action_my_library).performClick()
        Host.settle(4, main)
        val pager = main.findViewById<ViewPager>(R.id.fargment_mylibrary_tab_viewPager)
        // Page 2 of the pager is audio and page 1 is books, as the fragments read below show.
        pager.currentItem = 2
        Host.settle(4, main)
        val audio = app.libraryPage<MyLibraryAudioFragment>(main)
        assertTrue(Host.visibleText(audio.requireView()).contains("River Tales"))
        pager.currentItem = 1
        Host.settle(4, main)
        val books = Host.find(app.libraryPage<MyLibraryFragment3>(main).requireView(), RecyclerView::class.java)!!
        // The store's books: the downloaded one opens to read, the other offers its download.
        assertEquals(listOf("Read Now", "Download"), Host.scrolledText(books))

        // Row 0 is the downloaded book, the Read Now one. Its status icon asks whether to delete
        // it, and confirm answers yes.
        books.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_ebook_status).performClick()
        Host.settle(2, main)
        confirm(main)
        assertEquals(listOf("Download"), Host.scrolledText(books))
        // 201.zip is the downloaded book's file in the internal e-book folder, and deleting the
        // book must also remove it.
        assertFalse(File(StorageOption.INTERNAL.ebookPath, "201.zip").exists())

        // The series opens on its downloaded episode.
        pager.currentItem = 2
        Host.settle(4, main)
        Host.tapInList(main, Host.find(audio.requireView(), RecyclerView::class.java)!!, "River Tales")
        // single() fails if the tap opened no series fragment or opened more than one.
        val series = main.supportFragmentManager.fragments.filterIsInstance<AudioBookLibraryFragment>().single()
        assertTrue(Host.awaitText(main, "River Tales, episode 1", within = series.requireView()).contains("River Tales, episode 1"))
    }

    /** Plays the series' first episode from the VIP page and downloads it; answers the URL fetched. */
    private fun downloadEpisode(main: MainActivity, music: ServiceController<MusicService>): String {
        app.openAudioSeries(main)
        Host.tapInList(main, app.topList(main, R.id.collection_fragment_recycler_view), "Play Episode 01")
        val player = Host.follow(main)
        Host.startServices(music, player)
        Host.tap(player, "tv_download")
        val fetched = Host.finishDownloads(player).last()
        Host.tap(player, "iv_close")
        Host.returnTo(main)
        return fetched
    }

    @Test
    fun downloadedEpisodePlaysFromItsFileAndIsDeleted() {
        val music = Host.hostService(MusicService::class.java)
        val main = app.mainScreen() as MainActivity
        app.signIn(main)
        downloadEpisode(main, music)
        // Written as a lambda so each call walks the audiobook folder again. It counts the .enc
        // files in that folder at that moment.
        val kept = { File(StorageOption.INTERNAL.getaudiobookPath()).walk().filter { it.name.endsWith(".enc") }.toList() }
        assertEquals(1, kept().size)

        main.findViewById<View>(R.id.action_my_library).performClick()
        Host.settle(4, main)
        main.findViewById<ViewPager>(R.id.fargment_mylibrary_tab_viewPager).currentItem = 2
        Host.settle(4, main)
        Host.tapInList(main, Host.find(app.libraryPage<MyLibraryAudioFragment>(main).requireView(), RecyclerView::class.java)!!, "River Tales")
        val series = main.supportFragmentManager.fragments.filterIsInstance<AudioBookLibraryFragment>().single()
        val episodes = Host.find(series.requireView(), RecyclerView::class.java)!!
        Host.tapInList(main, episodes, "River Tales, episode 1")
        Host.startServices(music, Host.follow(main))
        // A file scheme shows that the player plays the saved copy, not the server URL.
        assertEquals("file", music.get().getPlayer()!!.currentMediaItem!!.localConfiguration!!.uri.scheme)

        Host.returnTo(main)
        // Row 0 is the only downloaded episode, and its delete icon asks for a confirmation.
        episodes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.vip_series_story_delete_icon).performClick()
        Host.settle(2, main)
        confirm(main)
        // With its only episode gone, the series shows a count of zero and the no-audio message,
        // and nothing else.
        assertEquals(setOf("Downloaded Episodes (0)", main.getString(R.string.err_no_audio)), Host.visibleText(series.requireView()).toSet())
        assertEquals(0, kept().size)
        // Back on the library's audio page, the emptied series is still listed by its title.
        main.onBackPressed()
        assertTrue(Host.awaitText(main, "River Tales", within = app.libraryPage<MyLibraryAudioFragment>(main).requireView()).contains("River Tales"))
    }

    @Test
    fun storageOptionSendsTheNextDownloadToTheSdCard() {
        val main = app.mainScreen() as MainActivity
        app.signIn(main)
        app.fromDrawer(main, R.string.settings_menu_placeholder)
        Host.tapInList(main, main.findViewById(R.id.fragment_settings_listview), main.getString(R.string.settings_storage_options))
        // The screen asks to read media, which the reader allows.
        Host.follow(main)
        // Internal storage is the default before any choice is made.
        assertTrue(main.findViewById<RadioButton>(R.id.fragment_storage_options_rb_internal).isChecked)
        main.findViewById<RadioButton>(R.id.fragment_storage_options_rb_external).performClick()
        Host.settle(2, main)
        // Switching to external storage asks for confirmation and runs behind a progress dialog,
        // like a delete.
        confirm(main)

        downloadBook(main)
        // The book downloaded after the switch is found only under the external e-book path.
        assertTrue(File(StorageOption.EXTERNAL.ebookPath, "201.zip").exists())
        assertFalse(File(StorageOption.INTERNAL.ebookPath, "201.zip").exists())
    }
}
