/*
 * onCreate checks the extras, keeps the EPUB's absolute path as bookRoot, and builds a WebView
 * above a previous/next bar. open() loads urlOf(href), and BookClient maps each file request back
 * to an archive path with hrefOf and streams that entry from the container. urlOf and hrefOf are
 * inverses for book paths: a URL is bookRoot plus the encoded path segments. onPageStarted keeps
 * index in step when links inside the WebView reach another reading-order document, and
 * onPageFinished applies pendingProgression after a delay.
 */
package com.garvefen.vikatan.r2redium.epub

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.content.Container
import app.publication.Publication
import bookshelf.ReaderDatabase
import com.garvefen.R
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Shows an EPUB one reading-order document at a time in a WebView, with buttons for the previous and
 * next document. Documents and the images, styles and fonts they use are read straight from the
 * EPUB archive: they are loaded under the archive's own file URL ("file:///…/book.epub/OEBPS/ch1.xhtml")
 * and every such request is answered from the archive. The reading location is saved for the shelf
 * book and restored on the next opening.
 *
 * Extras: "publicationPath" (the EPUB file), "publication" (its parsed [Publication]) and "bookId"
 * (the shelf id, or none).
 */
class EpubActivity : AppCompatActivity() {

    private lateinit var publication: Publication
    private lateinit var container: Container
    /**
     * This absolute path of the EPUB file is the prefix of every URL that belongs to the book.
     */
    private lateinit var bookRoot: String
    private lateinit var readerDatabase: ReaderDatabase
    private var bookId: Long = NO_BOOK

    private lateinit var webView: WebView
    private lateinit var chapterView: TextView
    private lateinit var previousButton: ImageButton
    private lateinit var nextButton: ImageButton

