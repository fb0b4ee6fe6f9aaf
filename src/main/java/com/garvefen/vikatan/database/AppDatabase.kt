/*
 * Provides one shared Room database that hands out the app's DAOs. The companion builds it lazily
 * under a lock and registers migrations that take any stored schema from version 1 up to version 7
 * in steps. Each step is a private Migration object reached through its getter. Room generates the
 * abstract DAO accessors, and the short-named functions at the end return the same DAOs.
 */
package com.garvefen.vikatan.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import storage.AudioDao
import app.storage.BookmarkDao
import app.storage.MagBookDao
import storage.NotificationDao
import app.storage.OfflineStoryStore
import app.storage.ReadProgressDao
import app.storage.SearchTermStore
import app.progress.SeriesDao
import app.progress.SubscriptionStoryDao
import storage.ContentDao
abstract class AppDatabase : RoomDatabase() {
    companion object {

        /**
         * Cached database. It stays null until the first call to getOrCreateDatabase, and every
         * later call returns this same object.
         */
        private var instance: AppDatabase? = null

        /**
         * Both this and getInstance delegate to the synchronized builder, so every entry point
         * shares one instance.
         */
        fun getDatabase(mContext: Context): AppDatabase? = getOrCreateDatabase(mContext)

        fun getInstance(mContext: Context): AppDatabase? = getOrCreateDatabase(mContext)

        /**
         * The lock is on the companion object, so two threads racing on the first call cannot each
         * build a database.
         */
        @Synchronized
        fun getOrCreateDatabase(mContext: Context): AppDatabase? {
            if (instance == null)
                // Room chains the registered steps from the stored version to the current one. For
                // example, a file at version 4 runs 4→5, then 5→6, then 6→7 in order. No
                // destructive fallback is set, so a stored version without a path here makes Room
                // fail when it opens the database.
                instance = Room.databaseBuilder(mContext, AppDatabase::class.java, "VIKATAN_DATABASE")
                    .addMigrations(
                        getMigration1To2(),
                        getMigration2To3(),
                        getMigration3To4(),
                        getMigration4To5(),
                        getMigration5To6(),
                        getMigration6To7()
                    ).build()
            return instance
        }

        /**
         * All migration objects are companion vals, so they are already set when
         * getOrCreateDatabase runs, whatever their order in the source.
         */
        private val migration5To6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Series reading progress is keyed by story_id alone, so one row per story
                // regardless of user. IF NOT EXISTS makes a repeated run harmless.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'TABLE_SERIES' (series_collection_id TEXT NOT NULL ,read_percentage TEXT NOT NULL, user_id TEXT NOT NULL, story_id TEXT PRIMARY KEY NOT NULL,story_slug TEXT NOT NULL,read_time INTEGER NOT NULL DEFAULT 0,story_scrollY INTEGER NOT NULL DEFAULT 0)")
            }
        }
        private val migration6To7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS 'TABLE_SERIES_AUDIO' (series_collection_id TEXT NOT NULL ,played_percentage TEXT NOT NULL, user_id TEXT NOT NULL, story_id TEXT PRIMARY KEY NOT NULL,story_slug TEXT NOT NULL,played_time INTEGER NOT NULL DEFAULT 0,audio_played_pos INTEGER NOT NULL DEFAULT 0)")
                // The composite key (collection_id, user_id) lets the same audio collection be
                // stored once for each user.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'TABLE_AUDIO_COLLECTION' (collection_id TEXT NOT NULL, user_id TEXT NOT NULL, audio_name TEXT NOT NULL, wrapper TEXT NOT NULL, isMigrated INTEGER NOT NULL DEFAULT 0 , downloadedDate INTEGER NOT NULL,PRIMARY KEY('collection_id', 'user_id'))")
                // Audio stories are also keyed per user, through the pair (story_id, user_id).
                database.execSQL("CREATE TABLE IF NOT EXISTS 'TABLE_AUDIO_STORY' ( story_id TEXT NOT NULL, user_id TEXT NOT NULL, collection_id TEXT NOT NULL, headline TEXT NOT NULL, author TEXT NOT NULL , wrapper TEXT NOT NULL, audioLenthTime TEXT NOT NULL, audioTotalLenthTime TEXT NOT NULL, downloadedurl TEXT NOT NULL, isMigrated INTEGER NOT NULL DEFAULT 0 ,  downloadedDate INTEGER NOT NULL,slug  TEXT NOT NULL , jsondata  TEXT NOT NULL ,PRIMARY KEY('story_id', 'user_id'))")
                // SQLite needs a default to add a NOT NULL column, so existing bookmark rows get
                // an empty collection id and name.
                database.execSQL("ALTER TABLE TABLE_BOOKMARK ADD COLUMN collection_id TEXT NOT NULL DEFAULT '' ")
                database.execSQL("ALTER TABLE TABLE_BOOKMARK ADD COLUMN collection_name TEXT NOT NULL DEFAULT '' ")

            }
        }

        fun getMigration1To2(): Migration {
            return migration1To2
        }

        fun getMigration2To3(): Migration {
            return migration2To3
        }

        fun getMigration3To4(): Migration {
            return migration3To4
        }
        fun getMigration4To5(): Migration {
            return migration4To5
        }
        fun getMigration5To6(): Migration {
            return migration5To6
        }
        fun getMigration6To7(): Migration {
            return migration6To7
        }

        private val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Premium status is stored as text, and bookmarks that already exist become
                // 'false'.
                database.execSQL("ALTER TABLE 'TABLE_BOOKMARK' ADD COLUMN 'premium_story' TEXT NOT NULL DEFAULT 'false'")
            }
        }

        private val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Magazines and e-books downloaded before this version get a download date of 0.
                database.execSQL("ALTER TABLE 'TABLE_MAGAZINE' ADD COLUMN downloadedDate INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE 'TABLE_EBOOK' ADD COLUMN downloadedDate INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val migration3To4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column is nullable, so existing notifications get NULL.
                database.execSQL("ALTER TABLE 'TABLE_NOTIFICATION' ADD COLUMN 'deeplink_url' TEXT ")
            }
        }
        private val migration4To5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Unlike the later steps, this has no IF NOT EXISTS, so it throws if the table is
                // already there.
                database.execSQL("CREATE TABLE 'TABLE_OFFLINE_STORY' (id INTEGER PRIMARY KEY NOT NULL, story_id TEXT, story TEXT, publish_time INTEGER)")
            }
        }
    }

    /**
     * Room generates the implementations of these abstract accessors.
     */
    abstract fun getBookmarkDao(): BookmarkDao
    abstract fun getMagBookDao(): MagBookDao
    abstract fun getSeriesDao(): SeriesDao
    abstract fun getOfflineStoryStore(): OfflineStoryStore
    abstract fun getSearchTermStore(): SearchTermStore
    abstract fun getAudioDao(): AudioDao
    abstract fun getReadProgressDao(): ReadProgressDao
    abstract fun getNotificationDao(): NotificationDao
    abstract fun getContentDao(): ContentDao
    abstract fun getSubscriptionStoryDao(): SubscriptionStoryDao

    // Shorter names the callers use for the same DAOs.
    fun bookmarkDao(): BookmarkDao = getBookmarkDao()
    fun magBookDao(): MagBookDao = getMagBookDao()
    /**
     * Returns the same ReadProgressDao as readProgressDao.
     */
    fun playedSeriesDao(): ReadProgressDao = getReadProgressDao()
    fun readProgressDao(): ReadProgressDao = getReadProgressDao()

}
