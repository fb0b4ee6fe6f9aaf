/*
 * Moves downloaded ebooks, magazine issues and bookmarks from the older Vikatan.db store into the
 * current AppDatabase when run as a WorkManager job. doWork calls runMigration, which opens the
 * new database and then runs the whole copy inside one Observable, blocking on its first value so
 * the worker returns only after the callable body finishes. Ebooks and magazines are copied row by
 * row, and each old row is deleted after its insert. Bookmarks are resolved to stories through
 * MagazineServices in batches, and the old bookmark table is cleared once enough stories have come
 * back.
 */
package com.garvefen.vikatan.utils.worker

import analytics.getGmtTimeMillis
import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.preferences.LocalPreferenceManager
import app.preferences.PreferenceStore
import app.progress.BookmarkEntity
import app.progress.EbookEntity
import app.progress.MagazineEntity
import app.storage.BookmarkDao
import app.storage.MagBookDao
import com.garvefen.oxygen.services.MagazineServices
import com.garvefen.oxygen.services.RetrofitApiClient
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.database.databasemigration.VikatanDatabase
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import io.reactivex.Observable

class MainScreenBackgroundWorker(private val appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    /**
     * Both DAOs are lateinit and are set at the start of runMigration, before the callable runs,
     * because every insert below goes through them.
     */
    private lateinit var mMagBookDao: MagBookDao
    private lateinit var mBookmarkDao: BookmarkDao
    /**
     * Comma-separated field list sent with every story lookup; the slug, headline, author name, id
     * and hero image keys read in the success handler come from these fields.
     */
    private val storyFields = "id,hero-image-s3-key,headline,authors,alternative,slug,author-name,access"

    /**
     * Any exception out of runMigration, including an error rethrown by blockingFirst or a failed
     * `!!`, is turned into Result.failure instead of crashing the worker.
     */
    override fun doWork(): Result {
        return try {
            runMigration()
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }

    @SuppressLint("CheckResult")
    private fun runMigration() {
        val preferenceStore: PreferenceStore = LocalPreferenceManager.getInstance(applicationContext)
        val magazineServices = RetrofitApiClient.getRetrofitApiClient().create(MagazineServices::class.java) as MagazineServices
        // The new DAOs were never assigned, so every migration failed on the first save.
        val appDatabase = AppDatabase.getOrCreateDatabase(applicationContext)
        // Both DAOs come from the same AppDatabase instance.
        mMagBookDao = appDatabase?.magBookDao() as MagBookDao
        mBookmarkDao = appDatabase.getBookmarkDao()
        // fromCallable runs the body only when subscribed, and blockingFirst below subscribes on
        // the worker's own thread.
        Observable.fromCallable {
            // When no old Vikatan.db file exists, nothing is read or written and the callable
            // still emits true.
            if (applicationContext.getDatabasePath("Vikatan.db").exists()) {
                val vikatanDatabase: VikatanDatabase? = VikatanDatabase.getOrCreateDatabase(applicationContext)
                val oldEbookList = vikatanDatabase?.dao2()?.getItems()
                if (oldEbookList != null) {
                    for (oldEbookAppDb in oldEbookList) {
                        logdExt("Vikatan Ebook :$oldEbookAppDb")
                        val ebookId = oldEbookAppDb.bookId!!
                        val userId = oldEbookAppDb.userId!!
                        val cidKey = oldEbookAppDb.cidKey!!
                        val bookName = oldEbookAppDb.bookName!!
                        val wrapperPath = oldEbookAppDb.wrapperEbookPath!!
                        val ebookEntity = EbookEntity(ebookId, userId, cidKey, bookName, wrapperPath, true, System.currentTimeMillis())
                        mMagBookDao.insertEbooks(ebookEntity)
                        // The old row is deleted from the old database only after the new entity is saved,
                        // so a failed save leaves it in place. A null field hits `!!` and aborts
                        // the remaining rows.
                        vikatanDatabase!!.dao2().deleteEbook(oldEbookAppDb)
                    }
                }
                val oldMagazineList = vikatanDatabase?.dao3()?.getComponents()
                if (oldMagazineList != null) {
                    for (oldMagAppDb in oldMagazineList) {
                        logdExt("Vikaran Magazine Date :" + oldMagAppDb.dateIssued + ", Name :" + oldMagAppDb.fileNameInSd)
                        // Old issue dates are day-month-year strings. The parsed date is turned
                        // into GMT millis and stored as a string.
                        val format: DateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                        val date = format.parse(oldMagAppDb.dateIssued!!)
                        val remoteConfig = preferenceStore.getRemoteConfig()
                        // The magazineType is looked up in the remote config mapping. If the
                        // config or the mapping entry is missing, the issue is skipped and its old
                        // row stays for a later run.
                        val entityModel = remoteConfig?.entityIdMapping?.get(oldMagAppDb.magazineType)
                        if (entityModel != null) {
                            val userId = oldMagAppDb.userId!!
                            val entityId = entityModel.id
                            val dateIssued = getGmtTimeMillis(this@MainScreenBackgroundWorker, date!!.time).toString()
                            val entityName = entityModel.name
                            val fileNameInSd = oldMagAppDb.fileNameInSd!!
                            val wrapperFilePath = oldMagAppDb.wrapperFilePath!!
                            // The two empty strings fill fields that the old table has no value
                            // for.
                            val magazineEntity = MagazineEntity(userId, entityId, dateIssued, "", entityName, "", fileNameInSd, wrapperFilePath, true, System.currentTimeMillis())
                            mMagBookDao.insertMagazines(magazineEntity)
                            vikatanDatabase!!.dao3().deleteIssue(oldMagAppDb)
                        }
                    }
                }
                val bookmarks = vikatanDatabase?.dao1()?.getItems()
                val oldBookmarks = if (bookmarks != null) bookmarks.toList() else null
                if (oldBookmarks != null && !oldBookmarks.isEmpty()) {
                    // Shared by every batch's success handler, it sums the stories returned across
                    // all batches.
                    val migrated = AtomicInteger()
                    // Bookmarks are requested 30 at a time
                    for (chunk in oldBookmarks.chunked(30)) {
                        var slugs = ""
                        for (bookmark in chunk) {
                            logdExt("Vikatan Bookmark :$bookmark")
                            // A "mag" module is renamed to "article". For example, module "mag"
                            // with id 42 adds "vikatan-article-42,". Every slug, the last one
                            // included, ends with a comma.
                            val articleModule = if ("mag" == bookmark.articleModule) "article" else bookmark.articleModule
                            val articleId = bookmark.articleId
                            slugs += "vikatan-$articleModule-$articleId,"
                        }
                        // retry resubscribes up to three more times. After that, the error handler
                        // only logs, and a failed batch adds nothing to the counter.
                        magazineServices.getStoryByExternalId(slugs, storyFields).retry(3L).doOnSuccess { mappingModel ->
                            if (mappingModel.mBookmarkMap != null && mappingModel.mBookmarkMap.isNotEmpty()) {
                                for ((_, story) in mappingModel.mBookmarkMap) {
                                    val heroUrl: String?
                                    heroUrl =
                                        if (story!!.alternative?.home?.`default`?.heroImage?.heroImageS3Key != null)
                                            story.alternative?.home?.`default`?.heroImage?.heroImageS3Key
                                        else story.heroImageS3Key
                                    // Each new bookmark is stamped with the current Date and gets
                                    // "false" and two empty strings for its last fields.
                                    mBookmarkDao.saveBookmarks(BookmarkEntity(
                                            story.slug,
                                            story.headline,
                                            story.authorName,
                                            heroUrl,
                                            Date(),
                                            story.id,
                                            "false",
                                            "",
                                            ""))
                                }
                                // Old bookmarks are cleared only once the lookups have returned as
                                // many stories as there are old bookmarks. Otherwise they all stay.
                                if (migrated.addAndGet(mappingModel.mBookmarkMap.size) >= oldBookmarks.size) {
                                    // For example, 65 old bookmarks form batches of 30, 30 and 5.
                                    // If all stories come back, the sum reaches 65 on the third
                                    // response and the table is cleared. If one batch returns only
                                    // 29, the sum stops at 64 and nothing is cleared.
                                    vikatanDatabase!!.dao1().clear()
                                }
                            }
                        }.subscribe({ logeExt("Migration oNext :" + it) }){logeExt(" MIgration Error :"+it.localizedMessage)}
                    }
                }
                // Logs what is left in the old tables. Remaining ebooks or magazines are rows that
                // were skipped.
                logdExt("After Migration, Ebooks :" + vikatanDatabase!!.dao2().getItems().size +
                        ", Magazines :" + vikatanDatabase.dao3().getComponents().size +
                        ", BookMarks :" + vikatanDatabase.dao1().getItems().size + " ")
            }
            // The emitted true is only logged. An error is printed and logged by doOnError, then
            // rethrown by blockingFirst to doWork.
            true
        }.doOnNext { logdExt("Migration oNext :$it") }.doOnError {
            it.printStackTrace()
            logeExt("Error migration :$it")
        }.blockingFirst()
    }
}
