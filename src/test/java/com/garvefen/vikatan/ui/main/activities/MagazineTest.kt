package com.garvefen.vikatan.ui.main.activities

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.ui.fragments.MagazineArchiveFragment
import app.ui.fragments.MyLibraryFragment
import com.artifex.mupdf.viewer.DocumentActivity
import com.garvefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppRule
import start.Host

/** The magazines tab lists the magazines; a magazine's issues are filtered by year and month, in the tabs or the archive dialog. An issue's preview, its download and reading it offline. */
@RunWith(RobolectricTestRunner::class)
class MagazineTest {
    @get:Rule
    val app = AppRule()

    /** From [main] to the magazine tabs, with the first magazine's issues of November 2026 shown. */
    private fun novemberIssues(main: Activity = app.mainScreen()): Pair<Activity, RecyclerView> {
        Host.awaitText(main, "Rain floods the coastal towns")
        main.findViewById<View>(R.id.action_magazine).performClick()
        val list = Host.awaitText(main, "Weekly Digest", R.id.fragment_magazine_list_recycler_view)
        assertTrue(list.toString(), list.containsAll(listOf("Weekly Digest", "Cinema Monthly")))

        Host.tapText(main, main.getString(R.string.more))
        val tabs = Host.follow(main)
        assertEquals(MagazineGridTabActivity::class.java, tabs.javaClass)
        val grid = Host.find(tabs.window.decorView, RecyclerView::class.java) { it.id == R.id.fragment_magazine_grid_recycler_view }!!
        val year = Host.find(tabs.window.decorView, Spinner::class.java)!!
        year.setSelection((0 until year.count).first { year.getItemAtPosition(it) == "2026" })
        Host.settle(4, tabs)
        Host.tapText(tabs, "NOV")
        return tabs to grid
    }

    @Test
    fun magazinesListAndIssuesFollowTheChosenMonth() {
        val (tabs, grid) = novemberIssues()
        val november = Host.awaitText(tabs, "08 Nov 2026", within = grid)
        assertEquals(listOf("08 Nov 2026"), november)
        assertTrue(app.api.requests().last().startsWith("GET /v1/mobile/magazines-by-id?id=47035&collection-date-after="))
    }

