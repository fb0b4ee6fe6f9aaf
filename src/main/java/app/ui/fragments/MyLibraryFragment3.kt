/*
 * Lists the signed-in user's stored e-books or magazines in a three-column grid, opens e-books in
 * a reader and removes items on request. Setup runs in lifecycle order: onCreate reserves a port
 * and builds the local LimitedCache server, DAO, adapter and preferences. onActivityCreated wires
 * the view model, grid and login observer, onStart starts the server and loads reader assets, and
 * onResume reloads the list. E-book listing reads local rows on the io scheduler, then fetches the
 * category from the view model and marks which server books also exist locally. Opening unzips the
 * archive if needed, parses the epub, registers it with the server and reader repository, then
 * launches a reader activity.
 */
package app.ui.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.cache.LimitedCache
import app.library.adapters.EBookAdapter
import app.progress.EbookEntity
import app.publication.EpubParser
import app.publication.PublicationBox
import app.publication.models.ContentOptions
import app.publication.Publication
import app.books.Book
import app.reader.ReaderEnvironment
import app.reader.ReaderSession
import app.reader.ReaderState
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.state.RequestParams
import app.state.UiDispatcher
import app.viewmodels.EbookViewModel
import net.lingala.zip4j.core.ZipFile
import analytics.createGridLayoutManager
import analytics.getGmtTimeMillis
import analytics.inflateView
import app.events.LoginEventLogger
import app.events.LogoutEventLogger
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import app.storage.MagBookDao
import com.garvefen.vikatan.filemanager.AppDownloadManager
import com.garvefen.vikatan.filemanager.AppDownloadTracker
import com.garvefen.vikatan.filemanager.AppFileUtils
import app.preferences.LocalPreferenceManager
import com.garvefen.vikatan.r2redium.audiobook.AudiobookActivity
import com.garvefen.vikatan.r2redium.comic.ComicActivity
import com.garvefen.vikatan.r2redium.comic.DiViNaActivity
import com.garvefen.vikatan.r2redium.epub.EpubActivity
import com.garvefen.vikatan.ui.main.activities.newmagazine.NewMagazinePreviewActivity
import com.garvefen.vikatan.ui.main.models.MyLibraryItemModel
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import org.zeroturnaround.zip.ZipException
import org.zeroturnaround.zip.ZipUtil

/**
 * Both mode and callbacks depend on isFromEbook: e-book mode lists and deletes e-books, otherwise
 * clicks launch the magazine preview and deletes go to removeMagazine.
 */
class MyLibraryFragment3 : BaseFragment(), EBookAdapter.EBookListener {
    private var downloadManager: AppDownloadManager? = null
    /**
     * Created in onCreate on the reserved port; started in onStart, stopped in onDestroy.
     */
    protected lateinit var server: LimitedCache
    /**
     * Port chosen in onCreate; also written to shared preferences per book so the reader can reach
     * the server.
     */
    private var localPort: Int = 0
    /**
     * Category requested from the view model in loadEbooksFromServer.
     */
    private var categoryId = "1000"
    private lateinit var eBookViewModel: EbookViewModel
    private var recyclerView: RecyclerView? = null
    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null
    private var progressBar: AVLoadingIndicatorView? = null
    private lateinit var mMagBookDao: MagBookDao
    private var isFromEbook: Boolean = false
    private var preferenceManager: LocalPreferenceManager? = null
    /**
     * Read once when the fragment is constructed, so a later change of storage option is not seen
     * by this instance.
     */
    private val magazinesRoot =
        LocalPreferenceManager.getInstance(GarveFen.getInstance()).getStorageOption().magazinesRoot
    private lateinit var myLibraryEbookAdapter: EBookAdapter

    /**
     * Hides the spinner and shows the message with a visible retry button whose click schedules
     * loadEbookList again through UiDispatcher.
     */
    private fun showError(message: CharSequence?) {
        progressBar?.hide()
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message
        retryButton?.visibility = View.VISIBLE
        retryButton?.setOnClickListener { _ ->
            UiDispatcher.schedule({
                loadEbookList()
            })
        }
    }

