package com.garvefen.vikatan.database.entities

import androidx.room.ColumnInfo

/**
 * A stored push notification: a row of TABLE_NOTIFICATION. The fields follow the push payload:
 * name holds the title, path the text, url the type, thumbnail the story id, author the story
 * slug, category the hero image URL, subtitle the hero image key and summary the deep link.
 */
class NotificationEntity(
    @ColumnInfo(name = "notification_time")
    var timestamp: Long? = null,

    @ColumnInfo(name = "notification_title")
    var name: String? = null,

    @ColumnInfo(name = "notification_text")
    var path: String? = null,

    @ColumnInfo(name = "notification_type")
    var url: String? = null,

    @ColumnInfo(name = "story_id")
    var thumbnail: String? = null,

    @ColumnInfo(name = "story_slug")
    var author: String? = null,

    @ColumnInfo(name = "hero_image_url")
    var category: String? = null,

    @ColumnInfo(name = "hero_image_s3_key")
    var subtitle: String? = null,

    @ColumnInfo(name = "deeplink_url")
    var summary: String? = null
) {
    /**
     * The row id SQLite assigns on insert; 0 until the row is stored.
     */
    @ColumnInfo(name = "id")
    var id: Int = 0
}