    /** The magazines tab's archive dialog lists magazines, months and years; Filter shows that month's issues. */
    @Test
    fun archiveDialogFiltersTheIssues() {
        val main = app.mainScreen() as MainActivity
        Host.awaitText(main, "Rain floods the coastal towns")
        main.findViewById<View>(R.id.action_magazine).performClick()
        Host.awaitText(main, "Weekly Digest", R.id.fragment_magazine_list_recycler_view)
        shadowOf(main).clickMenuItem(R.id.action_archive_magazine)
        Host.settle(2, main)
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<MagazineArchiveFragment>().single().requireView()
        for ((id, item) in listOf(R.id.fragment_magazine_archive_sp_magazine_list to "Weekly Digest", R.id.fragment_magazine_archive_sp_month_list to "November", R.id.fragment_magazine_archive_sp_year_list to "2026")) {
            val spinner = dialog.findViewById<Spinner>(id)
            spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it).toString() == item })
        }
        Host.settle(1, main)
        Host.findText(dialog, main.getString(R.string.filter))!!.performClick()
        Host.settle(2, main)
        assertEquals(listOf("08 Nov 2026"), Host.awaitText(main, "08 Nov 2026", R.id.fragment_magazine_grid_recycler_view))
        assertTrue(app.api.requests().contains("GET /v1/mobile/magazines-by-id?id=47035&collection-date-after=1793491200000&collection-date-before=1796083199000"))
    }

    /** An issue's preview shows its stories; without access its download is refused for sign-in. */
    @Test
    fun issuePreviewShowsItsStoriesAndRefusesTheDownloadWithoutAccess() {
        val (tabs, grid) = novemberIssues()
        Host.awaitText(tabs, "08 Nov 2026", within = grid)
        Host.tapText(tabs, "08 Nov 2026")
        val preview = Host.follow(tabs)
        assertEquals(MagazinePreviewActivity::class.java, preview.javaClass)
        val shown = Host.awaitText(preview, "Council passes the new budget")
        assertTrue(shown.toString(), shown.containsAll(listOf("Weekly Digest", "Cover story", "Rain floods the coastal towns")))

        val option = preview.findViewById<View>(R.id.activity_magazine_preview_option_menu_item)
        assertEquals("cart", option.tag)
        option.performClick()
        Host.settle(2, preview)
        assertEquals(LoginActivity::class.java.name, shadowOf(preview).nextStartedActivity.component!!.className)
    }

    /** A signed-in reader whose account holds the issue downloads it, and finds it in the library once it is done. */
    @Test
    fun readerWithAccessDownloadsTheIssueIntoTheLibrary() {
        val main = app.mainScreen() as MainActivity
        app.signIn(main)
        val (tabs, grid) = novemberIssues(main)
        Host.awaitText(tabs, "08 Nov 2026", within = grid)
        Host.tapText(tabs, "08 Nov 2026")
        val preview = Host.follow(tabs)
        Host.awaitText(preview, "Council passes the new budget")
        val pdf = downloadedPdf(preview)

        main.findViewById<View>(R.id.action_my_library).performClick()
        Host.settle(4, main)
        val shelf = app.libraryPage<MyLibraryFragment>(main)
        val library = Host.awaitText(main, "Weekly Digest", within = shelf.requireView())
        assertTrue(library.toString(), library.contains("Weekly Digest"))
        // The issue opens from the library without the network's copy, and its book icon hands the viewer the same PDF.
        Host.tapText(main, "08 Nov 2026")
        val offline = Host.follow(main)
        Host.awaitText(offline, "Council passes the new budget")
        assertEquals(pdf, openedPdf(offline))
    }

    /** An issue opened from a link downloads as from the grid, and opens with its PDF. */
    @Test
    fun issueOpenedFromALinkDownloadsAndOpensWithItsPdf() {
        app.signIn(app.mainScreen() as MainActivity)
        val preview = Host.follow(Host.openLink("https://www.newsportal.example/mobile-deeplink/magazine_preview/47035/1794117600000"))
        Host.awaitText(preview, "Council passes the new budget")
        downloadedPdf(preview)
    }

    /** A download under way is cancelled from its progress row: the device's download is removed and the reader told. */
    @Test
    fun aDownloadIsCancelledFromItsProgress() {
        app.signIn(app.mainScreen() as MainActivity)
        val preview = Host.follow(Host.openLink("https://www.newsportal.example/mobile-deeplink/magazine_preview/47035/1794117600000"))
        Host.awaitText(preview, "Council passes the new budget")
        shadowOf(preview.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        preview.findViewById<View>(R.id.activity_magazine_preview_option_menu_item).performClick()
        Host.settle(4, preview)
        val downloads = shadowOf(preview.getSystemService(android.app.DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        preview.findViewById<View>(R.id.activity_magazine_preview_tv_cancel).performClick()
        Host.settle(4, preview)
        assertEquals("Download Canceled.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(0, downloads.requestCount)
    }

    /** Downloads the November issue from [preview], which offers its download; answers the PDF that its book icon then opens. */
    private fun downloadedPdf(preview: Activity): java.io.File {
        val option = preview.findViewById<View>(R.id.activity_magazine_preview_option_menu_item)
        assertEquals("download", option.tag)
        // The reader lets the app keep files.
        shadowOf(preview.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        option.performClick()
        Host.settle(4, preview)

        // The device's download manager fetches what it was handed, then says that it is done.
        assertEquals("http://127.0.0.1:8089/102.zip", Host.finishDownloads(preview).first())
        return openedPdf(preview)
    }

    /** Taps [preview]'s book icon, which starts the PDF viewer on the downloaded PDF; answers that PDF. */
    private fun openedPdf(preview: Activity): java.io.File {
        val option = preview.findViewById<View>(R.id.activity_magazine_preview_option_menu_item)
        assertEquals("book", option.tag)
        option.performClick()
        Host.settle(2, preview)
        val viewer = shadowOf(preview).nextStartedActivity
        assertEquals(DocumentActivity::class.java.name, preview.packageManager.resolveActivity(viewer, 0)!!.activityInfo.name)
        val pdf = java.io.File(viewer.data!!.path!!)
        assertEquals("%PDF", pdf.readText().take(4))
        return pdf
    }
}