    private var index = 0
    /** Scroll position, as a fraction of the document, to apply once the document has loaded. */
    private var pendingProgression = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_PATH)
        val publication = intent.getSerializableExtra(EXTRA_PUBLICATION) as? Publication
        val container = try {
            path?.let { Container(it, MEDIA_TYPE) }
        } catch (e: IOException) {
            null
        }
        // An archive that opened is closed when the publication is missing or has an empty reading
        // order.
        if (publication == null || container == null || publication.readingOrder.isEmpty()) {
            container?.close()
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        this.publication = publication
        this.container = container
        // path is non-null here, because a non-null container could only come from a non-null
        // path.
        bookRoot = File(path!!).absolutePath
        bookId = intent.getLongExtra(EXTRA_BOOK_ID, NO_BOOK)
        readerDatabase = ReaderDatabase(this)

        title = publication.metadata.title
        setContentView(createContentView())

        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(STATE_INDEX)
            pendingProgression = savedInstanceState.getDouble(STATE_PROGRESSION)
        } else {
            restoreLocation()
        }
        // A stored index is clamped into the reading order's range.
        open(index.coerceIn(0, publication.readingOrder.size - 1), pendingProgression)
    }

    private fun createContentView(): LinearLayout {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL

        webView = WebView(this)
        // File access must be allowed for the file URLs to load, even though BookClient answers
        // them from the archive.
        webView.settings.allowFileAccess = true
        webView.webViewClient = BookClient()
        // A height of 0 with weight 1 makes the WebView take all the space above the bar.
        root.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        val bar = LinearLayout(this)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        previousButton = ImageButton(this)
        previousButton.setImageResource(android.R.drawable.ic_media_previous)
        previousButton.setOnClickListener { open(index - 1, 0.0) }
        chapterView = TextView(this)
        chapterView.gravity = Gravity.CENTER
        chapterView.maxLines = 1
        chapterView.ellipsize = TextUtils.TruncateAt.END
        nextButton = ImageButton(this)
        nextButton.setImageResource(android.R.drawable.ic_media_next)
        nextButton.setOnClickListener { open(index + 1, 0.0) }
        bar.addView(previousButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        bar.addView(chapterView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(nextButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }

    /** Loads the reading-order document at [position], scrolled to [progression] of its height. */
    private fun open(position: Int, progression: Double) {
        // Out-of-range positions are ignored, so the buttons cannot move past either end.
        if (position !in publication.readingOrder.indices) return
        index = position
        pendingProgression = progression
        showChapter()
        webView.loadUrl(urlOf(publication.readingOrder[position].href!!))
    }

    private fun showChapter() {
        val link = publication.readingOrder[index]
        chapterView.text = link.title ?: "${index + 1} / ${publication.readingOrder.size}"
        previousButton.isEnabled = index > 0
        nextButton.isEnabled = index < publication.readingOrder.size - 1
    }

    private fun urlOf(href: String): String =
        if (href.contains("://")) href
        else Uri.fromFile(File(bookRoot)).toString() + href.split("/").filter { it.isNotEmpty() }
            .joinToString(separator = "/", prefix = "/") { Uri.encode(it) }

    /** The archive path ("/OEBPS/ch1.xhtml") a file URL points to, or null for URLs outside the book. */
    private fun hrefOf(uri: Uri): String? {
        if (uri.scheme != "file") return null
        val path = uri.path ?: return null
        // The trailing slash in the check keeps a sibling path such as "/data/book.epub2/x" out of
        // the book. Uri.path is decoded, so "%20" comes back as a space.
        return if (path.startsWith("$bookRoot/")) path.substring(bookRoot.length) else null
    }

    /** How far down the current document the reader is, from 0 to 1. */
    private fun currentProgression(): Double {
        @Suppress("DEPRECATION")
        val range = (webView.contentHeight * webView.scale).toInt() - webView.height
        return if (range <= 0) 0.0 else (webView.scrollY.toDouble() / range).coerceIn(0.0, 1.0)
    }

    private fun restoreLocation() {
        if (bookId == NO_BOOK) return
        val saved = readerDatabase.progression(bookId) ?: return
        try {
            val location = JSONObject(saved)
            // An unmatched href or JSON that does not parse keeps index at 0 with no scroll.
            val position = publication.readingOrder.indexOfFirst { it.href == location.optString("href") }
            if (position >= 0) {
                index = position
                pendingProgression = location.optDouble("progression", 0.0)
            }
        } catch (e: JSONException) {
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_INDEX, index)
        outState.putDouble(STATE_PROGRESSION, currentProgression())
    }

    override fun onPause() {
        super.onPause()
        if (::webView.isInitialized && bookId != NO_BOOK) {
            val location = JSONObject()
            location.put("href", publication.readingOrder[index].href)
            location.put("progression", currentProgression())
            readerDatabase.saveProgression(bookId, location.toString())
        }
    }

    override fun onBackPressed() {
        // Back first steps through pages reached by links inside the book, and only then closes
        // the reader.
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (::webView.isInitialized) {
            // The WebView is destroyed before the container closes, so it stops issuing requests
            // first.
            webView.destroy()
        }
        if (::container.isInitialized) {
            container.close()
        }
        super.onDestroy()
    }

    private inner class BookClient : WebViewClient() {

        /**
         * Answers every file URL: from the archive when it points into the book, with nothing
         * otherwise, so documents never reach other files on the device.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val uri = request.url
            // Other schemes return null, so the WebView loads them itself.
            if (uri.scheme != "file") return null
            val href = hrefOf(uri) ?: return WebResourceResponse(null, null, null)
            return try {
                // The link's declared type comes first, then a guess from the file extension, then
                // "application/octet-stream". For example, an unlisted "/OEBPS/style.css" gets
                // "text/css".
                val type = publication.linkWithHref(href)?.type
                    ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(href).lowercase())
                    ?: "application/octet-stream"
                // Only text-like types get an encoding, and binary entries such as images and
                // fonts get none.
                val encoding = if (type.startsWith("text/") || type.contains("xml") || type.contains("javascript")) "UTF-8" else null
                WebResourceResponse(type, encoding, container.openStream(href))
            } catch (e: IOException) {
                // An entry that cannot be opened is answered with an empty response instead of
                // falling through to the file system.
                WebResourceResponse(null, null, null)
            }
        }

        /** Links inside the book stay in the reader; other links open in the app that handles them. */
        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            // Returning false lets the WebView load book URLs itself, which BookClient then
            // answers from the archive.
            if (hrefOf(uri) != null) return false
            try {
                // A link no app can handle is ignored. Returning true keeps the WebView from
                // loading it either way.
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
            }
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            val href = hrefOf(Uri.parse(url)) ?: return
            // Documents outside the reading order leave index unchanged.
            val position = publication.readingOrder.indexOfFirst { it.href == href }
            if (position >= 0 && position != index) {
                index = position
                // When a link inside the WebView reaches another document, the pending scroll is
                // dropped so it does not apply to the new document.
                pendingProgression = 0.0
                showChapter()
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            val progression = pendingProgression
            // The fraction is cleared before the delayed scroll, so back navigation and later
            // loads start at the top.
            pendingProgression = 0.0
            if (progression > 0) {
                // The document is laid out a moment after loading ends; scroll once it has a height.
                view.postDelayed({
                    @Suppress("DEPRECATION")
                    val range = (view.contentHeight * view.scale).toInt() - view.height
                    // With a range of 3000 px and a progression of 0.5, the page scrolls to 1500.
                    if (range > 0) view.scrollTo(0, (range * progression).toInt())
                }, SCROLL_DELAY_MS)
            }
        }
    }

    companion object {
        private const val EXTRA_PATH = "publicationPath"
        private const val EXTRA_PUBLICATION = "publication"
        private const val EXTRA_BOOK_ID = "bookId"
        private const val STATE_INDEX = "epub_index"
        private const val STATE_PROGRESSION = "epub_progression"
        private const val MEDIA_TYPE = "application/epub+zip"
        private const val NO_BOOK = -1L
        private const val SCROLL_DELAY_MS = 300L
    }
}
