/*
 * Room access to each user's downloaded media. The inserts replace a row whose key is already
 * stored, so saving a download again refreshes it instead of failing. The @Query deletes and the
 * update report how many rows they touched. The lists come back with the newest download first.
 * markMigrated sets the isMigrated flag on audio collections; countMigratedEbook and
 * getMigratedMagazines only match rows where that flag is 1.
 */
package app.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.progress.AudioCollectionEntity
import app.progress.AudioStoryEntity
import app.progress.EbookEntity
import app.progress.MagazineEntity

/**
 * Downloaded magazines, e-books, audio collections and audio stories of each user. Every read and
 * delete is limited to one user_id. DownloadDaoImpl implements it.
 */
@Dao
interface MagBookDao {

    /**
     * With REPLACE, a magazine whose key conflicts with a stored row deletes that row and writes
     * this one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMagazines(vararg magazines: MagazineEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEbooks(vararg ebooks: EbookEntity)

    /** Rewrites the stored row with the same user, entity and collection date. */
    @Update
    fun updateMagazine(magazine: MagazineEntity)

    /** One downloaded e-book row (the e-book preview screen saves it after a download). */
    fun insert(ebook: EbookEntity) = insertEbooks(ebook)

    /**
     * The single-row form of insertAudioCollections, so a collection with a conflicting key
     * replaces the stored one.
     */
    fun insertCollection(collection: AudioCollectionEntity) = insertAudioCollections(collection)

    /**
     * The single-row form of insertAudioStories, with the same replace-on-conflict rule.
     */
    fun insertStory(story: AudioStoryEntity) = insertAudioStories(story)

    /** How many rows this user has for the e-book: 0 when it was never saved. */
    @Query("SELECT COUNT(*) FROM TABLE_EBOOK WHERE eBook_id=:ebookId AND user_id=:userId")
    fun getBookCount(ebookId: String, userId: String): Int

    /**
     * Counts only rows flagged isMigrated=1. So 0 means either the e-book is not stored for this
     * user or it is stored but not yet migrated.
     */
    @Query("SELECT COUNT(*) FROM TABLE_EBOOK WHERE eBook_id=:ebookId AND user_id=:userId AND isMigrated=1")
    fun countMigratedEbook(ebookId: String, userId: String): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAudioCollections(vararg collections: AudioCollectionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAudioStories(vararg stories: AudioStoryEntity)

    /**
     * Returns the number of rows removed: 0 when this user had no such e-book. Another user's row
     * for the same e-book stays.
     */
    @Query("DELETE from TABLE_EBOOK WHERE eBook_id=:ebookId AND user_id=:userId")
    fun deleteEbook(ebookId: String, userId: String): Int

    /**
     * mediaId is matched against magazine_id.
     */
    @Query("DELETE from TABLE_MAGAZINE WHERE magazine_id=:mediaId AND user_id=:userId")
    fun deleteMagazine(mediaId: String, userId: String): Int

    /**
     * Returns the removed row count. The stories of the collection live in TABLE_AUDIO_STORY and
     * are deleted separately through deleteAudioStory.
     */
    @Query("DELETE from TABLE_AUDIO_COLLECTION WHERE collection_id=:collectionId AND user_id=:userId")
    fun deleteAudioCollection(collectionId: String, userId: String): Int

    @Query("DELETE from TABLE_AUDIO_STORY WHERE story_id=:storyId AND user_id=:userId")
    fun deleteAudioStory(storyId: String, userId: String): Int

    /**
     * The most recent download comes first. The list is empty when the user has none.
     */
    @Query("SELECT * from TABLE_EBOOK  WHERE user_id=:userId ORDER BY downloadedDate DESC")
    fun getEbooks(userId: String): List<EbookEntity>

    /**
     * Returns null when this user has not stored the e-book.
     */
    @Query("SELECT * from TABLE_EBOOK WHERE eBook_id=:ebookId AND user_id=:userId")
    fun getEbook(ebookId: String, userId: String): EbookEntity?

    @Query("SELECT * from TABLE_MAGAZINE WHERE user_id=:userId ORDER BY downloadedDate DESC")
    fun getMagazines(userId: String): List<MagazineEntity>

    /**
     * Returns null when this user has not stored the magazine.
     */
    @Query("SELECT * from TABLE_MAGAZINE WHERE magazine_id=:magazineId AND user_id=:userId")
    fun getMagazine(magazineId: String, userId: String): MagazineEntity?

    @Query("UPDATE TABLE_AUDIO_COLLECTION SET isMigrated=1 WHERE collection_id=:collectionId AND user_id=:userId")
    fun markMigrated(collectionId: String, userId: String): Int

    /**
     * Audio collections of one user, with the latest download first.
     */
    @Query("SELECT * from TABLE_AUDIO_COLLECTION  WHERE user_id=:userId ORDER BY downloadedDate DESC")
    fun getAudioCollections(userId: String): List<AudioCollectionEntity>

    /**
     * Filters on both user and collection, so the stories of other collections or users never mix
     * in.
     */
    @Query("SELECT * FROM TABLE_AUDIO_STORY WHERE user_id = :userId AND collection_id = :collectionId ORDER BY downloadedDate DESC")
    fun getAudioStories(userId: String, collectionId: String): List<AudioStoryEntity>

    /**
     * Returns null when the story was not downloaded by this user.
     */
    @Query("SELECT * from TABLE_AUDIO_STORY WHERE story_id=:storyId AND user_id=:userId")
    fun getAudioStory(storyId: String, userId: String): AudioStoryEntity?

    @Query("SELECT * FROM TABLE_MAGAZINE WHERE entity_id=:entityId AND user_id=:userId AND collection_date=:collectionDate AND isMigrated=1")
    fun getMigratedMagazines(userId: String, entityId: String, collectionDate: String): List<MagazineEntity>
}
