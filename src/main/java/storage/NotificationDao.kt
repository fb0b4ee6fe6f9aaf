/*
 * Writes and reads notifications as rows of TABLE_NOTIFICATION, with EntityDraft overloads that
 * copy fields to and from NotificationEntity. insert binds the entity's fields to the columns by
 * position. readNotification reads them back into the constructor in the same order, so a stored
 * entity returns with the same values plus its row id.
 */
package storage

import android.database.Cursor
import androidx.room.RoomDatabase
import com.garvefen.vikatan.database.entities.NotificationEntity
import app.progress.EntityDraft

/**
 * Stored push notifications in TABLE_NOTIFICATION of the given database. Calls block, so they
 * must not run on the main thread.
 */
class NotificationDao(private val database: RoomDatabase) {

    /**
     * Every stored notification, the newest first.
     */
    val allNotifications: List<NotificationEntity>
        get() = database.query("SELECT * FROM TABLE_NOTIFICATION ORDER BY id DESC", null).use { cursor ->
            val notifications = ArrayList<NotificationEntity>(cursor.count)
            // Rows come in descending id, so the last inserted comes first.
            while (cursor.moveToNext()) {
                notifications.add(readNotification(cursor))
            }
            notifications
        }

    /**
     * Stores [notification] under a new id, which is also set on [notification].
     */
    fun insert(notification: NotificationEntity) {
        // The time goes to column 1 and the eight text fields to columns 2 to 9 in the listed
        // order, from name into notification_title through summary into deeplink_url.
        val statement = database.compileStatement(
            "INSERT INTO `TABLE_NOTIFICATION` (`notification_time`,`notification_title`,`notification_text`,`notification_type`,`story_id`,`story_slug`,`hero_image_url`,`hero_image_s3_key`,`deeplink_url`) VALUES (?,?,?,?,?,?,?,?,?)"
        )
        val time = notification.timestamp
        // A null time is stored as SQL NULL, which readNotification turns back into null.
        if (time == null) statement.bindNull(1) else statement.bindLong(1, time)
        val texts = listOf(
            notification.name, notification.path, notification.url, notification.thumbnail,
            notification.author, notification.category, notification.subtitle, notification.summary
        )
        texts.forEachIndexed { i, text ->
            if (text == null) statement.bindNull(i + 2) else statement.bindString(i + 2, text)
        }
        // executeInsert returns the new row id, which is narrowed to Int and written back to the
        // entity.
        database.runInTransaction {
            notification.id = statement.executeInsert().toInt()
        }
    }

    // The push services hand over an EntityDraft with the same fields; it is stored as the same row.
    fun insert(draft: EntityDraft) = insert(NotificationEntity(draft.timestamp, draft.name, draft.path, draft.url,
        draft.thumbnail, draft.author, draft.category, draft.subtitle, draft.summary))

    /**
     * Every stored notification as an EntityDraft, newest first, without the row id.
     */
    val all: List<EntityDraft>
        get() = allNotifications.map { EntityDraft(it.timestamp, it.name, it.path, it.url, it.thumbnail, it.author,
            it.category, it.subtitle, it.summary) }

    /**
     * Removes every row with one statement.
     */
    fun clear() {
        database.runInTransaction {
            database.compileStatement("DELETE FROM `TABLE_NOTIFICATION`").executeUpdateDelete()
        }
    }

    private fun readNotification(cursor: Cursor): NotificationEntity {
        fun string(column: String): String? {
            val index = cursor.getColumnIndexOrThrow(column)
            return if (cursor.isNull(index)) null else cursor.getString(index)
        }
        // Columns are found by name, so the table's column order does not matter; a missing column
        // throws.
        val timeIndex = cursor.getColumnIndexOrThrow("notification_time")
        return NotificationEntity(
            if (cursor.isNull(timeIndex)) null else cursor.getLong(timeIndex),
            string("notification_title"),
            string("notification_text"),
            string("notification_type"),
            string("story_id"),
            string("story_slug"),
            string("hero_image_url"),
            string("hero_image_s3_key"),
            string("deeplink_url")
        ).apply { id = cursor.getInt(cursor.getColumnIndexOrThrow("id")) }
    }
}
