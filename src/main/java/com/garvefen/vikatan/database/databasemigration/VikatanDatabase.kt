/*
 * Provides a second Room database with a separate file, "Vikatan.db", exposing three DAOs. Its
 * companion builds one instance lazily under a lock. The only migration registered rebuilds the
 * bookmark table when moving from version 5 to 6.
 */
package com.garvefen.vikatan.database.databasemigration

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import sorting.ComponentComparator
import sorting.ItemComparator
import sorting.ItemSource

abstract class VikatanDatabase : RoomDatabase() {
    companion object {
        private var instance: VikatanDatabase? = null

        /**
         * SQLite cannot change a column's definition in place. This step therefore copies the four
         * listed columns to a temporary table, drops the original, recreates it with the same
         * columns and copies the rows back. Any other columns the old table had are lost.
         */
        private val migration5To6: Migration = object : Migration(5, 6) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Create the new table
                    db.execSQL(
                        "create table temp_bookmark(BookmarkId INTEGER PRIMARY KEY AUTOINCREMENT,BookMarkArticleId TEXT, BookMarksUserId TEXT, BookMarksArticleModule TEXT)"
                    )
                    // Copy the data
                    db.execSQL(
                        "insert into temp_bookmark select BookmarkId, BookMarkArticleId, BookMarksUserId, BookMarksArticleModule from BookMarkTableMaster "
                    )
                    // Remove the old table
                    db.execSQL("drop table BookMarkTableMaster")
                    // Recreate the original table and copy the data back from the temporary one
                    db.execSQL("create table BookMarkTableMaster(BookmarkId INTEGER PRIMARY KEY AUTOINCREMENT, BookMarkArticleId TEXT, BookMarksUserId TEXT, BookMarksArticleModule TEXT)")
                    // The SELECT * works only because temp_bookmark was created with the same four
                    // columns in the same order.
                    db.execSQL("insert into BookMarkTableMaster select * from temp_bookmark ")
                    db.execSQL("drop table temp_bookmark")
                }
            }

        @Synchronized
        fun getOrCreateDatabase(mContext: Context): VikatanDatabase? {
            if (instance == null) {
                // Only 5→6 is registered, so a stored version below 5 has no migration path.
                instance = Room.databaseBuilder(mContext, VikatanDatabase::class.java, "Vikatan.db").addMigrations(getMigration5To6()).build()

            }

            return instance
        }

        fun getMigration5To6(): Migration? {
            return migration5To6
        }
    }

    abstract fun getItemSource(): ItemSource
    abstract fun getItemComparator(): ItemComparator
    abstract fun getComponentComparator(): ComponentComparator

    // Short names used by the migration worker.
    fun dao1(): ItemSource = getItemSource()
    fun dao2(): ItemComparator = getItemComparator()
    fun dao3(): ComponentComparator = getComponentComparator()

}
