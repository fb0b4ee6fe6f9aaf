/*
 * Backs a Room database at schema version 6 with three tables: EBookTableMaster,
 * VikatanTableMaster and BookMarkTableMaster. createOpenHelper builds a RoomOpenHelper delegate
 * that creates, drops, validates and opens these tables, and hands it to the configuration's
 * SQLite helper factory. The delegate's onOpen stores the opened database and starts the
 * invalidation tracker from createInvalidationTracker, which watches the same three table names.
 * Each of the three accessors builds its implementation object once per instance, passing this
 * database, and caches it in a volatile field. clearAllTables empties the three tables in one
 * transaction and then checkpoints and compacts the file.
 */
package com.garvefen.vikatan.database.databasemigration;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import sorting.BookmarkDao_Impl;
import sorting.ComponentComparator;
import sorting.EBookDao_Impl;
import sorting.ItemComparator;
import sorting.ItemSource;
import sorting.VikatanDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class VikatanDatabase_Impl extends VikatanDatabase {
  /**
   * This field and the next two cache accessor results; volatile lets the unlocked first read in
   * each getter see an instance written inside the synchronized block.
   */
  private volatile ItemSource bookmarkDao;

  private volatile ComponentComparator ebookDao;

  private volatile ItemComparator vikatanDao;

  @Override
  public void clearAllTables() {
    // Throws unless main-thread queries were allowed in the configuration, because the deletes,
    // checkpoint and VACUUM below block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together or not at all: if one throws, the finally block ends the
      // transaction without it being marked successful, so it rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `EBookTableMaster`");
      _db.execSQL("DELETE FROM `VikatanTableMaster`");
      _db.execSQL("DELETE FROM `BookMarkTableMaster`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended before the checkpoint and VACUUM so that both act on committed
      // data.
      super.endTransaction();
      // A full WAL checkpoint copies the committed deletes from the write-ahead log into the main
      // file; the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer transaction on
      // this connection is still open, such as when clearAllTables is called from within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty and the tracker
    // observes only the three entity tables named below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "EBookTableMaster","VikatanTableMaster","BookMarkTableMaster");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // Version 6 is the schema version; the two strings after the delegate are the identity hash
    // and legacy hash that RoomOpenHelper compares with room_master_table when opening an existing
    // file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EBookTableMaster` (`e_book_Id` INTEGER PRIMARY KEY AUTOINCREMENT, `bookId` TEXT, `bookName` TEXT, `e_book_path` TEXT, `cidKey` TEXT, `DateDownloaded` TEXT, `ebookNameInSd` TEXT, `UserId` TEXT, `wrapperEbbokPath` TEXT, `Version` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VikatanTableMaster` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `IssueId` TEXT, `MagazineType` TEXT, `DateIssued` TEXT, `DateDownloaded` TEXT, `fileNameInSd` TEXT, `MagazineViewType` TEXT, `UserId` TEXT, `isPastIssue` TEXT, `wrapperFilePath` TEXT, `Version` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BookMarkTableMaster` (`BookmarkId` INTEGER PRIMARY KEY AUTOINCREMENT, `BookMarkArticleId` TEXT, `BookMarksArticleModule` TEXT, `BookMarksUserId` TEXT)");
        // room_master_table keeps one row, id 42, whose identity_hash must equal the first hash
        // passed to RoomOpenHelper below; INSERT OR REPLACE on the primary key keeps it to that
        // single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85698fd25ec75400cdfa5412ddabac57')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables; registered callbacks are notified afterwards, when
        // the tables are already gone.
        _db.execSQL("DROP TABLE IF EXISTS `EBookTableMaster`");
        _db.execSQL("DROP TABLE IF EXISTS `VikatanTableMaster`");
        _db.execSQL("DROP TABLE IF EXISTS `BookMarkTableMaster`");
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is checked for null before each loop, and callbacks run in registration
        // order.
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set before user callbacks run, so
        // callbacks that query or observe tables find them ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // FTS sync triggers are dropped before migrations run so that migration statements do not
        // fire them.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is checked the same way: an expected TableInfo is built from a column map
        // sized to the column count, 10 here, with no foreign keys or indices, and compared with
        // TableInfo.read of the live table; the first mismatch returns a failure naming the entity
        // class and both descriptions.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsEBookTableMaster = new HashMap<String, androidx.room.util.TableInfo.Column>(10);
        // Arguments give name, affinity, not-null (false for every column) and primary-key
        // position: 1 for the autoincrement id, 0 for all the others.
        _columnsEBookTableMaster.put("e_book_Id", new androidx.room.util.TableInfo.Column("e_book_Id", "INTEGER", false, 1, null, 1));
        _columnsEBookTableMaster.put("bookId", new androidx.room.util.TableInfo.Column("bookId", "TEXT", false, 0, null, 1));
        _columnsEBookTableMaster.put("bookName", new androidx.room.util.TableInfo.Column("bookName", "TEXT", false, 0, null, 1));
        _columnsEBookTableMaster.put("e_book_path", new androidx.room.util.TableInfo.Column("e_book_path", "TEXT", false, 0, null, 1));
        _columnsEBookTableMaster.put("cidKey", new androidx.room.util.TableInfo.Column("cidKey", "TEXT", false, 0, null, 1));
        _columnsEBookTableMaster.put("DateDownloaded", new androidx.room.util.TableInfo.Column("DateDownloaded", "TEXT", false, 0, null, 1));
        _columnsEBookTableMaster.put("ebookNameInSd", new androidx.room.util.TableInfo.Column("ebookNameInSd", "TEXT", false, 0, null, 1));
        _columnsEBookTableMaster.put("UserId", new androidx.room.util.TableInfo.Column("UserId", "TEXT", false, 0, null, 1));
        _columnsEBookTableMaster.put("wrapperEbbokPath", new androidx.room.util.TableInfo.Column("wrapperEbbokPath", "TEXT", false, 0, null, 1));
        _columnsEBookTableMaster.put("Version", new androidx.room.util.TableInfo.Column("Version", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysEBookTableMaster = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesEBookTableMaster = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoEBookTableMaster = new androidx.room.util.TableInfo("EBookTableMaster", _columnsEBookTableMaster, _foreignKeysEBookTableMaster, _indicesEBookTableMaster);
        final androidx.room.util.TableInfo _existingEBookTableMaster = androidx.room.util.TableInfo.read(_db, "EBookTableMaster");
        if (!_infoEBookTableMaster.equals(_existingEBookTableMaster)) {
          return new RoomOpenHelper.ValidationResult(false, "EBookTableMaster(com.garvefen.vikatan.database.databasemigration.models.VikatanEbookEntity).\n"
                  + " Expected:\n" + _infoEBookTableMaster + "\n"
                  + " Found:\n" + _existingEBookTableMaster);
        }
        // Same check for VikatanTableMaster: 11 columns, with Id as the only key column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsVikatanTableMaster = new HashMap<String, androidx.room.util.TableInfo.Column>(11);
        _columnsVikatanTableMaster.put("Id", new androidx.room.util.TableInfo.Column("Id", "INTEGER", false, 1, null, 1));
        _columnsVikatanTableMaster.put("IssueId", new androidx.room.util.TableInfo.Column("IssueId", "TEXT", false, 0, null, 1));
        _columnsVikatanTableMaster.put("MagazineType", new androidx.room.util.TableInfo.Column("MagazineType", "TEXT", false, 0, null, 1));
        _columnsVikatanTableMaster.put("DateIssued", new androidx.room.util.TableInfo.Column("DateIssued", "TEXT", false, 0, null, 1));
        _columnsVikatanTableMaster.put("DateDownloaded", new androidx.room.util.TableInfo.Column("DateDownloaded", "TEXT", false, 0, null, 1));
        _columnsVikatanTableMaster.put("fileNameInSd", new androidx.room.util.TableInfo.Column("fileNameInSd", "TEXT", false, 0, null, 1));
        _columnsVikatanTableMaster.put("MagazineViewType", new androidx.room.util.TableInfo.Column("MagazineViewType", "TEXT", false, 0, null, 1));
        _columnsVikatanTableMaster.put("UserId", new androidx.room.util.TableInfo.Column("UserId", "TEXT", false, 0, null, 1));
        _columnsVikatanTableMaster.put("isPastIssue", new androidx.room.util.TableInfo.Column("isPastIssue", "TEXT", false, 0, null, 1));
        _columnsVikatanTableMaster.put("wrapperFilePath", new androidx.room.util.TableInfo.Column("wrapperFilePath", "TEXT", false, 0, null, 1));
        _columnsVikatanTableMaster.put("Version", new androidx.room.util.TableInfo.Column("Version", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysVikatanTableMaster = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesVikatanTableMaster = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoVikatanTableMaster = new androidx.room.util.TableInfo("VikatanTableMaster", _columnsVikatanTableMaster, _foreignKeysVikatanTableMaster, _indicesVikatanTableMaster);
        final androidx.room.util.TableInfo _existingVikatanTableMaster = androidx.room.util.TableInfo.read(_db, "VikatanTableMaster");
        if (!_infoVikatanTableMaster.equals(_existingVikatanTableMaster)) {
          return new RoomOpenHelper.ValidationResult(false, "VikatanTableMaster(com.garvefen.vikatan.database.databasemigration.models.VikatanMasterEntity).\n"
                  + " Expected:\n" + _infoVikatanTableMaster + "\n"
                  + " Found:\n" + _existingVikatanTableMaster);
        }
        // Same check for BookMarkTableMaster: 4 columns, keyed by BookmarkId.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsBookMarkTableMaster = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsBookMarkTableMaster.put("BookmarkId", new androidx.room.util.TableInfo.Column("BookmarkId", "INTEGER", false, 1, null, 1));
        _columnsBookMarkTableMaster.put("BookMarkArticleId", new androidx.room.util.TableInfo.Column("BookMarkArticleId", "TEXT", false, 0, null, 1));
        _columnsBookMarkTableMaster.put("BookMarksArticleModule", new androidx.room.util.TableInfo.Column("BookMarksArticleModule", "TEXT", false, 0, null, 1));
        _columnsBookMarkTableMaster.put("BookMarksUserId", new androidx.room.util.TableInfo.Column("BookMarksUserId", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysBookMarkTableMaster = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesBookMarkTableMaster = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoBookMarkTableMaster = new androidx.room.util.TableInfo("BookMarkTableMaster", _columnsBookMarkTableMaster, _foreignKeysBookMarkTableMaster, _indicesBookMarkTableMaster);
        final androidx.room.util.TableInfo _existingBookMarkTableMaster = androidx.room.util.TableInfo.read(_db, "BookMarkTableMaster");
        if (!_infoBookMarkTableMaster.equals(_existingBookMarkTableMaster)) {
          return new RoomOpenHelper.ValidationResult(false, "BookMarkTableMaster(com.garvefen.vikatan.database.databasemigration.models.VikatanBookmarkEntity).\n"
                  + " Expected:\n" + _infoBookMarkTableMaster + "\n"
                  + " Found:\n" + _existingBookMarkTableMaster);
        }
        // Reached only when all three tables match; a false result above makes the open fail with
        // the message built there.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "85698fd25ec75400cdfa5412ddabac57", "de3534fb9722cb423fefc55564648ba8");
    // The helper uses configuration.name as the file name and routes create, upgrade and open
    // events through _openCallback; the factory in the configuration picks the concrete SQLite
    // implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public ItemSource getItemSource() {
    // Double-checked lazy creation: the fast path skips locking once the field is set, and the
    // re-check under the lock stops two threads from each building a BookmarkDao_Impl; all three
    // getters lock on this, so they contend only until their fields are set.
    if (bookmarkDao != null) {
      return bookmarkDao;
    } else {
      synchronized(this) {
        if(bookmarkDao == null) {
          bookmarkDao = new BookmarkDao_Impl(this);
        }
        return bookmarkDao;
      }
    }
  }

  @Override
  public ItemComparator getItemComparator() {
    // Same pattern, caching a VikatanDao_Impl as the ItemComparator.
    if (vikatanDao != null) {
      return vikatanDao;
    } else {
      synchronized(this) {
        if(vikatanDao == null) {
          vikatanDao = new VikatanDao_Impl(this);
        }
        return vikatanDao;
      }
    }
  }

  @Override
  public ComponentComparator getComponentComparator() {
    // Same pattern, caching an EBookDao_Impl as the ComponentComparator.
    if (ebookDao != null) {
      return ebookDao;
    } else {
      synchronized(this) {
        if(ebookDao == null) {
          ebookDao = new EBookDao_Impl(this);
        }
        return ebookDao;
      }
    }
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so the spec map is not read and an empty list is returned.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty set: the builder needs to supply no auto-migration specs.
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys are the accessor return types; each value is the converter class list that the matching
    // implementation reports, which Room checks against the converters registered on the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ComponentComparator.class, EBookDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemComparator.class, VikatanDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemSource.class, BookmarkDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