    /**
     * Chooses the reader activity from the publication format, falling back to the epub reader for
     * any other format.
     */
    private fun openPublication(
        displayPublicationFileName: String,
        bookFileName: String,
        publication: Publication,
        cover: ByteArray? = null
    ) {
        val activityClass = when (publication.format) {
            Publication.Format.EPUB ->
                EpubActivity::class.java
            Publication.Format.AUDIO ->
                AudiobookActivity::class.java
            Publication.Format.CBZ ->
                ComicActivity::class.java
            Publication.Format.DiViNa ->
                DiViNaActivity::class.java
            else ->
                EpubActivity::class.java
        }
        val intent = Intent(activity, activityClass)
        intent.apply {
            putExtra("publicationPath", displayPublicationFileName)
            putExtra("publicationFileName", bookFileName)
            putExtra("publication", publication)
            // bookFileName must parse as a Long, or toLong throws before the activity starts.
            putExtra("bookId", bookFileName.toLong())
            putExtra("cover", cover)
        }
        startActivity(intent)
    }

    /**
     * Resources are loaded only when the server is running after the start attempt, so a second
     * onStart with a running server skips both the start and the reload.
     */
    private fun copyAssets() {
        if (!server.isRunning()) {
            try {
                server!!.start()
            } catch (e: IOException) {
                // a failed start is detected by the running check below
            }

            if (server.isRunning()) {
                try {
                    server!!.loadCssResources(activity!!.assets)
                    server!!.loadScriptResources(activity!!.assets)
                    server.loadFontResources(activity!!.assets, activity!!)
                    server!!.addResource(activity!!.assets.open("Search/mark.js"), "mark.js", ContentOptions.Script)
                    server!!.addResource(activity!!.assets.open("Search/search.js"), "search.js", ContentOptions.Script)
                    server!!.addResource(activity!!.assets.open("Search/mark.css"), "mark.css", ContentOptions.Style)
                    server!!.addResource(activity!!.assets.open("scripts/crypto-sha256.js"), "crypto-sha256.js", ContentOptions.Script)
                    server!!.addResource(activity!!.assets.open("scripts/highlight.js"), "highlight.js", ContentOptions.Script)
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * Guarded so onDestroy can call it whether or not onStart managed to start the server.
     */
    private fun stopServer() {
        if (server.isRunning()) {
            server.stop()
        }
    }

    /**
     * Login and logout events both refresh the view; any other event on the bus is ignored.
     */
    private fun observeLogin() {
        disposables.add(
            GarveFen.getInstance().getRxEventBus().observe().subscribe { event ->
            if (event is LoginEventLogger) updateLibraryView()
            else if (event is LogoutEventLogger) updateLibraryView()
        }!!
        )
    }

    /**
     * Reuses an already extracted epub if present; otherwise extracts the downloaded zip on the io
     * scheduler and opens the result. For item "42" the zip is ebookPath + "42.zip" and the
     * expected output is ebookUnzipDirectory + "42.epub". If neither file exists nothing happens.
     */
    private fun openEbook(item: String) {
        val publicationPath = preferenceManager?.getStorageOption()?.ebookUnzipDirectory
        val zipFilePath = preferenceManager?.getStorageOption()?.ebookPath+item+".zip"
        // Password is built from the item id and applied only when the archive reports encryption.
        val passwordd = "456V#ik"+item+"oPqwe"
        val destinationPath = publicationPath + item + ".epub"
        if ((File(destinationPath)).exists()) {
            openBook(destinationPath, item)
        } else {
            if (File(zipFilePath).exists()) {
                // Non-cancelable blocking dialog, dismissed in doFinally whether extraction
                // succeeds or fails.
                val progressDialog = ProgressDialog.show(
                    activity,
                    "",
                    ""
                )
                progressDialog.setCancelable(false)
                disposables.add(
                Observable.create<String> { emitter ->
                    val za = ZipFile(zipFilePath)
                    if (za.isEncrypted) {
                        za.setPassword(passwordd)
                    }
                    za.extractAll(publicationPath)
                    // Emits the expected epub path; openBook in the subscriber runs on the main
                    // thread after the dialog is dismissed.
                    emitter.onNext(destinationPath)
                    emitter.onComplete()
                }
                    .subscribeOn(Schedulers.io())
                    .doFinally {
                        progressDialog.dismiss()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        openBook(destinationPath,item)
                    }, LocalizedErrorLogger)
                )
             }
        }
    }

    /**
     * Returns the first listed author's name, or an empty string when there are no authors or the
     * name is null.
     */
    private fun getPublicationAuthor(publication: Publication): String {
        val firstAuthor = publication.metadata.authors.firstOrNull()
        return firstAuthor?.name ?: ""
    }

    /**
     * Ebook-mode removal. A downloaded book loses its unzip directory, e.g. date "5" and imageUrl
     * "77" give ".../Unzip/main_5_77". Otherwise its zip, preview epub and cover are deleted,
     * but only if a row exists. The row is deleted in both cases.
     */
    private fun deleteEbook(item: MyLibraryItemModel) {
        // Runs file and row removal on the io scheduler and refreshes the list on the main thread
        // when it finishes.
        val progressDialog = ProgressDialog.show(
            activity,
            "",
            ""
        )
        disposables.add(
            Observable.create<Boolean> { emitter ->
                val ebook = mMagBookDao.getEbook(item.imageUrl!!, RequestParams.getUserDetail().userId!!)
                logdExt("$ebook")
                if (item.downloaded) {
                    val publicationPath = activity?.applicationContext?.getDir("Vikatanfiles", Context.MODE_PRIVATE)?.absolutePath
                    val extractPath = publicationPath + "/Android/data/com.garvefen/files/Unzip/" + "main_" + item.date + "_" + item.imageUrl
                    AppFileUtils.removeDirectory(File(extractPath))
                } else if(ebook != null) {
                    val ebookZipPath = preferenceManager!!.getStorageOption().ebookPath+item.imageUrl +".zip"
                    val ebookPath = preferenceManager!!.getStorageOption().ebookPreviewPath+item.imageUrl +".epub"
                    val imagePath = preferenceManager!!.getStorageOption().ebookCoverImagePath+ebook.wrapper
                    AppFileUtils.deleteFile(ebookZipPath)
                    AppFileUtils.deleteFile(ebookPath)
                    AppFileUtils.deleteFile(imagePath)
                }
                mMagBookDao.deleteEbook(item.imageUrl!!, RequestParams.getUserDetail().userId!!)
                emitter.onNext(true)
                emitter.onComplete()
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    progressDialog.dismiss()
                }
                .subscribe {
                    logdExt("$it")
                    updateLibraryView()
                }
        )
    }

    /**
     * Magazine-mode counterpart of deleteEbook: deletes files off the main thread, deletes the
     * row, then reloads the list.
     */
    private fun removeMagazine(item: MyLibraryItemModel) {
        val progressDialog = ProgressDialog.show(activity, "", "")
        disposables.add(
            Observable.create<Boolean> { emitter ->
                val magazine =
                    mMagBookDao.getMagazine(item.imageUrl!!, RequestParams.getUserDetail().userId!!)
                logdExt("$magazine")
                // Downloaded items need a stored row, since the PDF path comes from it; a missing
                // row throws here.
                if (item.downloaded) {
                    val path =
                        preferenceManager?.getStorageOption()?.appFilesPath + magazine!!.mPdfPath
                    AppFileUtils.deleteFile(path)
                } else if (magazine != null) {
                    // Removes the whole folder holding the magazine JSON, e.g. a JSON path
                    // "a/b/issue.json" removes magazinesRoot + "a/b".
                    val path =
                        magazinesRoot + File(magazine.magazineJsonPath).parent
                    AppFileUtils.removeDirectory(File(path))
                }
                // Row is deleted whichever branch ran, even when no files were found.
                mMagBookDao.deleteMagazine(
                    item.imageUrl!!,
                    RequestParams.getUserDetail().userId!!
                )
                emitter.onNext(true)
                emitter.onComplete()
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { progressDialog.dismiss() }
                .subscribe {
                    logdExt("$it")
                    updateLibraryView()
                }
        )
    }

    /**
     * Requires recyclerView to be non-null; it is only set in onCreateView, so this must run after
     * the view exists.
     */
    private fun setupRecyclerView() {
        recyclerView?.layoutManager = createGridLayoutManager(recyclerView!!, 3)
        recyclerView?.adapter = myLibraryEbookAdapter
    }

    /**
     * Linear match on imageUrl, e.g. items with imageUrl "12" and "34" and a query of "34" give
     * true. A null list throws.
     */
    private fun containsBook(list: ArrayList<MyLibraryItemModel>?, imageUrl: String): Boolean {
        val iterator = list!!.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().imageUrl == imageUrl) {
                return true
            }
        }
        return false
    }

    /**
     * Signed-out users get a login message with the retry button hidden, since retrying cannot
     * help until they log in.
     */
    private fun updateLibraryView() {
        val app = GarveFen.getInstance()
        if (!app.isUserLoggedIn()) {
            retryContainer?.visibility = View.VISIBLE
            retryButton?.visibility = View.GONE
            errorMessage?.text = getString(R.string.info_login)
        } else {
            loadEbookList()
        }
    }

    /**
     * Does nothing outside e-book mode. Local rows are read on the io scheduler, and
     * onLoadComplete runs from onComplete, after map has filled selectedItems.
     */
    private fun loadEbookList() {
        if (isFromEbook!!) {
            val selectedItems = ArrayList<MyLibraryItemModel>()
            disposables.add(
                Observable.create<List<EbookEntity>> { emitter ->
                val myLibraryItems = mMagBookDao.getEbooks(
                    RequestParams.getUserDetail().userId!!
                )
                logdExt(myLibraryItems.toString())
                emitter.onNext(myLibraryItems)
                emitter.onComplete()
            }
                .map {
                    for (item in it) {
                        val myLibraryItem = MyLibraryItemModel()
                        // Local items reuse imageUrl for the e-book id and date for the category
                        // id; other methods build paths from these two fields.
                        myLibraryItem.imageUrl = item.ebookId
                        myLibraryItem.date = item.categoryId
                        myLibraryItem.title = item.ebookName
                        myLibraryItem.downloaded = item.isMigrated
                        myLibraryItem.selected = true
                        myLibraryItem.type = "eBook"
                        // migrated books keep their own cover path
                        if (item.isMigrated) {
                            myLibraryItem.itemId = item.wrapper
                        }else{
                            myLibraryItem.itemId = preferenceManager?.getStorageOption()?.ebookCoverImagePath+item.wrapper
                        }
                        logdExt(" == coverImage-off " + myLibraryItem.itemId)
                        val downloadTracker = AppDownloadTracker.newInstance()!!
                        val downloadId = downloadTracker.getDownloadId(item.ebookId)
                        // A result of -1 means no download is being tracked for this id, so only
                        // those items are kept; items still downloading are left out.
                        if(downloadId==-1L){
                            if (selectedItems.isEmpty()) {
                                selectedItems.add(myLibraryItem)
                            } else {
                                selectedItems.add(myLibraryItem)
                            }
                        }
                    }
                    // Passes the entity list through unchanged; the converted items are delivered
                    // only through selectedItems.
                    it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    logdExt(it.toString())
                    progressBar?.hide()
                }, ErrorLogger,
                    { onLoadComplete(selectedItems) }
                )
            )
        }
    }

    /**
     * Online, the server list is shown with local items marked as selected. Offline, the local
     * items are shown, or a no-ebooks message with no retry button if there are none.
     */
    private fun onLoadComplete(selectedItems: ArrayList<MyLibraryItemModel>) {
        if (NetworkUtils.isConnected(activity?.applicationContext!!)) {
            loadEbooksFromServer(selectedItems)
        } else if (selectedItems.isEmpty()) {
            retryContainer?.visibility = View.VISIBLE
            errorMessage?.text = getString(R.string.err_no_ebooks)
            retryButton?.visibility = View.GONE
        } else {
            myLibraryEbookAdapter.setItems(selectedItems!!)
        }
    }

    /**
     * Each server book becomes an unselected-download item whose selected flag is true only when a
     * local item with the same id exists. An empty or null book list shows the no-ebooks message.
     * A failed request only hides the spinner and logs.
     */
    private fun loadEbooksFromServer(selectedItems: ArrayList<MyLibraryItemModel>?) {
        if (NetworkUtils.isConnected(activity?.applicationContext!!)) {
            retryContainer?.visibility = View.GONE
            progressBar?.show()
            val ebookItems = ArrayList<MyLibraryItemModel>()
            disposables.add(
                eBookViewModel.getEbookCategoryDetail(categoryId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        progressBar?.hide()
                        val updatedSelectedItems = ArrayList<MyLibraryItemModel>()
                        if (it!!.books != null) {
                            for (item in it.books!!) {
                                val myLibraryItem = MyLibraryItemModel()
                                myLibraryItem.imageUrl = item.bookId
                                myLibraryItem.date = item.categoryId
                                myLibraryItem.title = item.bookName
                                myLibraryItem.downloaded = false
                                myLibraryItem.type = "eBook"
                                // bookId must be non-null for each server book, or this throws
                                // inside the subscriber.
                                myLibraryItem.selected = containsBook(selectedItems,item.bookId!!)
                                val imageName = preferenceManager?.getStorageOption()?.ebookCoverImagePath
                                // Server items use the remote wrapper URL as the cover, not a
                                // local file path.
                                myLibraryItem.itemId = item.wrapperUrl
                                logdExt(" == coverImage " + myLibraryItem.itemId)
                                updatedSelectedItems.add(myLibraryItem)
                            }
                        }
                        if (updatedSelectedItems.isEmpty()) {
                            retryContainer?.visibility = View.VISIBLE
                            errorMessage?.text = getString(R.string.err_no_ebooks)
                            retryButton?.visibility = View.GONE
                        } else {
                            myLibraryEbookAdapter.setItems(updatedSelectedItems)
                        }
                    }, {
                        progressBar?.hide()
                        logdExt("eBookCategoryDetail throwable == $it")
                    })
            )
        } else {
            progressBar?.hide()
            showError(activity?.getText(R.string.no_internet))
        }
    }

