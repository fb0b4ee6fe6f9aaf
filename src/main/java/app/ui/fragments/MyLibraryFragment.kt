/*
 * Shows the signed-in user's downloaded eBooks or magazines from the local database in a sectioned
 * list, opens them in a reader or preview screen, and deletes them with their files after a long
 * press. A flag passed to newInstance and read in onCreate picks eBook or magazine mode for both
 * loading and deleting. onCreate reserves a free port and builds the local publication server,
 * onStart fills it with reader scripts, styles and fonts, and onDestroy stops it. Opening an eBook
 * extracts its zip if needed, parses the EPUB, registers it with the server and the book catalog,
 * then starts a reader activity. Database and file work runs on the RxJava io scheduler and
 * results are applied on the main thread.
 */
package app.ui.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import analytics.createVerticalLayoutManager
import analytics.getGmtTimeMillis
import analytics.inflateView
import app.books.Book
import app.books.BookRepository
import app.books.BookStore
import app.books.ReaderInitializer
import app.cache.LimitedCache
import app.events.LoginEventLogger
import app.events.LogoutEventLogger
import app.library.adapters.LibraryListAdapter
import app.library.adapters.MyLibraryAdapter
import app.models.MyLibrarySection
import app.parser.AssetRetriever
import app.progress.EbookEntity
import app.progress.MagazineEntity
import app.publication.PublicationBox
import app.publication.models.ContentOptions
import app.publication.Publication
import app.state.RequestParams
import com.google.gson.Gson
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionResponse
import com.garvefen.oxygen.models.collection.MagazineResponse
import com.garvefen.oxygen.models.collection.MagazineSerializable
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import app.storage.MagBookDao
import com.garvefen.vikatan.filemanager.AppDownloadManager
import com.garvefen.vikatan.filemanager.AppDownloadTracker
import com.garvefen.vikatan.filemanager.AppFileUtils
import app.preferences.LocalPreferenceManager
import app.preferences.storageOption
import com.garvefen.vikatan.r2redium.audiobook.AudiobookActivity
import com.garvefen.vikatan.r2redium.comic.ComicActivity
import com.garvefen.vikatan.r2redium.comic.DiViNaActivity
import com.garvefen.vikatan.r2redium.epub.EpubActivity
import com.garvefen.vikatan.ui.main.activities.newmagazine.NewMagazinePreviewActivity
import com.garvefen.vikatan.ui.main.models.MyLibraryItemModel
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.io.ObjectInputStream
import java.io.Reader
import java.net.ServerSocket
import net.lingala.zip4j.core.ZipFile
import org.zeroturnaround.zip.ZipException
import org.zeroturnaround.zip.ZipUtil

/**
 * Acts as the adapter's listener: onClick opens an item and onLongClick asks to delete it.
 */
class MyLibraryFragment : BaseFragment(), MyLibraryAdapter.MyLibraryListener {
    private var downloadManager: AppDownloadManager? = null

    /**
     * Local server for publication resources and reader assets on localPort; being lateinit, it
     * must be assigned in onCreate before onStart reaches loadReaderAssets.
     */
    protected lateinit var server: LimitedCache
    /**
     * Port found free in onCreate; openReader saves it in the reader settings under the
     * publication id.
     */
    private var localPort: Int = 0;


