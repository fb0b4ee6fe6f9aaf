/*
 * onCreate opens the archive with mediaType and takes its pages from pages(), both of which
 * DiViNaActivity overrides. It finishes with a toast when the archive cannot be opened or no page
 * has an href. A ViewPager2 shows the pages through PageAdapter. Each bind decodes its image on an
 * IO coroutine with decodePage and sets the bitmap only if the holder still shows that page. The
 * page index goes into the instance state for recreation, and the page's href and fraction go into
 * ReaderDatabase on pause.
 */
package com.garvefen.vikatan.r2redium.comic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.content.Container
import app.publication.Link
import app.publication.Publication
import bookshelf.ReaderDatabase
import com.garvefen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Shows the pages of a comic book archive, one image per screen, swiped left and right. Pages are
 * decoded from the archive at screen size as they come into view. The current page is saved for
 * the shelf book and restored on the next opening; the action bar shows "page / pages".
 *
 * Extras: "publicationPath" (the archive), "publication" (its parsed [Publication]) and "bookId"
 * (the shelf id, or none).
 */
open class ComicActivity : AppCompatActivity() {

    /** The media type of the archive this activity reads. */
    protected open val mediaType: String = "application/vnd.comicbook+zip"

    /** The images shown, in reading order. */
    protected open fun pages(publication: Publication): List<Link> = publication.images

    /**
     * This is set only after validation, so onDestroy checks that it is initialized before closing
     * it.
     */
    private lateinit var container: Container
    private lateinit var pages: List<Link>
    private lateinit var pager: ViewPager2
    private lateinit var readerDatabase: ReaderDatabase
    private var bookId: Long = NO_BOOK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val publication = intent.getSerializableExtra(EXTRA_PUBLICATION) as? Publication
        val container = try {
            intent.getStringExtra(EXTRA_PATH)?.let { Container(it, mediaType) }
        } catch (e: IOException) {
            null
        }
        // Pages without an href are dropped, so every later href!! refers to a page that has one.
        val pages = publication?.let { pages(it) }.orEmpty().filter { it.href != null }
        if (container == null || pages.isEmpty()) {
            // An archive that opened but yielded no pages is closed before finishing.
            container?.close()
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        this.container = container
        this.pages = pages
        bookId = intent.getLongExtra(EXTRA_BOOK_ID, NO_BOOK)
        readerDatabase = ReaderDatabase(this)
        // pages is non-empty only when publication was non-null, so the assertion holds here.
        title = publication!!.metadata.title

        pager = ViewPager2(this)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = PageAdapter()
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                supportActionBar?.subtitle = "${position + 1} / ${pages.size}"
            }
        })
        setContentView(pager)

        // The bundle's page wins over the database's page, and the result is clamped below in case
        // it is out of range.
        val start = savedInstanceState?.getInt(STATE_PAGE) ?: savedPage()
        pager.setCurrentItem(start.coerceIn(0, pages.size - 1), false)
        supportActionBar?.subtitle = "${pager.currentItem + 1} / ${pages.size}"
    }

    private fun savedPage(): Int {
        if (bookId == NO_BOOK) return 0
        val saved = readerDatabase.progression(bookId) ?: return 0
        return try {
            val href = JSONObject(saved).optString("href")
            // An href that is no longer among the pages gives -1, which becomes the first page.
            pages.indexOfFirst { it.href == href }.coerceAtLeast(0)
        } catch (e: JSONException) {
            0
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::pager.isInitialized) {
            outState.putInt(STATE_PAGE, pager.currentItem)
        }
    }

    override fun onPause() {
        super.onPause()
        if (::pager.isInitialized && bookId != NO_BOOK) {
            val page = pager.currentItem
            val location = JSONObject()
            location.put("href", pages[page].href)
            // The fraction is page / pages: with 10 pages, page index 4 saves 0.4, and the last
            // page saves 0.9.
            location.put("progression", page.toDouble() / pages.size)
            readerDatabase.saveProgression(bookId, location.toString())
        }
    }

    override fun onDestroy() {
        if (::container.isInitialized) {
            container.close()
        }
        super.onDestroy()
    }

    /** Decodes the image at [href], halving its size until it is no larger than twice the screen. */
    private fun decodePage(href: String): Bitmap? {
        val bytes = try {
            container.data(href)
        } catch (e: Exception) {
            // A missing entry, or the archive closed because the activity is going away.
            return null
        }
        val bounds = BitmapFactory.Options()
        // The first pass reads only the dimensions, without allocating any pixels.
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val metrics = resources.displayMetrics
        var sampleSize = 1
        // Example: for a 4000×6000 image on a 1080×1920 screen, 2000≥1080 and 3000≥1920 raise the
        // sample size to 2, then 1000<1080 stops the loop. The image decodes at 2000×3000. A size
        // smaller than the screen keeps 1.
        while (bounds.outWidth / (sampleSize * 2) >= metrics.widthPixels && bounds.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }

    private class PageHolder(val image: ImageView) : RecyclerView.ViewHolder(image) {
        /**
         * This records the page the holder was last bound to, for the check after decoding.
         */
        var href: String? = null
    }

    private inner class PageAdapter : RecyclerView.Adapter<PageHolder>() {

        override fun getItemCount(): Int = pages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val image = ImageView(parent.context)
            image.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            return PageHolder(image)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            val href = pages[position].href!!
            holder.href = href
            // The view is cleared so a recycled holder does not show its previous page while the
            // new one decodes.
            holder.image.setImageDrawable(null)
            holder.image.contentDescription = pages[position].title ?: href
            lifecycleScope.launch {
                val bitmap = withContext(Dispatchers.IO) { decodePage(href) }
                // The holder may have been rebound to another page while decoding.
                if (holder.href == href) {
                    holder.image.setImageBitmap(bitmap)
                }
            }
        }
    }

    companion object {
        private const val EXTRA_PATH = "publicationPath"
        private const val EXTRA_PUBLICATION = "publication"
        private const val EXTRA_BOOK_ID = "bookId"
        private const val STATE_PAGE = "comic_page"
        private const val NO_BOOK = -1L
    }
}