    /**
     * Builds everything later methods rely on: the server, DAO, mode flag, adapter and
     * preferences. It must finish before onResume triggers any loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        downloadManager = AppDownloadManager(activity as Context)
        // Binding to port 0 lets the system pick a free port; the socket is closed so LimitedCache
        // can bind that port itself.
        val dummySocketForReservePort = ServerSocket(0)
        dummySocketForReservePort.localPort
        dummySocketForReservePort.close()
        localPort = dummySocketForReservePort.localPort
        server = LimitedCache(localPort)
        val db = AppDatabase.getOrCreateDatabase(activity as FragmentActivity)
        mMagBookDao = db?.magBookDao() as MagBookDao
        val args = arguments
        if (args != null) {
            isFromEbook =
                args!!.getBoolean(EXTRA_IS_FROM_EBOOK, false)
        }

        myLibraryEbookAdapter =
            EBookAdapter(callback, this, this.context)
        preferenceManager = LocalPreferenceManager.getInstance(activity as Context) as LocalPreferenceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated through the container, so a null container yields a null view and every view
        // field stays null.
        val view = container?.inflateView(R.layout.ebook_fragment_my_library)
        recyclerView = view?.findViewById(R.id.fragment_my_library_recycler_view)
        retryContainer = view?.findViewById(R.id.retry_container)
        errorMessage = view?.findViewById(R.id.error_message)
        retryButton = view?.findViewById(R.id.retry_button)
        progressBar = view?.findViewById(R.id.fragment_my_library_progress_bar)
        return view
    }

    /**
     * Above Lollipop the whole e-book unzip directory is cleared, so extracted epubs are rebuilt
     * from zips on the next open; the server is stopped before the fragment is destroyed.
     */
    override fun onDestroy() {
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
            val ebookPath = preferenceManager?.getStorageOption()?.ebookUnzipDirectory
            AppFileUtils.rxRemoveAllDirectories(ebookPath as String)
        }
        stopServer()
        super.onDestroy()
    }

    /**
     * Reloads on every resume so changes from login, downloads or deletions elsewhere appear when
     * returning.
     */
    override fun onResume() {
        super.onResume()
        updateLibraryView()
    }

    override fun onStart() {
        super.onStart()
        copyAssets()
    }

    /**
     * E-books open from the extracted folder when downloaded, otherwise through openEbook's zip
     * extraction. Other types launch the magazine preview, with the same arguments whether
     * downloaded or not.
     */
    override fun onItemClick(item: MyLibraryItemModel, title: String?) {
        logdExt("EntityId:" + item.date + ", " +
                "Title:" + title + "," +
                " Slug:" + item.title)
        if ("eBook" == item.type) {
            if (item.downloaded) {
                // For date "5" and imageUrl "77" this ends in ".../Unzip/main_5_77/77.epub" under
                // the app's private directory.
                val path = activity?.applicationContext?.getDir("Vikatanfiles", Context.MODE_PRIVATE)?.absolutePath+"/Android/data/com.garvefen/files/Unzip/" + "main_" + item.date + "_" + item.imageUrl + "/" + item!!.imageUrl + ".epub"
                openBook(path, item.imageUrl!!)
            } else {
                openEbook(item.imageUrl!!)
            }
        } else {
            if (item.downloaded) {
                NewMagazinePreviewActivity.launchPreview(
                    activity as AppCompatActivity, "",
                    0, item.date!!, title!!, "",
                    getGmtTimeMillis(item.link!!.toLong()).toString()
                )
            } else
                NewMagazinePreviewActivity.launchPreview(
                    activity as AppCompatActivity, "",
                    0, item.date!!, title!!,
                    "", getGmtTimeMillis(item.link!!.toLong()).toString()
                )
        }
    }

    /**
     * Asks for confirmation first; the yes button deletes an e-book or a magazine depending on the
     * fragment's mode.
     */
    override fun onDownloadClick(item: MyLibraryItemModel, title: String?) {
        logdExt("EntityId:" + item.date + ", Title:" + title + ", Slug:" + item.title)
        AlertDialog.Builder(activity!!)
            .setMessage(getString(R.string.info_remove_magbook))
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { _, _ ->
                if (isFromEbook!!) {
                    deleteEbook(item)
                } else {
                    removeMagazine(item)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }

    /**
     * The view model must exist before onResume calls loadEbooksFromServer, and setupRecyclerView
     * needs the view created in onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        eBookViewModel = ViewModelProviders.of(this).get(EbookViewModel::class.java)
        setupRecyclerView()
        observeLogin()
    }


    /**
     * Opens only when parsing succeeds and the container has no config; otherwise the call does
     * nothing.
     */
    private fun openBook(publicationAbsolutePath: String, publicationFileName: String) {
        val file = File(publicationAbsolutePath)

        val publicationBox = EpubParser().parse(publicationAbsolutePath)

        if (publicationBox != null) {
            if (publicationBox.container.config == null) {
                openDownloadedPublication(publicationBox, publicationFileName, file, publicationAbsolutePath, publicationBox.publication)
            }
        }
    }

    /**
     * Registers the book with the server and reader repository first, then starts the reader
     * activity, so the publication is already served when the reader loads it.
     */
    private fun openDownloadedPublication(
        publicationBox: PublicationBox?,
        fileName: String,
        file: File,
        publicationPath: String,
        publication: Publication
    ) {
        openPublicationFile(
            publicationBox,
            fileName,
            file.absolutePath, true,
            false
        )

        openPublication(
            publicationPath,
            fileName,
            publication
        )
    }

    /**
     * Requires a non-null box and a metadata identifier. For EPUB it stores the server port under
     * "<identifier>-publicationPort", reads the cover bytes from the epub archive and adds the
     * publication to the server unless in migration. When temporary, it also inserts the book into
     * the reader repository.
     */
    protected fun openPublicationFile(
        publicationBox: PublicationBox?,
        fileName: String,
        absolutePath: String,
        isTemporary: Boolean,
        isInMigration: Boolean
    ) {
        if (publicationBox == null) {
            return
        }
        val publication = publicationBox.publication
        val book: Book?
        val container = publicationBox.container
        val prefs = activity!!.getSharedPreferences("org.readium.r2.settings", Context.MODE_PRIVATE)
        val readerEnvironment = ReaderEnvironment(activity!!)
        // Refreshes the shared book list from the repository before a new book may be prepended to
        // it.
        ReaderState.books = readerEnvironment.bookRepository.books()
        val readerSession = ReaderSession(activity!!)
        val BookId = publication.metadata.identifier!!
        when (publication.format) {
            Publication.Format.EPUB -> {
                prefs.edit().putString("$BookId-publicationPort", localPort.toString()).apply()
                val author = getPublicationAuthor(publication)
                val coverLink = publication.link
                var coverImg: ByteArray? = null
                coverLink?.let { link ->
                    link.href?.let { url ->
                        try {
                            // The cover href is an archive entry path without its leading slash; a
                            // ZipException leaves the cover null.
                            coverImg = ZipUtil.unpackEntry(File(absolutePath),
                                url.removePrefix("/")
                            )
                        } catch (e: ZipException) { }
                    }
                }
                if (!isInMigration)
                    // Served under "/" + fileName, with user reading settings read from
                    // UserProperties.json in the style folder of filesDir.
                    server.addPublication(publication, container, "/" + fileName, activity!!.filesDir.path + "/" + ContentOptions.Style.folderName + "/UserProperties.json")

                book = Book(
                    href = absolutePath,
                    title = publication.metadata.sortTitle,
                    author = author,
                    identifier = BookId,
                    cover = coverImg,
                    progression = "{}",
                    type = Publication.Type.EPUB
                )

                if (isTemporary) {
                    // add book to database
                    val id = readerEnvironment.bookRepository.insert(book, fileName.toLong(), false)

                    // Only a non-null insert result puts the book at the front of the shared list.
                    id?.let{
                        book.id = fileName.toLong()

                        ReaderState.books.add(0, book)
                    }
                }
            }
            else -> TODO()
        }
    }

    companion object {

        /**
         * The flag is read back in onCreate and defaults to false when no arguments are set.
         */
        fun newInstance(fromEbook: Boolean): MyLibraryFragment3 {
            val args = Bundle()
            val fragment = MyLibraryFragment3()
            args.putBoolean(EXTRA_IS_FROM_EBOOK, fromEbook)
            fragment.setArguments(args)
            return fragment
        }

        private const val EXTRA_IS_FROM_EBOOK = "EXTRA_IS_FROM_EBOOK"
    }

    /**
     * Views exposed by these getters are null until onCreateView has run, and stay null if
     * inflation had no container.
     */
    fun getProgressBar(): AVLoadingIndicatorView? {
        return progressBar
    }

    fun getErrorMessage(): TextView? {
        return errorMessage
    }

    fun getRetryButton(): AppCompatButton? {
        return retryButton
    }

    fun getRetryContainer(): LinearLayout? {
        return retryContainer
    }
}
