/*
 * Implements the app's Room database. It tells Room how to create, drop, check and track twelve
 * SQLite tables, and it hands out one data-access object for each DAO interface. createOpenHelper
 * wraps a RoomOpenHelper around the SQLite open helper, so Room's create, upgrade and open steps
 * call back into the delegate defined inside it. The table list appears in five places that must
 * stay in step: the CREATE and DROP statements, the schema checks, the invalidation tracker and
 * the deletes in clearAllTables. Each DAO getter builds its object once, passing this database,
 * and caches it in a volatile field.
 */
package com.garvefen.vikatan.database;

import app.storage.BookmarkDao;
import storage.BookmarkDaoImpl;
import storage.ContentDao;
import storage.ContentDaoImpl;
import storage.AudioDao;
import storage.NotificationDao;
import app.storage.DownloadDaoImpl;
import app.storage.MagBookDao;
import app.storage.OfflineStoryDao;
import app.storage.OfflineStoryStore;
import app.storage.ReadProgressDao;
import app.storage.SearchTermDao;
import app.storage.SearchTermStore;
import app.storage.SeriesAudioDao;
import app.progress.SeriesDao;
import app.storage.SeriesDaoImpl;
import app.progress.SubscriptionStoryDao;
import app.storage.SubscriptionStoryDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies what AppDatabase leaves to Room: the open helper with schema creation and checks, the
 * invalidation tracker, table clearing, migration and converter metadata, and the DAO getters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set at most once, by its getter while holding the lock on
  // this. volatile makes the fully built object visible to threads that read the field without the
  // lock. This one is the cache for getMagBookDao.
  private volatile MagBookDao magBookDao;

  // Cache for getBookmarkDao; null until the first call.
  private volatile BookmarkDao bookmarkDao;

  // Cache for getContentDao, set on the first call.
  private volatile ContentDao contentDao;

  // Cache for getOfflineStoryStore, typed by the interface that getter returns.
  private volatile OfflineStoryStore offlineStoryStore;

  // Cache for getSearchTermStore; stays null if that getter is never called.
  private volatile SearchTermStore searchTermStore;

  // Cache for getSubscriptionStoryDao.
  private volatile SubscriptionStoryDao subscriptionStoryDao;

  // Cache for getSeriesDao.
  private volatile SeriesDao seriesDao;

  // Cache for getReadProgressDao.
  private volatile ReadProgressDao readProgressDao;

  // Cache for getNotificationDao; its type is the same class that the getter instantiates.
  private volatile NotificationDao notificationDao;

  // Cache for getAudioDao, built as new AudioDao(this).
  private volatile AudioDao audioDao;

  // Room calls this while setting up the database to get the helper that opens the file. The
  // returned helper is the one getOpenHelper hands back later, which clearAllTables relies on.
  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // Delegate(7) passes schema version 7 to the open helper. When the file holds a lower version,
    // Room runs the registered migrations and checks the result with onValidateSchema; if
    // destructive fallback is allowed and no migration path exists, it calls dropAllTables and
    // then createAllTables instead. Room accepts the file on open when room_master_table holds
    // either of the two strings that follow the delegate; the first is the one createAllTables
    // writes.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(config, new androidx.room.RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The key is (user_id, entity_id, collection_date), so one user can keep the same entity
        // for several collection dates. Rows (u1, e1, d1) and (u1, e1, d2) can both exist, while a
        // second (u1, e1, d1) violates the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_MAGAZINE` (`user_id` TEXT NOT NULL, `entity_id` TEXT NOT NULL, `collection_date` TEXT NOT NULL, `magazine_id` TEXT NOT NULL, `magazineTitle` TEXT NOT NULL, `magazine_json_path` TEXT NOT NULL, `pdf_path` TEXT NOT NULL, `wrapper` TEXT NOT NULL, `isMigrated` INTEGER NOT NULL, `downloadedDate` INTEGER NOT NULL, PRIMARY KEY(`user_id`, `entity_id`, `collection_date`))");
        // Keyed by eBook_id and user_id together, so two users may each hold a row with the same
        // eBook_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_EBOOK` (`eBook_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, `ebook_name` TEXT NOT NULL, `wrapper` TEXT NOT NULL, `isMigrated` INTEGER NOT NULL, `downloadedDate` INTEGER NOT NULL, PRIMARY KEY(`eBook_id`, `user_id`))");
        // A single-column table whose key is the term itself, so each distinct search_term string
        // is stored at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_SEARCH` (`search_term` TEXT NOT NULL, PRIMARY KEY(`search_term`))");
        // One row per magazine_id; download_id and is_completed are stored as non-null INTEGER
        // values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_DOWNLOAD_TRACKER` (`magazine_id` TEXT NOT NULL, `download_id` INTEGER NOT NULL, `is_completed` INTEGER NOT NULL, PRIMARY KEY(`magazine_id`))");
        // Keyed on story_id alone with no user column, so a story has at most one bookmark row in
        // the database. story_title, story_author and image_path are the only columns that accept
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_BOOKMARK` (`story_slug` TEXT NOT NULL, `story_title` TEXT, `story_author` TEXT, `image_path` TEXT, `bookmarked_time` INTEGER NOT NULL, `story_id` TEXT NOT NULL, `premium_story` TEXT NOT NULL, `collection_id` TEXT NOT NULL, `collection_name` TEXT NOT NULL, PRIMARY KEY(`story_id`))");
        // AUTOINCREMENT makes SQLite hand out increasing ids that are not reused after deletes.
        // Every other column accepts NULL, so a notification row may be mostly empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_NOTIFICATION` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_time` INTEGER, `notification_title` TEXT, `notification_text` TEXT, `notification_type` TEXT, `story_id` TEXT, `story_slug` TEXT, `hero_image_url` TEXT, `hero_image_s3_key` TEXT, `deeplink_url` TEXT)");
        // Uses the same id scheme as the notifications table. story_id has no uniqueness rule, so
        // one story can appear in several rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_SUBSCRIPTION_STORIES` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `read_time` INTEGER, `story_id` TEXT)");
        // story is stored as TEXT next to its story_id and publish_time. As in the table above,
        // nothing prevents duplicate story_id values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_OFFLINE_STORY` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `story_id` TEXT, `story` TEXT, `publish_time` INTEGER)");
        // Keyed on story_id alone; user_id is an ordinary NOT NULL column and takes no part in
        // uniqueness.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_SERIES` (`series_collection_id` TEXT NOT NULL, `read_percentage` TEXT NOT NULL, `user_id` TEXT NOT NULL, `story_id` TEXT NOT NULL, `story_slug` TEXT NOT NULL, `read_time` INTEGER NOT NULL, `story_scrollY` INTEGER NOT NULL, PRIMARY KEY(`story_id`))");
        // Mirrors TABLE_SERIES column for column, with played_percentage, played_time and
        // audio_played_pos in place of the read fields, and is also keyed on story_id alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_SERIES_AUDIO` (`series_collection_id` TEXT NOT NULL, `played_percentage` TEXT NOT NULL, `user_id` TEXT NOT NULL, `story_id` TEXT NOT NULL, `story_slug` TEXT NOT NULL, `played_time` INTEGER NOT NULL, `audio_played_pos` INTEGER NOT NULL, PRIMARY KEY(`story_id`))");
        // Keyed by collection_id with user_id, the same two-part scheme as TABLE_EBOOK.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_AUDIO_COLLECTION` (`collection_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `audio_name` TEXT NOT NULL, `wrapper` TEXT NOT NULL, `isMigrated` INTEGER NOT NULL, `downloadedDate` INTEGER NOT NULL, PRIMARY KEY(`collection_id`, `user_id`))");
        // Two-part key of story_id and user_id. All thirteen columns are NOT NULL, so every insert
        // must give each text field a value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_AUDIO_STORY` (`story_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `collection_id` TEXT NOT NULL, `headline` TEXT NOT NULL, `author` TEXT NOT NULL, `wrapper` TEXT NOT NULL, `audioLenthTime` TEXT NOT NULL, `audioTotalLenthTime` TEXT NOT NULL, `downloadedurl` TEXT NOT NULL, `isMigrated` INTEGER NOT NULL, `downloadedDate` INTEGER NOT NULL, `slug` TEXT NOT NULL, `jsondata` TEXT NOT NULL, PRIMARY KEY(`story_id`, `user_id`))");
        // Room's own bookkeeping table sits outside the twelve app tables, which is why
        // dropAllTables and clearAllTables leave it alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row with id 42, however often this runs. On open,
        // Room compares the stored hash with the hashes given to RoomOpenHelper to detect a file
        // whose schema does not belong to this code.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c29f3bd16f891e6cbc61c0eed61bf6ad')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `TABLE_MAGAZINE`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_EBOOK`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_SEARCH`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_DOWNLOAD_TRACKER`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_BOOKMARK`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_NOTIFICATION`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_SUBSCRIPTION_STORIES`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_OFFLINE_STORY`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_SERIES`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_SERIES_AUDIO`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_AUDIO_COLLECTION`");
        db.execSQL("DROP TABLE IF EXISTS `TABLE_AUDIO_STORY`");
        // mCallbacks may be null when no callback was registered, hence the check before looping.
        if (mCallbacks != null) {
          // The size is read once, and callbacks run in list order.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Stores the open connection first, so that code reached from the tracker setup or from a
        // callback already sees it.
        mDatabase = db;
        // Prepares the invalidation tracker on this connection so that writes to the twelve
        // tracked tables can be reported to observers.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
      }

      @Override
      public androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The Column arguments are name, SQL type, not-null flag and primary-key position, then a
        // null default and a trailing 1. Position 0 means the column is outside the key, and 1, 2,
        // 3 give its order inside the key. Here that yields user_id 1, entity_id 2 and
        // collection_date 3, matching PRIMARY KEY(user_id, entity_id, collection_date). The map's
        // capacity equals the column count, 10.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLEMAGAZINE = new HashMap<String, androidx.room.util.TableInfo.Column>(10);
        _columnsTABLEMAGAZINE.put("user_id", new androidx.room.util.TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        _columnsTABLEMAGAZINE.put("entity_id", new androidx.room.util.TableInfo.Column("entity_id", "TEXT", true, 2, null, 1));
        _columnsTABLEMAGAZINE.put("collection_date", new androidx.room.util.TableInfo.Column("collection_date", "TEXT", true, 3, null, 1));
        _columnsTABLEMAGAZINE.put("magazine_id", new androidx.room.util.TableInfo.Column("magazine_id", "TEXT", true, 0, null, 1));
        _columnsTABLEMAGAZINE.put("magazineTitle", new androidx.room.util.TableInfo.Column("magazineTitle", "TEXT", true, 0, null, 1));
        _columnsTABLEMAGAZINE.put("magazine_json_path", new androidx.room.util.TableInfo.Column("magazine_json_path", "TEXT", true, 0, null, 1));
        _columnsTABLEMAGAZINE.put("pdf_path", new androidx.room.util.TableInfo.Column("pdf_path", "TEXT", true, 0, null, 1));
        _columnsTABLEMAGAZINE.put("wrapper", new androidx.room.util.TableInfo.Column("wrapper", "TEXT", true, 0, null, 1));
        _columnsTABLEMAGAZINE.put("isMigrated", new androidx.room.util.TableInfo.Column("isMigrated", "INTEGER", true, 0, null, 1));
        _columnsTABLEMAGAZINE.put("downloadedDate", new androidx.room.util.TableInfo.Column("downloadedDate", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices are expected for this table, and the same holds for every
        // table below.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLEMAGAZINE = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLEMAGAZINE = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLEMAGAZINE = new androidx.room.util.TableInfo("TABLE_MAGAZINE", _columnsTABLEMAGAZINE, _foreignKeysTABLEMAGAZINE, _indicesTABLEMAGAZINE);
        final androidx.room.util.TableInfo _existingTABLEMAGAZINE = androidx.room.util.TableInfo.read(db, "TABLE_MAGAZINE");
        // equals compares the columns by name, type, not-null flag and key position, so both a
        // renamed column and a changed NOT NULL flag fail the check.
        if (!_infoTABLEMAGAZINE.equals(_existingTABLEMAGAZINE)) {
          // The message starts with the table and entity class names, then prints both TableInfo
          // objects so the difference can be read off.
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_MAGAZINE(com.garvefen.vikatan.database.entities.MagazineEntity).\n"
                  + " Expected:\n" + _infoTABLEMAGAZINE + "\n"
                  + " Found:\n" + _existingTABLEMAGAZINE);
        }
        // eBook_id and user_id get key positions 1 and 2, in the order of PRIMARY KEY(eBook_id,
        // user_id). Swapping them only here would fail the check.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLEEBOOK = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        _columnsTABLEEBOOK.put("eBook_id", new androidx.room.util.TableInfo.Column("eBook_id", "TEXT", true, 1, null, 1));
        _columnsTABLEEBOOK.put("user_id", new androidx.room.util.TableInfo.Column("user_id", "TEXT", true, 2, null, 1));
        _columnsTABLEEBOOK.put("category_id", new androidx.room.util.TableInfo.Column("category_id", "TEXT", true, 0, null, 1));
        _columnsTABLEEBOOK.put("ebook_name", new androidx.room.util.TableInfo.Column("ebook_name", "TEXT", true, 0, null, 1));
        _columnsTABLEEBOOK.put("wrapper", new androidx.room.util.TableInfo.Column("wrapper", "TEXT", true, 0, null, 1));
        _columnsTABLEEBOOK.put("isMigrated", new androidx.room.util.TableInfo.Column("isMigrated", "INTEGER", true, 0, null, 1));
        _columnsTABLEEBOOK.put("downloadedDate", new androidx.room.util.TableInfo.Column("downloadedDate", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLEEBOOK = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLEEBOOK = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLEEBOOK = new androidx.room.util.TableInfo("TABLE_EBOOK", _columnsTABLEEBOOK, _foreignKeysTABLEEBOOK, _indicesTABLEEBOOK);
        final androidx.room.util.TableInfo _existingTABLEEBOOK = androidx.room.util.TableInfo.read(db, "TABLE_EBOOK");
        if (!_infoTABLEEBOOK.equals(_existingTABLEEBOOK)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_EBOOK(com.garvefen.vikatan.database.entities.EbookEntity).\n"
                  + " Expected:\n" + _infoTABLEEBOOK + "\n"
                  + " Found:\n" + _existingTABLEEBOOK);
        }
        // One column, which is the key itself, at position 1.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLESEARCH = new HashMap<String, androidx.room.util.TableInfo.Column>(1);
        _columnsTABLESEARCH.put("search_term", new androidx.room.util.TableInfo.Column("search_term", "TEXT", true, 1, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLESEARCH = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLESEARCH = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLESEARCH = new androidx.room.util.TableInfo("TABLE_SEARCH", _columnsTABLESEARCH, _foreignKeysTABLESEARCH, _indicesTABLESEARCH);
        final androidx.room.util.TableInfo _existingTABLESEARCH = androidx.room.util.TableInfo.read(db, "TABLE_SEARCH");
        if (!_infoTABLESEARCH.equals(_existingTABLESEARCH)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_SEARCH(com.garvefen.vikatan.database.entities.SearchEntity).\n"
                  + " Expected:\n" + _infoTABLESEARCH + "\n"
                  + " Found:\n" + _existingTABLESEARCH);
        }
        // magazine_id is the whole key; download_id and is_completed are expected as non-null
        // INTEGER columns.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLEDOWNLOADTRACKER = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsTABLEDOWNLOADTRACKER.put("magazine_id", new androidx.room.util.TableInfo.Column("magazine_id", "TEXT", true, 1, null, 1));
        _columnsTABLEDOWNLOADTRACKER.put("download_id", new androidx.room.util.TableInfo.Column("download_id", "INTEGER", true, 0, null, 1));
        _columnsTABLEDOWNLOADTRACKER.put("is_completed", new androidx.room.util.TableInfo.Column("is_completed", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLEDOWNLOADTRACKER = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLEDOWNLOADTRACKER = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLEDOWNLOADTRACKER = new androidx.room.util.TableInfo("TABLE_DOWNLOAD_TRACKER", _columnsTABLEDOWNLOADTRACKER, _foreignKeysTABLEDOWNLOADTRACKER, _indicesTABLEDOWNLOADTRACKER);
        final androidx.room.util.TableInfo _existingTABLEDOWNLOADTRACKER = androidx.room.util.TableInfo.read(db, "TABLE_DOWNLOAD_TRACKER");
        if (!_infoTABLEDOWNLOADTRACKER.equals(_existingTABLEDOWNLOADTRACKER)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_DOWNLOAD_TRACKER(com.garvefen.vikatan.database.entities.DownloadTrackerEntity).\n"
                  + " Expected:\n" + _infoTABLEDOWNLOADTRACKER + "\n"
                  + " Found:\n" + _existingTABLEDOWNLOADTRACKER);
        }
        // false marks the only nullable columns: story_title, story_author and image_path, the
        // three without NOT NULL in createAllTables. story_id holds key position 1 even though it
        // is not the first column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLEBOOKMARK = new HashMap<String, androidx.room.util.TableInfo.Column>(9);
        _columnsTABLEBOOKMARK.put("story_slug", new androidx.room.util.TableInfo.Column("story_slug", "TEXT", true, 0, null, 1));
        _columnsTABLEBOOKMARK.put("story_title", new androidx.room.util.TableInfo.Column("story_title", "TEXT", false, 0, null, 1));
        _columnsTABLEBOOKMARK.put("story_author", new androidx.room.util.TableInfo.Column("story_author", "TEXT", false, 0, null, 1));
        _columnsTABLEBOOKMARK.put("image_path", new androidx.room.util.TableInfo.Column("image_path", "TEXT", false, 0, null, 1));
        _columnsTABLEBOOKMARK.put("bookmarked_time", new androidx.room.util.TableInfo.Column("bookmarked_time", "INTEGER", true, 0, null, 1));
        _columnsTABLEBOOKMARK.put("story_id", new androidx.room.util.TableInfo.Column("story_id", "TEXT", true, 1, null, 1));
        _columnsTABLEBOOKMARK.put("premium_story", new androidx.room.util.TableInfo.Column("premium_story", "TEXT", true, 0, null, 1));
        _columnsTABLEBOOKMARK.put("collection_id", new androidx.room.util.TableInfo.Column("collection_id", "TEXT", true, 0, null, 1));
        _columnsTABLEBOOKMARK.put("collection_name", new androidx.room.util.TableInfo.Column("collection_name", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLEBOOKMARK = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLEBOOKMARK = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLEBOOKMARK = new androidx.room.util.TableInfo("TABLE_BOOKMARK", _columnsTABLEBOOKMARK, _foreignKeysTABLEBOOKMARK, _indicesTABLEBOOKMARK);
        final androidx.room.util.TableInfo _existingTABLEBOOKMARK = androidx.room.util.TableInfo.read(db, "TABLE_BOOKMARK");
        if (!_infoTABLEBOOKMARK.equals(_existingTABLEBOOKMARK)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_BOOKMARK(com.garvefen.vikatan.database.entities.BookmarkEntity).\n"
                  + " Expected:\n" + _infoTABLEBOOKMARK + "\n"
                  + " Found:\n" + _existingTABLEBOOKMARK);
        }
        // id is expected as a non-null column at key position 1. All nine other columns are
        // nullable, matching the CREATE statement.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLENOTIFICATION = new HashMap<String, androidx.room.util.TableInfo.Column>(10);
        _columnsTABLENOTIFICATION.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTABLENOTIFICATION.put("notification_time", new androidx.room.util.TableInfo.Column("notification_time", "INTEGER", false, 0, null, 1));
        _columnsTABLENOTIFICATION.put("notification_title", new androidx.room.util.TableInfo.Column("notification_title", "TEXT", false, 0, null, 1));
        _columnsTABLENOTIFICATION.put("notification_text", new androidx.room.util.TableInfo.Column("notification_text", "TEXT", false, 0, null, 1));
        _columnsTABLENOTIFICATION.put("notification_type", new androidx.room.util.TableInfo.Column("notification_type", "TEXT", false, 0, null, 1));
        _columnsTABLENOTIFICATION.put("story_id", new androidx.room.util.TableInfo.Column("story_id", "TEXT", false, 0, null, 1));
        _columnsTABLENOTIFICATION.put("story_slug", new androidx.room.util.TableInfo.Column("story_slug", "TEXT", false, 0, null, 1));
        _columnsTABLENOTIFICATION.put("hero_image_url", new androidx.room.util.TableInfo.Column("hero_image_url", "TEXT", false, 0, null, 1));
        _columnsTABLENOTIFICATION.put("hero_image_s3_key", new androidx.room.util.TableInfo.Column("hero_image_s3_key", "TEXT", false, 0, null, 1));
        _columnsTABLENOTIFICATION.put("deeplink_url", new androidx.room.util.TableInfo.Column("deeplink_url", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLENOTIFICATION = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLENOTIFICATION = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLENOTIFICATION = new androidx.room.util.TableInfo("TABLE_NOTIFICATION", _columnsTABLENOTIFICATION, _foreignKeysTABLENOTIFICATION, _indicesTABLENOTIFICATION);
        final androidx.room.util.TableInfo _existingTABLENOTIFICATION = androidx.room.util.TableInfo.read(db, "TABLE_NOTIFICATION");
        if (!_infoTABLENOTIFICATION.equals(_existingTABLENOTIFICATION)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_NOTIFICATION(com.garvefen.vikatan.database.entities.NotificationEntity).\n"
                  + " Expected:\n" + _infoTABLENOTIFICATION + "\n"
                  + " Found:\n" + _existingTABLENOTIFICATION);
        }
        // id as the key, plus two nullable columns, read_time and story_id.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLESUBSCRIPTIONSTORIES = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsTABLESUBSCRIPTIONSTORIES.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTABLESUBSCRIPTIONSTORIES.put("read_time", new androidx.room.util.TableInfo.Column("read_time", "INTEGER", false, 0, null, 1));
        _columnsTABLESUBSCRIPTIONSTORIES.put("story_id", new androidx.room.util.TableInfo.Column("story_id", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLESUBSCRIPTIONSTORIES = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLESUBSCRIPTIONSTORIES = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLESUBSCRIPTIONSTORIES = new androidx.room.util.TableInfo("TABLE_SUBSCRIPTION_STORIES", _columnsTABLESUBSCRIPTIONSTORIES, _foreignKeysTABLESUBSCRIPTIONSTORIES, _indicesTABLESUBSCRIPTIONSTORIES);
        final androidx.room.util.TableInfo _existingTABLESUBSCRIPTIONSTORIES = androidx.room.util.TableInfo.read(db, "TABLE_SUBSCRIPTION_STORIES");
        if (!_infoTABLESUBSCRIPTIONSTORIES.equals(_existingTABLESUBSCRIPTIONSTORIES)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_SUBSCRIPTION_STORIES(com.garvefen.vikatan.database.entities.SubscriptionStoryEntity).\n"
                  + " Expected:\n" + _infoTABLESUBSCRIPTIONSTORIES + "\n"
                  + " Found:\n" + _existingTABLESUBSCRIPTIONSTORIES);
        }
        // Four columns: id as the key and three nullable ones.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLEOFFLINESTORY = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsTABLEOFFLINESTORY.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTABLEOFFLINESTORY.put("story_id", new androidx.room.util.TableInfo.Column("story_id", "TEXT", false, 0, null, 1));
        _columnsTABLEOFFLINESTORY.put("story", new androidx.room.util.TableInfo.Column("story", "TEXT", false, 0, null, 1));
        _columnsTABLEOFFLINESTORY.put("publish_time", new androidx.room.util.TableInfo.Column("publish_time", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLEOFFLINESTORY = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLEOFFLINESTORY = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLEOFFLINESTORY = new androidx.room.util.TableInfo("TABLE_OFFLINE_STORY", _columnsTABLEOFFLINESTORY, _foreignKeysTABLEOFFLINESTORY, _indicesTABLEOFFLINESTORY);
        final androidx.room.util.TableInfo _existingTABLEOFFLINESTORY = androidx.room.util.TableInfo.read(db, "TABLE_OFFLINE_STORY");
        if (!_infoTABLEOFFLINESTORY.equals(_existingTABLEOFFLINESTORY)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_OFFLINE_STORY(com.garvefen.vikatan.database.entities.OfflineStoryEntity).\n"
                  + " Expected:\n" + _infoTABLEOFFLINESTORY + "\n"
                  + " Found:\n" + _existingTABLEOFFLINESTORY);
        }
        // Only story_id carries a key position; user_id and series_collection_id are expected with
        // position 0.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLESERIES = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        _columnsTABLESERIES.put("series_collection_id", new androidx.room.util.TableInfo.Column("series_collection_id", "TEXT", true, 0, null, 1));
        _columnsTABLESERIES.put("read_percentage", new androidx.room.util.TableInfo.Column("read_percentage", "TEXT", true, 0, null, 1));
        _columnsTABLESERIES.put("user_id", new androidx.room.util.TableInfo.Column("user_id", "TEXT", true, 0, null, 1));
        _columnsTABLESERIES.put("story_id", new androidx.room.util.TableInfo.Column("story_id", "TEXT", true, 1, null, 1));
        _columnsTABLESERIES.put("story_slug", new androidx.room.util.TableInfo.Column("story_slug", "TEXT", true, 0, null, 1));
        _columnsTABLESERIES.put("read_time", new androidx.room.util.TableInfo.Column("read_time", "INTEGER", true, 0, null, 1));
        _columnsTABLESERIES.put("story_scrollY", new androidx.room.util.TableInfo.Column("story_scrollY", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLESERIES = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLESERIES = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLESERIES = new androidx.room.util.TableInfo("TABLE_SERIES", _columnsTABLESERIES, _foreignKeysTABLESERIES, _indicesTABLESERIES);
        final androidx.room.util.TableInfo _existingTABLESERIES = androidx.room.util.TableInfo.read(db, "TABLE_SERIES");
        if (!_infoTABLESERIES.equals(_existingTABLESERIES)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_SERIES(com.garvefen.vikatan.database.entities.SeriesEntity).\n"
                  + " Expected:\n" + _infoTABLESERIES + "\n"
                  + " Found:\n" + _existingTABLESERIES);
        }
        // Same shape as TABLE_SERIES: story_id at key position 1, and the other six columns
        // non-null with position 0.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLESERIESAUDIO = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        _columnsTABLESERIESAUDIO.put("series_collection_id", new androidx.room.util.TableInfo.Column("series_collection_id", "TEXT", true, 0, null, 1));
        _columnsTABLESERIESAUDIO.put("played_percentage", new androidx.room.util.TableInfo.Column("played_percentage", "TEXT", true, 0, null, 1));
        _columnsTABLESERIESAUDIO.put("user_id", new androidx.room.util.TableInfo.Column("user_id", "TEXT", true, 0, null, 1));
        _columnsTABLESERIESAUDIO.put("story_id", new androidx.room.util.TableInfo.Column("story_id", "TEXT", true, 1, null, 1));
        _columnsTABLESERIESAUDIO.put("story_slug", new androidx.room.util.TableInfo.Column("story_slug", "TEXT", true, 0, null, 1));
        _columnsTABLESERIESAUDIO.put("played_time", new androidx.room.util.TableInfo.Column("played_time", "INTEGER", true, 0, null, 1));
        _columnsTABLESERIESAUDIO.put("audio_played_pos", new androidx.room.util.TableInfo.Column("audio_played_pos", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLESERIESAUDIO = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLESERIESAUDIO = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLESERIESAUDIO = new androidx.room.util.TableInfo("TABLE_SERIES_AUDIO", _columnsTABLESERIESAUDIO, _foreignKeysTABLESERIESAUDIO, _indicesTABLESERIESAUDIO);
        final androidx.room.util.TableInfo _existingTABLESERIESAUDIO = androidx.room.util.TableInfo.read(db, "TABLE_SERIES_AUDIO");
        if (!_infoTABLESERIESAUDIO.equals(_existingTABLESERIESAUDIO)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_SERIES_AUDIO(com.garvefen.vikatan.database.entities.SeriesAudioEntity).\n"
                  + " Expected:\n" + _infoTABLESERIESAUDIO + "\n"
                  + " Found:\n" + _existingTABLESERIESAUDIO);
        }
        // collection_id at key position 1 and user_id at position 2.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLEAUDIOCOLLECTION = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
        _columnsTABLEAUDIOCOLLECTION.put("collection_id", new androidx.room.util.TableInfo.Column("collection_id", "TEXT", true, 1, null, 1));
        _columnsTABLEAUDIOCOLLECTION.put("user_id", new androidx.room.util.TableInfo.Column("user_id", "TEXT", true, 2, null, 1));
        _columnsTABLEAUDIOCOLLECTION.put("audio_name", new androidx.room.util.TableInfo.Column("audio_name", "TEXT", true, 0, null, 1));
        _columnsTABLEAUDIOCOLLECTION.put("wrapper", new androidx.room.util.TableInfo.Column("wrapper", "TEXT", true, 0, null, 1));
        _columnsTABLEAUDIOCOLLECTION.put("isMigrated", new androidx.room.util.TableInfo.Column("isMigrated", "INTEGER", true, 0, null, 1));
        _columnsTABLEAUDIOCOLLECTION.put("downloadedDate", new androidx.room.util.TableInfo.Column("downloadedDate", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLEAUDIOCOLLECTION = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLEAUDIOCOLLECTION = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLEAUDIOCOLLECTION = new androidx.room.util.TableInfo("TABLE_AUDIO_COLLECTION", _columnsTABLEAUDIOCOLLECTION, _foreignKeysTABLEAUDIOCOLLECTION, _indicesTABLEAUDIOCOLLECTION);
        final androidx.room.util.TableInfo _existingTABLEAUDIOCOLLECTION = androidx.room.util.TableInfo.read(db, "TABLE_AUDIO_COLLECTION");
        if (!_infoTABLEAUDIOCOLLECTION.equals(_existingTABLEAUDIOCOLLECTION)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_AUDIO_COLLECTION(com.garvefen.vikatan.database.entities.AudioCollectionEntity).\n"
                  + " Expected:\n" + _infoTABLEAUDIOCOLLECTION + "\n"
                  + " Found:\n" + _existingTABLEAUDIOCOLLECTION);
        }
        // Thirteen columns, all non-null; story_id and user_id form the key, in that order.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTABLEAUDIOSTORY = new HashMap<String, androidx.room.util.TableInfo.Column>(13);
        _columnsTABLEAUDIOSTORY.put("story_id", new androidx.room.util.TableInfo.Column("story_id", "TEXT", true, 1, null, 1));
        _columnsTABLEAUDIOSTORY.put("user_id", new androidx.room.util.TableInfo.Column("user_id", "TEXT", true, 2, null, 1));
        _columnsTABLEAUDIOSTORY.put("collection_id", new androidx.room.util.TableInfo.Column("collection_id", "TEXT", true, 0, null, 1));
        _columnsTABLEAUDIOSTORY.put("headline", new androidx.room.util.TableInfo.Column("headline", "TEXT", true, 0, null, 1));
        _columnsTABLEAUDIOSTORY.put("author", new androidx.room.util.TableInfo.Column("author", "TEXT", true, 0, null, 1));
        _columnsTABLEAUDIOSTORY.put("wrapper", new androidx.room.util.TableInfo.Column("wrapper", "TEXT", true, 0, null, 1));
        _columnsTABLEAUDIOSTORY.put("audioLenthTime", new androidx.room.util.TableInfo.Column("audioLenthTime", "TEXT", true, 0, null, 1));
        _columnsTABLEAUDIOSTORY.put("audioTotalLenthTime", new androidx.room.util.TableInfo.Column("audioTotalLenthTime", "TEXT", true, 0, null, 1));
        _columnsTABLEAUDIOSTORY.put("downloadedurl", new androidx.room.util.TableInfo.Column("downloadedurl", "TEXT", true, 0, null, 1));
        _columnsTABLEAUDIOSTORY.put("isMigrated", new androidx.room.util.TableInfo.Column("isMigrated", "INTEGER", true, 0, null, 1));
        _columnsTABLEAUDIOSTORY.put("downloadedDate", new androidx.room.util.TableInfo.Column("downloadedDate", "INTEGER", true, 0, null, 1));
        _columnsTABLEAUDIOSTORY.put("slug", new androidx.room.util.TableInfo.Column("slug", "TEXT", true, 0, null, 1));
        _columnsTABLEAUDIOSTORY.put("jsondata", new androidx.room.util.TableInfo.Column("jsondata", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysTABLEAUDIOSTORY = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesTABLEAUDIOSTORY = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoTABLEAUDIOSTORY = new androidx.room.util.TableInfo("TABLE_AUDIO_STORY", _columnsTABLEAUDIOSTORY, _foreignKeysTABLEAUDIOSTORY, _indicesTABLEAUDIOSTORY);
        final androidx.room.util.TableInfo _existingTABLEAUDIOSTORY = androidx.room.util.TableInfo.read(db, "TABLE_AUDIO_STORY");
        if (!_infoTABLEAUDIOSTORY.equals(_existingTABLEAUDIOSTORY)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "TABLE_AUDIO_STORY(com.garvefen.vikatan.database.entities.AudioStoryEntity).\n"
                  + " Expected:\n" + _infoTABLEAUDIOSTORY + "\n"
                  + " Found:\n" + _existingTABLEAUDIOSTORY);
        }
        // Reached only when all twelve tables match what androidx.room.util.TableInfo.read returns for them.
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c29f3bd16f891e6cbc61c0eed61bf6ad", "24c618e0cf012031030708e83b1af1be");
    // Copies the context and file name from config and installs the RoomOpenHelper as the
    // callback; a null name gives an in-memory database.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory carried in config decides which SQLite open helper is actually used; the
    // RoomOpenHelper only receives its callbacks.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    // Nothing is opened yet; the file opens on the first request for a readable or writable
    // database.
    return _helper;
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Empty because no table here has FTS shadow tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because no database views are declared, so no view maps onto base tables.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every table created in createAllTables is listed. A table left out would still be written,
    // but its changes would never reach observers.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "TABLE_MAGAZINE","TABLE_EBOOK","TABLE_SEARCH","TABLE_DOWNLOAD_TRACKER","TABLE_BOOKMARK","TABLE_NOTIFICATION","TABLE_SUBSCRIPTION_STORIES","TABLE_OFFLINE_STORY","TABLE_SERIES","TABLE_SERIES_AUDIO","TABLE_AUDIO_COLLECTION","TABLE_AUDIO_STORY");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, because the deletes and
    // VACUUM can block.
    super.assertNotMainThread();
    // getWritableDatabase opens the file if it is not open yet.
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's transaction methods rather than the connection's, so the invalidation
      // tracker can report the cleared tables after endTransaction.
      super.beginTransaction();
      // No foreign keys link these tables, so the order of the deletes does not matter.
      _db.execSQL("DELETE FROM `TABLE_MAGAZINE`");
      _db.execSQL("DELETE FROM `TABLE_EBOOK`");
      _db.execSQL("DELETE FROM `TABLE_SEARCH`");
      _db.execSQL("DELETE FROM `TABLE_DOWNLOAD_TRACKER`");
      _db.execSQL("DELETE FROM `TABLE_BOOKMARK`");
      _db.execSQL("DELETE FROM `TABLE_NOTIFICATION`");
      _db.execSQL("DELETE FROM `TABLE_SUBSCRIPTION_STORIES`");
      _db.execSQL("DELETE FROM `TABLE_OFFLINE_STORY`");
      _db.execSQL("DELETE FROM `TABLE_SERIES`");
      _db.execSQL("DELETE FROM `TABLE_SERIES_AUDIO`");
      _db.execSQL("DELETE FROM `TABLE_AUDIO_COLLECTION`");
      _db.execSQL("DELETE FROM `TABLE_AUDIO_STORY`");
      // Without this call endTransaction rolls back, so a failing DELETE leaves all twelve tables
      // as they were.
      super.setTransactionSuccessful();
    } finally {
      // Ends this transaction whether or not the deletes succeeded; the checkpoint and VACUUM
      // below run in both cases.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so that pages are moved into the main file before
      // VACUUM. The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // If clearAllTables was called inside an outer transaction, endTransaction leaves that
      // transaction open. SQLite rejects VACUUM inside a transaction, so the check skips it in
      // that case.
      if (!_db.inTransaction()) {
        // VACUUM runs only when _db.inTransaction() returns false. It rebuilds the file so that the space
        // freed by the deletes is given back.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // Arrays.asList() with no arguments gives a fixed-size empty list, and adding to it throws.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // There are eight entries. Each is keyed by an interface that a getter returns and filled from
    // a static method on the class that getter builds; for MagBookDao that method is
    // DownloadDaoImpl.emptyClassList.
    _typeConvertersMap.put(MagBookDao.class, DownloadDaoImpl.emptyClassList());
    _typeConvertersMap.put(SearchTermStore.class, SearchTermDao.getRequiredConverters());
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ContentDao.class, ContentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SubscriptionStoryDao.class, SubscriptionStoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(OfflineStoryStore.class, OfflineStoryDao.getRequiredConverters());
    _typeConvertersMap.put(SeriesDao.class, SeriesDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReadProgressDao.class, SeriesAudioDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public BookmarkDao getBookmarkDao() {
    if (bookmarkDao != null) {
      return bookmarkDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, because another thread may have built the DAO between the
        // first check and entering synchronized. Without this check, two instances could be made
        // and one of them lost.
        if(bookmarkDao == null) {
          // Each DAO is handed this database object when it is constructed.
          bookmarkDao = new BookmarkDaoImpl(this);
        }
        // Returning inside the block reads the field after any write made here, so the caller
        // never gets null.
        return bookmarkDao;
      }
    }
  }

  @Override
  public MagBookDao getMagBookDao() {
    if (magBookDao != null) {
      return magBookDao;
    } else {
      synchronized(this) {
        if(magBookDao == null) {
          // magBookDao holds the DownloadDaoImpl built for the MagBookDao interface. Each field's
          // type, not its name, decides what it holds.
          magBookDao = new DownloadDaoImpl(this);
        }
        return magBookDao;
      }
    }
  }

  @Override
  public ContentDao getContentDao() {
    if (contentDao != null) {
      return contentDao;
    } else {
      synchronized(this) {
        if(contentDao == null) {
          contentDao = new ContentDaoImpl(this);
        }
        return contentDao;
      }
    }
  }

  @Override
  public OfflineStoryStore getOfflineStoryStore() {
    if (offlineStoryStore != null) {
      return offlineStoryStore;
    } else {
      synchronized(this) {
        if(offlineStoryStore == null) {
          // offlineStoryStore holds the OfflineStoryDao returned as OfflineStoryStore.
          offlineStoryStore = new OfflineStoryDao(this);
        }
        return offlineStoryStore;
      }
    }
  }

  @Override
  public SearchTermStore getSearchTermStore() {
    if (searchTermStore != null) {
      return searchTermStore;
    } else {
      synchronized(this) {
        if(searchTermStore == null) {
          // searchTermStore holds the SearchTermDao returned as SearchTermStore.
          searchTermStore = new SearchTermDao(this);
        }
        return searchTermStore;
      }
    }
  }

  @Override
  public SeriesDao getSeriesDao() {
    if (seriesDao != null) {
      return seriesDao;
    } else {
      synchronized(this) {
        if(seriesDao == null) {
          seriesDao = new SeriesDaoImpl(this);
        }
        return seriesDao;
      }
    }
  }

  @Override
  public ReadProgressDao getReadProgressDao() {
    if (readProgressDao != null) {
      return readProgressDao;
    } else {
      synchronized(this) {
        if(readProgressDao == null) {
          // readProgressDao holds the SeriesAudioDao returned as ReadProgressDao.
          readProgressDao = new SeriesAudioDao(this);
        }
        return readProgressDao;
      }
    }
  }

  @Override
  public SubscriptionStoryDao getSubscriptionStoryDao() {
    if (subscriptionStoryDao != null) {
      return subscriptionStoryDao;
    } else {
      synchronized(this) {
        if(subscriptionStoryDao == null) {
          // subscriptionStoryDao holds the SubscriptionStoryDaoImpl returned as SubscriptionStoryDao, while
          // getBookmarkDao uses bookmarkDao.
          subscriptionStoryDao = new SubscriptionStoryDaoImpl(this);
        }
        return subscriptionStoryDao;
      }
    }
  }

  @Override
  public NotificationDao getNotificationDao() {
    if (notificationDao != null) {
      return notificationDao;
    } else {
      synchronized(this) {
        if(notificationDao == null) {
          notificationDao = new NotificationDao(this);
        }
        return notificationDao;
      }
    }
  }

  @Override
  public AudioDao getAudioDao() {
    if (audioDao != null) {
      return audioDao;
    } else {
      synchronized(this) {
        if(audioDao == null) {
          audioDao = new AudioDao(this);
        }
        return audioDao;
      }
    }
  }
}