    companion object {
        /**
         * Stores the mode flag in the arguments; onCreate reads it back with false as the default,
         * so a fragment created without arguments shows magazines.
         */
        fun newInstance(fromEbook: Boolean): MyLibraryFragment {
            val args = Bundle()
            args.putBoolean("EXTRA_IS_FROM_EBOOK", fromEbook)
            val fragment = MyLibraryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var recyclerView: RecyclerView? = null

    private var retryContainer: LinearLayout? = null

    private var errorMessage: TextView? = null

    private var retryButton: AppCompatButton? = null

    /**
     * Hidden when a load emits its item list; on a load error it is left as it was.
     */
    var progressBar: AVLoadingIndicatorView? = null

    private lateinit var mMagBookDao: MagBookDao

    /**
     * true lists and deletes eBooks, false magazines; set from the arguments in onCreate.
     */
    private var fromEbook: Boolean = false

    private var preferenceManager: LocalPreferenceManager? = null
    private lateinit var myLibraryListAdapter: LibraryListAdapter
    /**
     * Root folder for magazine files, read from the application instance's preferences when the
     * fragment object is constructed rather than in onCreate; magazine JSON paths are appended to
     * it with no separator added.
     */
    private val magazinesRoot = LocalPreferenceManager.getInstance(GarveFen.instance).storageOption.magazinesRoot

    /**
     * Reads a Java-serialized MagazineSerializable whose mCollectionResponse field holds JSON
     * text; Gson parses that into a MagazineResponse and its nested collection is returned. A
     * missing file or an I/O failure yields null, while other failures, such as a failed cast or a
     * JSON parse error, are not caught and reach the caller.
     */
    private fun readSerializedCollection(path: String): CollectionResponse? {
        var mCollectionResponse: CollectionResponse? = null
        try {
            // use closes both streams even when reading throws.
            val serializable = FileInputStream(path).use { fileIn ->
                ObjectInputStream(fileIn).use { ois -> ois.readObject() as MagazineSerializable }
            }
            mCollectionResponse = Gson().fromJson(serializable.mCollectionResponse, MagazineResponse::class.java).mCollectionResponse
        } catch (fileNotFoundException: FileNotFoundException) {
            fileNotFoundException.printStackTrace()
        } catch (ioException: IOException) {
            ioException.printStackTrace()
        }
        return mCollectionResponse

    }


    /**
     * Picks the reader activity by publication type, sending EPUB and any unlisted type to
     * EpubActivity. fileName must be a numeric id because it is also sent as the bookId long; a
     * non-numeric name throws NumberFormatException before the activity starts.
     */
    private fun openPublicationActivity(path: String, fileName: String, publication: Publication, cover: ByteArray? = null) {
        val activity = this.activity
        val intent = Intent(activity, when(publication.type) {
            Publication.Type.AUDIO -> AudiobookActivity::class.java
            Publication.Type.CBZ -> ComicActivity::class.java
            Publication.Type.DiViNa -> DiViNaActivity::class.java
            else -> EpubActivity::class.java
        })
        intent.putExtra("publicationPath", path)
        intent.putExtra("publicationFileName", fileName)
        intent.putExtra("publication", publication)
        intent.putExtra("bookId", fileName.toLong())
        intent.putExtra("cover", cover)
        startActivity(intent)
    }
    /**
     * Called from every onStart. Assets are loaded only right after this method starts the server,
     * so returning from the background while the server is still running does not register them
     * again.
     */
    private fun loadReaderAssets() {
        if (!server.isRunning()) {
            try {
                server.start()
            } catch (e: IOException) {
                // a failed start is detected by the isRunning check below
            }
            if (server.isRunning()) {
                try {
                    server.loadCssResources(requireActivity().assets)
                    server.loadScriptResources(requireActivity().assets)
                    server.loadFontResources(requireActivity().assets, requireActivity())
                    // The search and highlight files are registered under the names given here,
                    // each with its script or style option.
                    server.addResource(requireActivity().assets.open("Search/mark.js"), "mark.js", ContentOptions.Script)
                    server.addResource(requireActivity().assets.open("Search/search.js"), "search.js", ContentOptions.Script)
                    server.addResource(requireActivity().assets.open("Search/mark.css"), "mark.css", ContentOptions.Style)
                    server.addResource(requireActivity().assets.open("scripts/crypto-sha256.js"), "crypto-sha256.js", ContentOptions.Script)
                    server.addResource(requireActivity().assets.open("scripts/highlight.js"), "highlight.js", ContentOptions.Script)
                } catch (e: Exception) {
                    // loading stops at the first resource that fails
                }
            }
        }
    }

    /**
     * Called from onDestroy; the guard skips a server that is not running, such as one whose start
     * threw in loadReaderAssets.
     */
    private fun stopServer() {
        if (server.isRunning()) {
            server.stop()
        }
    }
    /**
     * Listens on the application-wide event bus and reloads the list on each login or logout
     * event, so the view switches between the login message and the user's items; other event
     * types are ignored. The subscription is kept in disposables.
     */
    private fun observeAuthEvents() {
        val disposable = GarveFen.instance.getRxEventBus().
        observe().subscribe { event ->
            if (event is LoginEventLogger || event is LogoutEventLogger) {
                loadLibraryItems()
            }
        }
        disposables.add(disposable!!)

    }

    /**
     * Opens a non-migrated eBook: an already extracted EPUB opens at once, otherwise the zip is
     * extracted in the background and then opened; with neither file present nothing happens.
     * Paths are plain concatenations, so for id 42 the target is ebookUnzipDirectory + "42.epub"
     * and the archive is ebookPath + "42.zip", which means those directory values must end with a
     * separator.
     */
    private fun openEbook(ebookId: String) {
        val directoryPath = preferenceManager?.storageOption?.ebookUnzipDirectory
        val path = preferenceManager?.storageOption?.ebookPath + ebookId + ".zip"
        // Per-book password built around the ebook id; it is applied below only when the archive
        // reports encryption.
        val password = "456V#ik$ebookId" + "oPqwe"
        val targetFile = directoryPath + ebookId + ".epub"
        if (File(targetFile).exists()) {
            openEbookFile(targetFile, ebookId)
        } else if (File(path).exists()) {
            // Non-cancelable dialog blocks the screen during extraction; doFinally dismisses it on
            // success and on error.
            val progressDialog = ProgressDialog.show(activity, "", "")
            progressDialog.setCancelable(false)
            val zipObservable = Observable.create<String> { emitter ->
                val zipFile = ZipFile(path)
                if (zipFile.isEncrypted) {
                    zipFile.setPassword(password)
                }
                // openEbookFile is then given targetFile, so the archive must hold <id>.epub at
                // its top level for the parse to find it.
                zipFile.extractAll(directoryPath)
                emitter.onNext(targetFile)
                emitter.onComplete()
            }
            disposables.add(zipObservable
                .subscribeOn(Schedulers.io())
                .doFinally { progressDialog.dismiss() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ openEbookFile(targetFile, ebookId) }, {
                    // Extraction failures, including a rejected password, are only logged and no
                    // reader opens.
                    logeExt(it.localizedMessage)
                }))
        }
    }

    /**
     * First contributor's name, or an empty string when the metadata lists no contributors.
     */
    private fun getPublicationAuthor(publication: Publication): String = publication.metadata.contributors.firstOrNull()?.name.orEmpty()
    /**
     * Removes one eBook's files and its database row on the io scheduler, then reloads the list on
     * the main thread. model.imageUrl holds the ebook id and model.date the category id, as set in
     * loadLibraryItems; a signed-in user id is required because both ids are force-unwrapped.
     */
    private fun deleteEbook(model: MyLibraryItemModel) {
        val progressDialog = ProgressDialog.show(activity, "", "")
        val deleteObservable = Observable.create<Boolean> { emitter ->
            val ebookId = model.imageUrl!!
            val userId = RequestParams.userDetail.userId!!
            val ebook = mMagBookDao.getEbook(ebookId, userId)
            logdExt(ebook.toString())
            // Migrated books live in one folder per book, main_<category>_<id>, under the app's
            // private directory; the whole folder is removed, and onClick opens the EPUB from this
            // same path shape.
            if (model.downloaded) {
                val bookPath = activity?.applicationContext?.getDir("Vikatanfiles", Context.MODE_PRIVATE)?.absolutePath + "/Android/data/com.garvefen/files/Unzip/main_${model.date}_${model.imageUrl}"
                AppFileUtils.removeDirectory(File(bookPath))
            } else {
                // Non-migrated books have three separate files: the zip, the preview EPUB and the
                // cover named by the row's wrapper. If no row is found, no files are deleted, but
                // the row delete below still runs.
                ebook?.let { bookData ->
                    val storageOption = preferenceManager!!.storageOption
                    val path = storageOption.ebookPath + model.imageUrl + ".zip"
                    val previewPath = storageOption.ebookPreviewPath + model.imageUrl + ".epub"
                    val coverPath = storageOption.ebookCoverImagePath + bookData.wrapper
                    AppFileUtils.deleteFile(path)
                    AppFileUtils.deleteFile(previewPath)
                    AppFileUtils.deleteFile(coverPath)
                }
            }
            // The row is deleted after the files in both branches.
            mMagBookDao.deleteEbook(ebookId, userId)
            emitter.onNext(true)
            emitter.onComplete()
        }
        disposables.add(deleteObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { progressDialog.dismiss() }
            .subscribe {
                logdExt(it.toString())
                loadLibraryItems()
            })
    }

    /**
     * Same flow as deleteEbook, for magazines. A migrated magazine is a single file at
     * appFilesPath + mPdfPath, and its database row must exist because it is force-unwrapped. For
     * others, the folder holding the JSON is removed: with magazineJsonPath
     * main_5_77/collection.json the parent is main_5_77, so magazinesRoot + main_5_77 is deleted.
     */
    private fun deleteMagazine(model: MyLibraryItemModel) {
        val progressDialog = ProgressDialog.show(activity, "", "")
        val deleteObservable = Observable.create<Boolean> { emitter ->
            val ebookId = model.imageUrl!!
            val userId = RequestParams.userDetail.userId!!
            val magazine = mMagBookDao.getMagazine(ebookId, userId)
            logdExt(magazine.toString())
            if (model.downloaded) {
                val bookPath = "${preferenceManager?.storageOption?.appFilesPath}${magazine!!.mPdfPath}"
                AppFileUtils.deleteFile(bookPath)
            } else {
                magazine?.let {
                    val bookPath = "$magazinesRoot${File(magazine.magazineJsonPath).parent}"
                    AppFileUtils.removeDirectory(File(bookPath))
                }
            }
            mMagBookDao.deleteMagazine(ebookId, userId)
            emitter.onNext(true)
            emitter.onComplete()
        }
        disposables.add(deleteObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { progressDialog.dismiss() }
            .subscribe {
                logdExt(it.toString())
                loadLibraryItems()
            })

    }

    /**
     * Called from onActivityCreated before the first load, so the adapter is attached before
     * setItems fills it.
     */
    private fun setupRecyclerView() {
        recyclerView?.layoutManager = recyclerView?.createVerticalLayoutManager()
        recyclerView?.adapter = myLibraryListAdapter
    }

    /**
     * Rebuilds the list in one of three ways: a login message when no user is signed in, the eBook
     * list in eBook mode, or magazines grouped by entity otherwise. The database read and the
     * grouping in map run on the io scheduler, and onComplete hands the finished list to the
     * adapter on the main thread. On error the error is only logged; the signed-out branch and the
     * error path both leave the adapter's previous items in place.
     */
    private fun loadLibraryItems() {
        when {
            !GarveFen.instance.isUserLoggedIn -> {
                retryContainer?.visibility = View.VISIBLE
                retryButton?.visibility = View.GONE
                errorMessage?.text = getString(R.string.info_login)
            }

            fromEbook -> {
                // Filled on the io thread inside map and read in onComplete on the main thread;
                // every map call finishes before onComplete runs.
                val list = ArrayList<MyLibrarySection>()
                val ebookObservable = Observable.create<List<EbookEntity>> { emitter ->
                    val userId = RequestParams.userDetail.userId!!
                    val ebookItems = mMagBookDao.getEbooks(userId)
                    logdExt(ebookItems.toString())
                    emitter.onNext(ebookItems)
                    emitter.onComplete()
                }
                disposables.add(ebookObservable.map { ebookItems ->
                    ebookItems.forEach { ebook ->
                        val section = MyLibrarySection().apply {
                            subtitle = ebook.ebookName
                            title = "eBook"
                        }
                        val model = MyLibraryItemModel().apply {
                            imageUrl = ebook.ebookId
                            date = ebook.categoryId
                            title = ebook.ebookName
                            downloaded = ebook.isMigrated
                            type = "eBook"
                            // itemId carries the cover: migrated eBooks use wrapper as stored,
                            // others get ebookCoverImagePath prefixed, which is the same cover
                            // file deleteEbook removes.
                            itemId = when (ebook.isMigrated) {
                                true -> ebook.wrapper
                                else -> preferenceManager?.storageOption?.ebookCoverImagePath + ebook.wrapper
                            }
                        }
                        val downloadTracker = AppDownloadTracker.newInstance()!!
                        val downloadId = downloadTracker.getDownloadId(ebook.ebookId)
                        // Books the download tracker holds an id for, meaning any value other than
                        // -1, are left out of the list.
                        when (downloadId == -1L) {
                            true -> {
                                if (list.isEmpty()) {
                                    //first item of section
                                    section.items.add(model)
                                    list.add(section)
                                } else {
                                    list[0].items.add(model)
                                }
                            }
                            else -> {}
                        }
                    }
                    // The unchanged entities are passed on only for logging; the list built above
                    // is what the adapter receives.
                    ebookItems
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ ebookItems ->
                        logdExt(ebookItems.toString())
                        progressBar?.hide()
                    }, { error ->
                        logeExt(error.toString())
                    }, {
                        myLibraryListAdapter.setItems(list)
                        if (list.isEmpty()) {
                            retryContainer?.visibility = View.VISIBLE
                            errorMessage?.text = getString(R.string.err_no_ebooks)
                            retryButton?.visibility = View.GONE
                        } else {
                            retryContainer?.visibility = View.GONE
                        }
                    }))
            }

            else -> {
                // Keyed by entityId; a LinkedHashMap keeps sections in the order their first
                // magazine appears, so entities A, B, A give section A with two items followed by
                // B with one.
                val categoryMap = LinkedHashMap<String, MyLibrarySection>()
                val magazineObservable = Observable.create<List<MagazineEntity>> { emitter ->
                    val userId = RequestParams.userDetail.userId!!
                    val magazineItems = mMagBookDao.getMagazines(userId)
                    logdExt(magazineItems.toString())
                    emitter.onNext(magazineItems)
                    emitter.onComplete()
                }
                disposables.add(magazineObservable.map { magazineItems ->
                    magazineItems.forEach { magazine ->
                        val downloadTracker = AppDownloadTracker.newInstance()!!
                        val downloadId = downloadTracker.getDownloadId(magazine.magazineId)
                        // As with eBooks, magazines with a tracked download id are skipped.
                        when (downloadId == -1L) {
                            true -> {
                                // Built for every magazine but kept only for the first of its
                                // entity, so a section's subtitle is its first magazine's title.
                                val section = MyLibrarySection().apply {
                                    title = "magazine"
                                    subtitle = magazine.magTitle
                                }
                                val model = MyLibraryItemModel().apply {
                                    // date carries the entity id and link the collection date;
                                    // onClick parses link as a long timestamp, and deletion reads
                                    // the magazine id from imageUrl.
                                    date = magazine.entityId
                                    imageUrl = magazine.magazineId
                                    downloaded = magazine.isMigrated
                                    link = magazine.collectionDate
                                    title = magazine.magTitle
                                }
                                // itemId holds the cover: a wrapper.jpg inside the PDF folder for
                                // migrated magazines, and for others the stored wrapper or, when
                                // wrapper is null, the cover S3 key read from the collection file.
                                // A non-migrated magazine with an empty JSON path gets no cover.
                                when (magazine.isMigrated) {
                                    true -> model.itemId = "${preferenceManager?.storageOption?.appFilesPath}/${magazine.mPdfPath}/wrapper.jpg"
                                    else -> if (!TextUtils.isEmpty(magazine.magazineJsonPath)) {
                                        model.itemId = when (magazine.wrapper == null) {
                                            true -> {
                                                // The older layout is a serialized file at the
                                                // stored JSON path; if it is missing, the newer
                                                // main_<entity>_<date>/collection.json is read as
                                                // plain JSON.
                                                val oldPath = File(magazinesRoot + magazine.magazineJsonPath)
                                                val newPath = File(magazinesRoot +"main_${magazine.entityId}_${magazine.collectionDate}/collection.json")
                                                val collectionResponse = if (oldPath.exists()) readSerializedCollection(oldPath.absolutePath)
                                                else readJsonCollection(newPath.absolutePath)
                                                // The key is null when the file is missing or lacks
                                                // these fields; updateMagazine runs either way, with
                                                // the entity as loaded.
                                                collectionResponse?.collectionMetadata?.coverImage?.coverImageS3Key.also {
                                                    mMagBookDao.updateMagazine(magazine)
                                                }
                                            }
                                            else -> magazine.wrapper
                                        }
                                    }
                                }
                                when (categoryMap.containsKey(magazine.entityId)) {
                                    false -> {
                                        //first item of this section
                                        section.items.add(model)
                                        categoryMap[magazine.entityId] = section
                                    }
                                    else -> categoryMap[magazine.entityId]?.items?.add(model)
                                }
                            }
                            else -> {}
                        }
                    }
                    magazineItems
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ magazineItems ->
                        logdExt(magazineItems.toString())
                        progressBar?.hide()
                    }, { error ->
                        logeExt(error.toString())
                    }, {
                        // Copies the sections in map order for the adapter.
                        val newSections = ArrayList(categoryMap.values)
                        myLibraryListAdapter.setItems(newSections)
                        if (newSections.isEmpty()) {
                            retryContainer?.visibility = View.VISIBLE
                            retryButton?.visibility = View.GONE
                            errorMessage?.text = getString(R.string.err_no_magazines)
                        } else {
                            retryContainer?.visibility = View.GONE
                        }
                    }))

            }
        }

    }


    /**
     * Parses a plain JSON collection file with Gson and closes the reader through use. A missing
     * or unreadable file yields null; a malformed document throws from Gson and is not caught
     * here.
     */
    private fun readJsonCollection(path: String): CollectionResponse? {
        var mCollectionResponse: CollectionResponse? = null
        try {
            val jsonReader: Reader = BufferedReader(FileReader(path))
            mCollectionResponse = jsonReader.use { Gson().fromJson(it, CollectionResponse::class.java) }
        } catch (fileNotFoundException: FileNotFoundException) {
            fileNotFoundException.printStackTrace()
        } catch (ioException: IOException) {
            ioException.printStackTrace()
        }
        return mCollectionResponse
    }

    /**
     * Parses the file into a PublicationBox and launches the reader only when parsing returns a
     * box whose container has no config; in every other case nothing happens and no message is
     * shown.
     */
    private fun openEbookFile(filePath: String, ebookId: String) {
        val file = File(filePath)
        val parser = AssetRetriever().parse(filePath)
        parser?.let { publicationBox ->
            if (publicationBox.container.config == null) {
                launchReader(publicationBox, ebookId, file, filePath, publicationBox.publication)
            }
        }
    }

    /**
     * openReader registers the publication before the activity starts and throws for any type
     * other than EPUB, so here only EPUB publications reach openPublicationActivity. With
     * LibActivity true and deleteBackup false, the publication is added to the server and offered
     * to the catalog insert.
     */
    private fun launchReader(
        publicationBox: PublicationBox,
        ebookId: String,
        file: File,
        filePath: String,
        publication: Publication
    ) {
        val publicationPath = file.absolutePath
        openReader(publicationBox, ebookId, publicationPath,true, false)
        openPublicationActivity(filePath, ebookId, publication)
    }

    /**
     * Order matters to later callbacks: the server must exist before onStart, and
     * preferenceManager, the DAO and the adapter before onActivityCreated loads the list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        downloadManager = AppDownloadManager(activity as Context)
        // bind to port 0 to obtain a free port for the publication server
        val serverSocket = ServerSocket(0)
        serverSocket.localPort
        serverSocket.close()
        // ServerSocket keeps reporting its bound port after close, so the port is read once the
        // socket has been released.
        localPort = serverSocket.localPort
        server = LimitedCache(localPort)
        // The cast throws if the database or its DAO cannot be obtained.
        mMagBookDao = AppDatabase.getOrCreateDatabase(activity as FragmentActivity)?.magBookDao() as MagBookDao
        arguments?.let {
            fromEbook = it.getBoolean("EXTRA_IS_FROM_EBOOK", false)
        }
        // This fragment receives onClick and onLongClick from the adapter.
        myLibraryListAdapter = LibraryListAdapter(callback, this)
        preferenceManager = LocalPreferenceManager.getInstance(activity as Context) as LocalPreferenceManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // inflateView is called on the container, so with a null container no view is created and
        // every view reference stays null; later code reaches them only through null-checked
        // calls.
        val view = container?.inflateView(R.layout.fragment_my_library)
        retryContainer = view?.findViewById(R.id.retry_container)
        errorMessage = view?.findViewById(R.id.error_message)
        retryButton = view?.findViewById(R.id.retry_button)
        recyclerView = view?.findViewById(R.id.fragment_my_library_recycler_view)
        progressBar = view?.findViewById(R.id.fragment_my_library_progress_bar)
        return view

    }

    /**
     * On API levels above Lollipop every extracted eBook is deleted, so the next openEbook
     * extracts again. The cast requires preferenceManager and its unzip directory to be non-null.
     * The server is stopped before the superclass teardown.
     */
    override fun onDestroy() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val ebookItemsPath = preferenceManager?.storageOption?.ebookUnzipDirectory as String
            AppFileUtils.rxRemoveAllDirectories(ebookItemsPath)
        }
        stopServer()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        loadReaderAssets()
    }

    /**
     * Migrated eBooks open straight from their main_<category>_<id> folder in the app's private
     * directory; others go through openEbook, which extracts them as needed. Magazines open the
     * preview screen with the entity id, the title and the collection date converted to GMT
     * milliseconds, so title and a numeric link are required.
     */
    override fun onClick(model: MyLibraryItemModel, title: String?) {
        logdExt("EntityId:${model.date}, Title:${title}, Slug:${model.title}")
        if ("eBook" == model.type) {
            if (model.downloaded) {
                val bookPath = activity?.applicationContext?.getDir("Vikatanfiles", Context.MODE_PRIVATE)?.absolutePath + "/Android/data/com.garvefen/files/Unzip/main_${model.date}_${model.imageUrl}/${model.imageUrl}.epub"
                openEbookFile(bookPath, model.imageUrl!!)
            } else {
                openEbook(model.imageUrl!!)
            }
        } else {
            if (model.downloaded) {
                NewMagazinePreviewActivity.launchPreview(
                        activity as AppCompatActivity, "", 0, model.date!!, title!!, "", getGmtTimeMillis(this, model.link!!.toLong()).toString())
            } else {
                NewMagazinePreviewActivity.launchPreview(
                    activity as AppCompatActivity, "", 0, model.date!!, title!!, "", getGmtTimeMillis(this, model.link!!.toLong()).toString())
            }

        }
    }

    /**
     * Asks for confirmation before deleting; the choice between deleteEbook and deleteMagazine
     * follows the fragment's mode, not model.type, and cancel only closes the dialog.
     */
    override fun onLongClick(model: MyLibraryItemModel, title: String?) {
        logdExt("EntityId:${model.date}, Title:${title}, Slug:${model.title}")
        AlertDialog.Builder(requireActivity())
                .setMessage(getString(R.string.info_remove_magbook))
                .setCancelable(false)
                .setPositiveButton(R.string.yes) { dialog, which ->
                    when (fromEbook) {
                        true -> deleteEbook(model)
                        else -> deleteMagazine(model)
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
    }

    /**
     * Runs after onCreate and onCreateView: attaches the adapter, loads once, then subscribes so
     * that login and logout trigger a reload.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
        loadLibraryItems()
        observeAuthEvents()
    }
    /**
     * Registers an EPUB with the local server and the book catalog. A null box returns at once,
     * and metadata.identifier must be set. The port is saved as <id>-publicationPort in the reader
     * settings. Cover bytes are unzipped from the EPUB by the cover link without its leading
     * slash, and a ZipException leaves the cover null. Unless deleteBackup is set, the publication
     * is served at /<fileName>. With LibActivity set, the book is inserted with fileName as its
     * numeric id and, when insertBook returns non-null, prepended to BookStore's list.
     */
    protected fun openReader(publicationBox: PublicationBox?, fileName: String, absolutePath: String, LibActivity: Boolean, deleteBackup: Boolean) {
        if (publicationBox == null) return
        val publication = publicationBox.publication
        val settingsCatalog = requireActivity().getSharedPreferences("org.readium.r2.settings", Context.MODE_PRIVATE)
        val catalog = BookRepository(requireActivity())
        val database = catalog.database
        BookStore.setSettings(database.settings)

        val channel = ReaderInitializer(requireActivity())
        val id = publication.metadata.identifier!!
        when (publication.type) {
            Publication.Type.EPUB -> {
                settingsCatalog.edit().putString(id + "-publicationPort", localPort.toString()).apply()
                val author = getPublicationAuthor(publication)
                val cover = try {
                    publication.coverLink?.href?.let { ZipUtil.unpackEntry(File(absolutePath), it.removePrefix("/")) }
                } catch (e: ZipException) {
                    null
                }
                if (!deleteBackup) server.addPublication(publication, publicationBox.container, "/$fileName", "${requireActivity().filesDir.path}/${ContentOptions.Style.folder}/UserProperties.json")
                val book = Book(title = publication.metadata.title, author = author, href = absolutePath, identifier = id, type = Publication.Format.EPUB, cover = cover, progression = "{}")
                if (LibActivity) {
                    val resourceId = catalog.database.insertBook(book, fileName.toLong(), false)

                    if (resourceId != null) {
                        book.id = fileName.toLong()
                        BookStore.getBooks().add(0, book)
                    }
                }
            }
            else -> throw NotImplementedError()
        }
    }
}
