package sorting

import androidx.room.RoomDatabase
import app.entity.MasterEntity

/**
 * Reads the downloaded magazine issues of the old database's VikatanTableMaster, and removes each
 * one once it has been moved to AppDatabase. Calls block, so they must not run on the main
 * thread.
 */
class EBookDao_Impl(private val database: RoomDatabase) : ComponentComparator {

    override fun getComponents(): List<MasterEntity> =
        database.query("SELECT * FROM VikatanTableMaster", null).use { cursor ->
            val issues = ArrayList<MasterEntity>(cursor.count)
            while (cursor.moveToNext()) {
                issues.add(
                    MasterEntity(
                        cursor.intOrNull("Id"),
                        cursor.stringOrNull("IssueId"),
                        cursor.stringOrNull("MagazineType"),
                        cursor.stringOrNull("DateIssued"),
                        cursor.stringOrNull("DateDownloaded"),
                        cursor.stringOrNull("fileNameInSd"),
                        cursor.stringOrNull("MagazineViewType"),
                        cursor.stringOrNull("UserId"),
                        cursor.stringOrNull("isPastIssue"),
                        cursor.stringOrNull("wrapperFilePath"),
                        cursor.stringOrNull("Version")
                    )
                )
            }
            issues
        }

    /**
     * Deletes the row of [issue], matched by its id, and returns the number of rows deleted.
     */
    override fun deleteIssue(issue: MasterEntity): Int {
        val id = issue.masterId ?: return 0
        return database.runInTransaction<Int> {
            val statement = database.compileStatement("DELETE FROM VikatanTableMaster WHERE Id = ?")
            statement.bindLong(1, id.toLong())
            statement.executeUpdateDelete()
        }
    }

    companion object {
        /**
         * Type converters this DAO needs from the database: none.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
