/*
 * Stores and reads a user's downloaded magazines, ebooks, audio collections and audio stories in
 * four SQLite tables through the Room runtime. Every row carries a user_id, and every read, count
 * and delete filters on it. The constructor builds one insert helper per table, one magazine
 * update helper and five single-purpose statements, all tied to the same database. Each write runs
 * inside its own transaction. Each read binds its arguments into a pooled query, copies the cursor
 * rows into entity objects, and then closes the cursor and returns the query to the pool. Every
 * method first asserts that the calling thread is not inside a suspending transaction.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.progress.AudioCollectionEntity;
import app.progress.AudioStoryEntity;
import app.progress.EbookEntity;
import app.progress.MagazineEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one database reference and ten reusable statement helpers, all final and created in the
 * constructor, so a single instance serves every call against that database. The class keeps no
 * other state, so methods can be called in any order.
 */
public final class DownloadDaoImpl implements MagBookDao {
  /**
   * Every transaction, query and helper in this class goes through this database, so all of them
   * see the same connection rules and transaction scope.
   */
  private final RoomDatabase __db;

  /**
   * Shared by every insertMagazines call. Each call binds and runs the helper's statement once per
   * magazine in the batch.
   */
  private final EntityInsertionAdapter<MagazineEntity> __insertionAdapterOfMagazineEntity;

  private final EntityInsertionAdapter<EbookEntity> __insertionAdapterOfEbookEntity;

  private final EntityInsertionAdapter<AudioCollectionEntity> __insertionAdapterOfAudioCollectionEntity;

  private final EntityInsertionAdapter<AudioStoryEntity> __insertionAdapterOfAudioStoryEntity;

  /**
   * Used only by updateMagazine. Its WHERE clause locates the row by three columns taken from the
   * entity itself.
   */
  private final EntityDeletionOrUpdateAdapter<MagazineEntity> __updateAdapterOfMagazineEntity;

  /**
   * Each statement field holds one SQL text. Its statement is handed out by acquire and must be
   * given back by release once the caller has finished, which every method here does in a finally
   * block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEbook;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMagazine;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAudioCollection;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAudioStory;

  /**
   * Despite the general-sounding field name, this statement only ever updates
   * TABLE_AUDIO_COLLECTION. Ebook, magazine and story rows are not changed by it.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkMigrated;

  /**
   * The constructor only wires each helper to the database and to its SQL text through
   * createQuery. No query runs here, so construction has no effect on the stored data.
   */
  public DownloadDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMagazineEntity = new EntityInsertionAdapter<MagazineEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes SQLite delete any existing row that clashes on a unique or
        // primary key, then insert the new one. Storing a magazine that is already present
        // overwrites all ten columns instead of failing. The ten column names map in order to
        // placeholders 1 to 10 in bind below.
        return "INSERT OR REPLACE INTO `TABLE_MAGAZINE` (`user_id`,`entity_id`,`collection_date`,`magazine_id`,`magazineTitle`,`magazine_json_path`,`pdf_path`,`wrapper`,`isMigrated`,`downloadedDate`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final MagazineEntity entity) {
        // Each string field is checked for null so that a missing value is stored as SQL NULL.
        // Positions follow the column list exactly: 1 user_id, 2 entity_id, 3 collection_date, 4
        // magazine_id, 5 magazineTitle, 6 magazine_json_path, 7 pdf_path, 8 wrapper.
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getEntityId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEntityId());
        }
        if (entity.getCollectionDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCollectionDate());
        }
        if (entity.getMagazineId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMagazineId());
        }
        if (entity.getMagTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMagTitle());
        }
        if (entity.getMagazineJsonPath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMagazineJsonPath());
        }
        if (entity.getMPdfPath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getMPdfPath());
        }
        if (entity.getWrapper() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getWrapper());
        }
        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1 and
        // false becomes 0. The readers below turn any nonzero value back into true.
        statement.bindLong(9, entity.isMigrated() ? 1 : 0);
        // Stored as an integer, with no null check because it is bound as a long. The magazine
        // list query sorts on this column, largest value first.
        statement.bindLong(10, entity.getDownloadedDate());
      }
    };
    this.__insertionAdapterOfEbookEntity = new EntityInsertionAdapter<EbookEntity>(__db) {
      @Override
      public String createQuery() {
        // Same replace-on-conflict rule as the magazine insert, over seven columns. Here eBook_id
        // comes first and user_id second, the reverse of the magazine table's leading columns.
        return "INSERT OR REPLACE INTO `TABLE_EBOOK` (`eBook_id`,`user_id`,`category_id`,`ebook_name`,`wrapper`,`isMigrated`,`downloadedDate`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final EbookEntity entity) {
        // Positions must match the column list above: 1 eBook_id, 2 user_id, 3 category_id, 4
        // ebook_name, 5 wrapper. Swapping two lines would silently store values in the wrong
        // columns.
        if (entity.getEbookId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getEbookId());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserId());
        }
        if (entity.getCategoryId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCategoryId());
        }
        if (entity.getEbookName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEbookName());
        }
        if (entity.getWrapper() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getWrapper());
        }
        // Flag and date fill the last two placeholders, 6 and 7, matching isMigrated and
        // downloadedDate at the end of the column list.
        statement.bindLong(6, entity.isMigrated() ? 1 : 0);
        statement.bindLong(7, entity.getDownloadedDate());
      }
    };
    // Updates the row matched by the table's primary key (user_id, entity_id, collection_date).
    this.__updateAdapterOfMagazineEntity = new EntityDeletionOrUpdateAdapter<MagazineEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT sets all ten columns. If a constraint is violated, SQLite stops this
        // statement, undoes its changes and reports an error, so the exception leaves
        // updateMagazine's transaction unmarked and it rolls back.
        return "UPDATE OR ABORT `TABLE_MAGAZINE` SET `user_id` = ?,`entity_id` = ?,`collection_date` = ?,`magazine_id` = ?,`magazineTitle` = ?,`magazine_json_path` = ?,`pdf_path` = ?,`wrapper` = ?,`isMigrated` = ?,`downloadedDate` = ? WHERE `user_id` = ? AND `entity_id` = ? AND `collection_date` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final MagazineEntity entity) {
        // There are thirteen bindings: ten for the SET list and three for the WHERE clause.
        // Positions 11 to 13 repeat the values of 1 to 3. For example, an entity with user "u",
        // entity "e" and date "d" updates the row WHERE user_id='u' AND entity_id='e' AND
        // collection_date='d' and writes those same three values back. When no row matches,
        // nothing changes and no error is raised.
        statement.bindString(1, entity.getUserId());
        statement.bindString(2, entity.getEntityId());
        statement.bindString(3, entity.getCollectionDate());
        statement.bindString(4, entity.getMagazineId());
        statement.bindString(5, entity.getMagTitle());
        statement.bindString(6, entity.getMagazineJsonPath());
        statement.bindString(7, entity.getMPdfPath());
        statement.bindString(8, entity.getWrapper());
        statement.bindLong(9, entity.isMigrated() ? 1 : 0);
        statement.bindLong(10, entity.getDownloadedDate());
        statement.bindString(11, entity.getUserId());
        statement.bindString(12, entity.getEntityId());
        statement.bindString(13, entity.getCollectionDate());
      }
    };
    this.__insertionAdapterOfAudioCollectionEntity = new EntityInsertionAdapter<AudioCollectionEntity>(__db) {
      @Override
      public String createQuery() {
        // Six columns for a collection row, with the same replace-on-conflict rule. Placeholders 1
        // to 6 follow this column order.
        return "INSERT OR REPLACE INTO `TABLE_AUDIO_COLLECTION` (`collection_id`,`user_id`,`audio_name`,`wrapper`,`isMigrated`,`downloadedDate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AudioCollectionEntity entity) {
        // Positions: 1 collection_id, 2 user_id, 3 audio_name (filled from getAudiobookName), 4
        // wrapper. The flag and date follow at 5 and 6.
        if (entity.getCollectionId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCollectionId());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserId());
        }
        if (entity.getAudiobookName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAudiobookName());
        }
        if (entity.getWrapper() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getWrapper());
        }
        statement.bindLong(5, entity.isMigrated() ? 1 : 0);
        statement.bindLong(6, entity.getDownloadedDate());
      }
    };
    this.__insertionAdapterOfAudioStoryEntity = new EntityInsertionAdapter<AudioStoryEntity>(__db) {
      @Override
      public String createQuery() {
        // Thirteen columns. The flag and date sit at positions 10 and 11, and slug and jsondata
        // come after them at 12 and 13, so bind must keep that interleaved order.
        return "INSERT OR REPLACE INTO `TABLE_AUDIO_STORY` (`story_id`,`user_id`,`collection_id`,`headline`,`author`,`wrapper`,`audioLenthTime`,`audioTotalLenthTime`,`downloadedurl`,`isMigrated`,`downloadedDate`,`slug`,`jsondata`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AudioStoryEntity entity) {
        // Positions 1 to 9 are story_id, user_id, collection_id, headline, author, wrapper,
        // audioLenthTime, audioTotalLenthTime and downloadedurl. Each is stored as NULL when the
        // getter returns null.
        if (entity.getStoryId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getStoryId());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserId());
        }
        if (entity.getCollectionId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCollectionId());
        }
        if (entity.getHeadline() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHeadline());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAuthor());
        }
        if (entity.getWrapper() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getWrapper());
        }
        if (entity.getAudioLengthTime() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAudioLengthTime());
        }
        if (entity.getAudioTotalLengthTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAudioTotalLengthTime());
        }
        if (entity.getDownloadedUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDownloadedUrl());
        }
        // Bound between downloadedurl and slug to match the column list. Moving these two lines
        // below slug would shift every later value into the wrong column.
        statement.bindLong(10, entity.isMigrated() ? 1 : 0);
        statement.bindLong(11, entity.getDownloadedDate());
        if (entity.getSlug() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSlug());
        }
        if (entity.getJsonData() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getJsonData());
        }
      }
    };
    // Deletes are scoped by both the item id and user_id, so removing a book for one user leaves
    // other users' rows with the same eBook_id untouched.
    this.__preparedStmtOfDeleteEbook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from TABLE_EBOOK WHERE eBook_id=? AND user_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMagazine = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on magazine_id, not on the three columns the update uses. A DELETE removes every
        // matching row, so all of a user's rows sharing one magazine_id go at once.
        final String _query = "DELETE from TABLE_MAGAZINE WHERE magazine_id=? AND user_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAudioCollection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only the collection row. Story rows in TABLE_AUDIO_STORY that carry this
        // collection_id are not touched by this statement.
        final String _query = "DELETE from TABLE_AUDIO_COLLECTION WHERE collection_id=? AND user_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAudioStory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from TABLE_AUDIO_STORY WHERE story_id=? AND user_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkMigrated = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only ever sets the flag to 1. No statement here sets it back to 0; a row returns to 0
        // only when it is inserted again with isMigrated false, which replaces the whole row.
        final String _query = "UPDATE TABLE_AUDIO_COLLECTION SET isMigrated=1 WHERE collection_id=? AND user_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertMagazines(final MagazineEntity... magazines) {
    // The assertion runs before any transaction opens. The adapter then binds and executes once
    // per array element. If any element throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back every row of the batch, so a batch is stored whole or not at all.
    // An empty array writes nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMagazineEntity.insert(magazines);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMagazine(final MagazineEntity magazine) {
    // The int that handle returns, the number of rows updated, is dropped here. A caller therefore
    // cannot tell a successful update from a missing row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMagazineEntity.handle(magazine);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertEbooks(final EbookEntity... ebooks) {
    // Same all-or-nothing batch rule as insertMagazines, applied to TABLE_EBOOK.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEbookEntity.insert(ebooks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The single-row inserts add the one row through the batch inserts.
  @Override
  public void insert(final EbookEntity ebook) {
    // Each single-row call opens and commits its own transaction through the batch method. Storing
    // n books one call at a time commits n transactions, while one insertEbooks call with all n
    // commits once.
    insertEbooks(ebook);
  }

  @Override
  public void insertCollection(final AudioCollectionEntity collection) {
    insertAudioCollections(collection);
  }

  @Override
  public void insertStory(final AudioStoryEntity story) {
    insertAudioStories(story);
  }

  @Override
  public int getBookCount(final String ebookId, final String userId) {
    final String _sql = "SELECT COUNT(*) FROM TABLE_EBOOK WHERE eBook_id=? AND user_id=?";
    // The query object comes from a pool and is sized for two bindings. The finally block returns
    // it with release after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null id is bound as SQL NULL. Because NULL never compares equal with =, a null ebookId or
    // userId matches no row and yields a count of 0.
    if (ebookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ebookId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is used directly rather than copied, so it must be closed,
    // which the finally block does. The null argument supplies no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) without GROUP BY always returns exactly one row, so moveToFirst succeeds here.
      // The 0 branch only guards against an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countMigratedEbook(final String ebookId, final String userId) {
    // Adds isMigrated=1 to the same filter as getBookCount, so its result is never larger than
    // getBookCount's for the same arguments.
    final String _sql = "SELECT COUNT(*) FROM TABLE_EBOOK WHERE eBook_id=? AND user_id=? AND isMigrated=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (ebookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ebookId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Reads the count from the single result row, 0 when no row comes back.
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAudioCollections(final AudioCollectionEntity... collections) {
    // Same all-or-nothing batch rule as insertMagazines, applied to TABLE_AUDIO_COLLECTION.
    // insertCollection routes single rows here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudioCollectionEntity.insert(collections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAudioStories(final AudioStoryEntity... stories) {
    // Same all-or-nothing batch rule, applied to TABLE_AUDIO_STORY. insertStory routes single rows
    // here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudioStoryEntity.insert(stories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteEbook(final String ebookId, final String userId) {
    // The arguments are bound before the transaction opens, and only the execute step runs inside
    // it. The return value is the number of rows removed: 0 when nothing matched, including when
    // either id is null.
    __db.assertNotSuspendingTransaction();
    // The shared statement is handed back in the finally block after endTransaction, so it is
    // released even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEbook.acquire();
    int _argIndex = 1;
    if (ebookId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ebookId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows the DELETE removed. That count becomes this
      // method's result once the transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEbook.release(_stmt);
    }
  }

  @Override
  public int deleteMagazine(final String mediaId, final String userId) {
    // The parameter is named mediaId but is bound to the magazine_id placeholder. It can remove
    // several rows, as the statement's comment above explains.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMagazine.acquire();
    int _argIndex = 1;
    if (mediaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMagazine.release(_stmt);
    }
  }

  @Override
  public int deleteAudioCollection(final String collectionId, final String userId) {
    // Same acquire, bind, execute and release sequence as deleteEbook, applied to the collection
    // table only. deleteAudioStory removes story rows one story id at a time.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAudioCollection.acquire();
    int _argIndex = 1;
    if (collectionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, collectionId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAudioCollection.release(_stmt);
    }
  }

  @Override
  public int deleteAudioStory(final String storyId, final String userId) {
    // Removes the user's rows for one story id and returns the count. A null storyId or userId
    // removes nothing and returns 0.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAudioStory.acquire();
    int _argIndex = 1;
    if (storyId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, storyId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAudioStory.release(_stmt);
    }
  }

  /**
   * Marks one audio collection of the user as migrated; returns the number of rows changed.
   */
  @Override
  public int markMigrated(final String collectionId, final String userId) {
    // Returns 0 when no row matches, for example before the collection was inserted. A row whose
    // flag is already 1 still counts, because SQLite counts every row an UPDATE matches even when
    // the value does not change.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkMigrated.acquire();
    int _argIndex = 1;
    if (collectionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, collectionId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // The returned count lets a caller detect a missing collection. The statement is released in
      // finally whatever the outcome.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkMigrated.release(_stmt);
    }
  }

  @Override
  public List<EbookEntity> getEbooks(final String userId) {
    // Rows come back newest first by downloadedDate. For example, stored dates 100, 300 and 200
    // come out as 300, 200, 100. SQLite leaves the order of rows with equal dates unspecified.
    final String _sql = "SELECT * from TABLE_EBOOK  WHERE user_id=? ORDER BY downloadedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop, and reused for every row.
      // getColumnIndexOrThrow throws if the table lacks a named column.
      final int _cursorIndexOfEbookId = CursorUtil.getColumnIndexOrThrow(_cursor, "eBook_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfEbookName = CursorUtil.getColumnIndexOrThrow(_cursor, "ebook_name");
      final int _cursorIndexOfWrapper = CursorUtil.getColumnIndexOrThrow(_cursor, "wrapper");
      final int _cursorIndexOfIsMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "isMigrated");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      // The list is pre-sized to the cursor's row count to avoid growing. Because the cursor
      // starts before the first row, moveToNext visits every row, and an empty result returns an
      // empty list, never null.
      final List<EbookEntity> _result = new ArrayList<EbookEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EbookEntity _item;
        final String _tmpEbookId;
        // Checking isNull before getString keeps a stored NULL as a Java null rather than passing
        // it through getString.
        if (_cursor.isNull(_cursorIndexOfEbookId)) {
          _tmpEbookId = null;
        } else {
          _tmpEbookId = _cursor.getString(_cursorIndexOfEbookId);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        final String _tmpEbookName;
        if (_cursor.isNull(_cursorIndexOfEbookName)) {
          _tmpEbookName = null;
        } else {
          _tmpEbookName = _cursor.getString(_cursorIndexOfEbookName);
        }
        final String _tmpWrapper;
        if (_cursor.isNull(_cursorIndexOfWrapper)) {
          _tmpWrapper = null;
        } else {
          _tmpWrapper = _cursor.getString(_cursorIndexOfWrapper);
        }
        final boolean _tmpIsMigrated;
        // Any nonzero integer reads back as true: 1 gives true, 0 gives false.
        _tmpIsMigrated = _cursor.getInt(_cursorIndexOfIsMigrated) != 0;
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        // The argument order must match EbookEntity's constructor, which here follows the table's
        // column order.
        _item = new EbookEntity(_tmpEbookId,_tmpUserId,_tmpCategoryId,_tmpEbookName,_tmpWrapper,_tmpIsMigrated,_tmpDownloadedDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EbookEntity getEbook(final String ebookId, final String userId) {
    // The query has no ORDER BY and only the first row is read. If several rows match, SQLite
    // decides which one is returned.
    final String _sql = "SELECT * from TABLE_EBOOK WHERE eBook_id=? AND user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (ebookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ebookId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEbookId = CursorUtil.getColumnIndexOrThrow(_cursor, "eBook_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfEbookName = CursorUtil.getColumnIndexOrThrow(_cursor, "ebook_name");
      final int _cursorIndexOfWrapper = CursorUtil.getColumnIndexOrThrow(_cursor, "wrapper");
      final int _cursorIndexOfIsMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "isMigrated");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      final EbookEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpEbookId;
        if (_cursor.isNull(_cursorIndexOfEbookId)) {
          _tmpEbookId = null;
        } else {
          _tmpEbookId = _cursor.getString(_cursorIndexOfEbookId);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        final String _tmpEbookName;
        if (_cursor.isNull(_cursorIndexOfEbookName)) {
          _tmpEbookName = null;
        } else {
          _tmpEbookName = _cursor.getString(_cursorIndexOfEbookName);
        }
        final String _tmpWrapper;
        if (_cursor.isNull(_cursorIndexOfWrapper)) {
          _tmpWrapper = null;
        } else {
          _tmpWrapper = _cursor.getString(_cursorIndexOfWrapper);
        }
        final boolean _tmpIsMigrated;
        _tmpIsMigrated = _cursor.getInt(_cursorIndexOfIsMigrated) != 0;
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        _result = new EbookEntity(_tmpEbookId,_tmpUserId,_tmpCategoryId,_tmpEbookName,_tmpWrapper,_tmpIsMigrated,_tmpDownloadedDate);
      } else {
        // Returns null when no row matches, including when either argument is null, so callers
        // must check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MagazineEntity> getMagazines(final String userId) {
    // Lists the user's magazines newest first by downloadedDate, mapping each row the same way as
    // getEbooks does.
    final String _sql = "SELECT * from TABLE_MAGAZINE WHERE user_id=? ORDER BY downloadedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_id");
      final int _cursorIndexOfCollectionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_date");
      final int _cursorIndexOfMagazineId = CursorUtil.getColumnIndexOrThrow(_cursor, "magazine_id");
      final int _cursorIndexOfMagTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "magazineTitle");
      final int _cursorIndexOfMagazineJsonPath = CursorUtil.getColumnIndexOrThrow(_cursor, "magazine_json_path");
      final int _cursorIndexOfMPdfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_path");
      final int _cursorIndexOfWrapper = CursorUtil.getColumnIndexOrThrow(_cursor, "wrapper");
      final int _cursorIndexOfIsMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "isMigrated");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      // The pre-sized list is returned empty, not null, when the user has no magazines.
      final List<MagazineEntity> _result = new ArrayList<MagazineEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MagazineEntity _item;
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        final String _tmpCollectionDate;
        if (_cursor.isNull(_cursorIndexOfCollectionDate)) {
          _tmpCollectionDate = null;
        } else {
          _tmpCollectionDate = _cursor.getString(_cursorIndexOfCollectionDate);
        }
        final String _tmpMagazineId;
        if (_cursor.isNull(_cursorIndexOfMagazineId)) {
          _tmpMagazineId = null;
        } else {
          _tmpMagazineId = _cursor.getString(_cursorIndexOfMagazineId);
        }
        final String _tmpMagTitle;
        if (_cursor.isNull(_cursorIndexOfMagTitle)) {
          _tmpMagTitle = null;
        } else {
          _tmpMagTitle = _cursor.getString(_cursorIndexOfMagTitle);
        }
        final String _tmpMagazineJsonPath;
        if (_cursor.isNull(_cursorIndexOfMagazineJsonPath)) {
          _tmpMagazineJsonPath = null;
        } else {
          _tmpMagazineJsonPath = _cursor.getString(_cursorIndexOfMagazineJsonPath);
        }
        final String _tmpMPdfPath;
        if (_cursor.isNull(_cursorIndexOfMPdfPath)) {
          _tmpMPdfPath = null;
        } else {
          _tmpMPdfPath = _cursor.getString(_cursorIndexOfMPdfPath);
        }
        final String _tmpWrapper;
        if (_cursor.isNull(_cursorIndexOfWrapper)) {
          _tmpWrapper = null;
        } else {
          _tmpWrapper = _cursor.getString(_cursorIndexOfWrapper);
        }
        final boolean _tmpIsMigrated;
        _tmpIsMigrated = _cursor.getInt(_cursorIndexOfIsMigrated) != 0;
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        // The ten values are passed to the constructor in the same order as the table's columns,
        // starting with user_id.
        _item = new MagazineEntity(_tmpUserId,_tmpEntityId,_tmpCollectionDate,_tmpMagazineId,_tmpMagTitle,_tmpMagazineJsonPath,_tmpMPdfPath,_tmpWrapper,_tmpIsMigrated,_tmpDownloadedDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MagazineEntity getMagazine(final String magazineId, final String userId) {
    // Looks up by magazine_id and user_id, the same pair deleteMagazine uses, and not by the three
    // columns the update uses. Only the first matching row is read.
    final String _sql = "SELECT * from TABLE_MAGAZINE WHERE magazine_id=? AND user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (magazineId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, magazineId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_id");
      final int _cursorIndexOfCollectionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_date");
      final int _cursorIndexOfMagazineId = CursorUtil.getColumnIndexOrThrow(_cursor, "magazine_id");
      final int _cursorIndexOfMagTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "magazineTitle");
      final int _cursorIndexOfMagazineJsonPath = CursorUtil.getColumnIndexOrThrow(_cursor, "magazine_json_path");
      final int _cursorIndexOfMPdfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_path");
      final int _cursorIndexOfWrapper = CursorUtil.getColumnIndexOrThrow(_cursor, "wrapper");
      final int _cursorIndexOfIsMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "isMigrated");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      final MagazineEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        final String _tmpCollectionDate;
        if (_cursor.isNull(_cursorIndexOfCollectionDate)) {
          _tmpCollectionDate = null;
        } else {
          _tmpCollectionDate = _cursor.getString(_cursorIndexOfCollectionDate);
        }
        final String _tmpMagazineId;
        if (_cursor.isNull(_cursorIndexOfMagazineId)) {
          _tmpMagazineId = null;
        } else {
          _tmpMagazineId = _cursor.getString(_cursorIndexOfMagazineId);
        }
        final String _tmpMagTitle;
        if (_cursor.isNull(_cursorIndexOfMagTitle)) {
          _tmpMagTitle = null;
        } else {
          _tmpMagTitle = _cursor.getString(_cursorIndexOfMagTitle);
        }
        final String _tmpMagazineJsonPath;
        if (_cursor.isNull(_cursorIndexOfMagazineJsonPath)) {
          _tmpMagazineJsonPath = null;
        } else {
          _tmpMagazineJsonPath = _cursor.getString(_cursorIndexOfMagazineJsonPath);
        }
        final String _tmpMPdfPath;
        if (_cursor.isNull(_cursorIndexOfMPdfPath)) {
          _tmpMPdfPath = null;
        } else {
          _tmpMPdfPath = _cursor.getString(_cursorIndexOfMPdfPath);
        }
        final String _tmpWrapper;
        if (_cursor.isNull(_cursorIndexOfWrapper)) {
          _tmpWrapper = null;
        } else {
          _tmpWrapper = _cursor.getString(_cursorIndexOfWrapper);
        }
        final boolean _tmpIsMigrated;
        _tmpIsMigrated = _cursor.getInt(_cursorIndexOfIsMigrated) != 0;
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        _result = new MagazineEntity(_tmpUserId,_tmpEntityId,_tmpCollectionDate,_tmpMagazineId,_tmpMagTitle,_tmpMagazineJsonPath,_tmpMPdfPath,_tmpWrapper,_tmpIsMigrated,_tmpDownloadedDate);
      } else {
        // Returns null when nothing matches. With several matches, the rows after the first are
        // ignored.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AudioCollectionEntity> getAudioCollections(final String userId) {
    // All of the user's collections, newest first. Each row's flag reflects any earlier
    // markMigrated call.
    final String _sql = "SELECT * from TABLE_AUDIO_COLLECTION  WHERE user_id=? ORDER BY downloadedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAudiobookName = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_name");
      final int _cursorIndexOfWrapper = CursorUtil.getColumnIndexOrThrow(_cursor, "wrapper");
      final int _cursorIndexOfIsMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "isMigrated");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      final List<AudioCollectionEntity> _result = new ArrayList<AudioCollectionEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AudioCollectionEntity _item;
        final String _tmpCollectionId;
        if (_cursor.isNull(_cursorIndexOfCollectionId)) {
          _tmpCollectionId = null;
        } else {
          _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpAudiobookName;
        if (_cursor.isNull(_cursorIndexOfAudiobookName)) {
          _tmpAudiobookName = null;
        } else {
          _tmpAudiobookName = _cursor.getString(_cursorIndexOfAudiobookName);
        }
        final String _tmpWrapper;
        if (_cursor.isNull(_cursorIndexOfWrapper)) {
          _tmpWrapper = null;
        } else {
          _tmpWrapper = _cursor.getString(_cursorIndexOfWrapper);
        }
        final boolean _tmpIsMigrated;
        _tmpIsMigrated = _cursor.getInt(_cursorIndexOfIsMigrated) != 0;
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        // The six values follow the table's column order. audio_name is passed in the third
        // position.
        _item = new AudioCollectionEntity(_tmpCollectionId,_tmpUserId,_tmpAudiobookName,_tmpWrapper,_tmpIsMigrated,_tmpDownloadedDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AudioStoryEntity> getAudioStories(final String userId, final String collectionId) {
    // Narrows to one collection of one user. userId fills the first placeholder and collectionId
    // the second, matching the parameter order. A null in either returns an empty list.
    final String _sql = "SELECT * FROM TABLE_AUDIO_STORY WHERE user_id = ? AND collection_id = ? ORDER BY downloadedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "headline");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfWrapper = CursorUtil.getColumnIndexOrThrow(_cursor, "wrapper");
      final int _cursorIndexOfAudioLenthTime = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLenthTime");
      final int _cursorIndexOfAudioTotalLenthTime = CursorUtil.getColumnIndexOrThrow(_cursor, "audioTotalLenthTime");
      final int _cursorIndexOfDownloadedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedurl");
      final int _cursorIndexOfIsMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "isMigrated");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfJsonData = CursorUtil.getColumnIndexOrThrow(_cursor, "jsondata");
      final List<AudioStoryEntity> _result = new ArrayList<AudioStoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AudioStoryEntity _item;
        final String _tmpStoryId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpStoryId = null;
        } else {
          _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpCollectionId;
        if (_cursor.isNull(_cursorIndexOfCollectionId)) {
          _tmpCollectionId = null;
        } else {
          _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        }
        final String _tmpHeadline;
        if (_cursor.isNull(_cursorIndexOfHeadline)) {
          _tmpHeadline = null;
        } else {
          _tmpHeadline = _cursor.getString(_cursorIndexOfHeadline);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpWrapper;
        if (_cursor.isNull(_cursorIndexOfWrapper)) {
          _tmpWrapper = null;
        } else {
          _tmpWrapper = _cursor.getString(_cursorIndexOfWrapper);
        }
        final String _tmpAudioLengthTime;
        if (_cursor.isNull(_cursorIndexOfAudioLenthTime)) {
          _tmpAudioLengthTime = null;
        } else {
          _tmpAudioLengthTime = _cursor.getString(_cursorIndexOfAudioLenthTime);
        }
        final String _tmpAudioTotalLengthTime;
        if (_cursor.isNull(_cursorIndexOfAudioTotalLenthTime)) {
          _tmpAudioTotalLengthTime = null;
        } else {
          _tmpAudioTotalLengthTime = _cursor.getString(_cursorIndexOfAudioTotalLenthTime);
        }
        final String _tmpDownloadedUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadedUrl)) {
          _tmpDownloadedUrl = null;
        } else {
          _tmpDownloadedUrl = _cursor.getString(_cursorIndexOfDownloadedUrl);
        }
        // Reading by column position means the read order does not matter here. Only the
        // constructor call below must keep the flag and date between the URL and the slug.
        final boolean _tmpIsMigrated;
        _tmpIsMigrated = _cursor.getInt(_cursorIndexOfIsMigrated) != 0;
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        final String _tmpSlug;
        if (_cursor.isNull(_cursorIndexOfSlug)) {
          _tmpSlug = null;
        } else {
          _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        }
        final String _tmpJsonData;
        if (_cursor.isNull(_cursorIndexOfJsonData)) {
          _tmpJsonData = null;
        } else {
          _tmpJsonData = _cursor.getString(_cursorIndexOfJsonData);
        }
        // The thirteen arguments follow the column order of TABLE_AUDIO_STORY, ending with slug
        // and jsondata.
        _item = new AudioStoryEntity(_tmpStoryId,_tmpUserId,_tmpCollectionId,_tmpHeadline,_tmpAuthor,_tmpWrapper,_tmpAudioLengthTime,_tmpAudioTotalLengthTime,_tmpDownloadedUrl,_tmpIsMigrated,_tmpDownloadedDate,_tmpSlug,_tmpJsonData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AudioStoryEntity getAudioStory(final String storyId, final String userId) {
    // Only the first matching story row is read. Returns null when nothing matches or either
    // argument is null.
    final String _sql = "SELECT * from TABLE_AUDIO_STORY WHERE story_id=? AND user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (storyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storyId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "headline");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfWrapper = CursorUtil.getColumnIndexOrThrow(_cursor, "wrapper");
      final int _cursorIndexOfAudioLenthTime = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLenthTime");
      final int _cursorIndexOfAudioTotalLenthTime = CursorUtil.getColumnIndexOrThrow(_cursor, "audioTotalLenthTime");
      final int _cursorIndexOfDownloadedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedurl");
      final int _cursorIndexOfIsMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "isMigrated");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfJsonData = CursorUtil.getColumnIndexOrThrow(_cursor, "jsondata");
      final AudioStoryEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpStoryId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpStoryId = null;
        } else {
          _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpCollectionId;
        if (_cursor.isNull(_cursorIndexOfCollectionId)) {
          _tmpCollectionId = null;
        } else {
          _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        }
        final String _tmpHeadline;
        if (_cursor.isNull(_cursorIndexOfHeadline)) {
          _tmpHeadline = null;
        } else {
          _tmpHeadline = _cursor.getString(_cursorIndexOfHeadline);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpWrapper;
        if (_cursor.isNull(_cursorIndexOfWrapper)) {
          _tmpWrapper = null;
        } else {
          _tmpWrapper = _cursor.getString(_cursorIndexOfWrapper);
        }
        final String _tmpAudioLengthTime;
        if (_cursor.isNull(_cursorIndexOfAudioLenthTime)) {
          _tmpAudioLengthTime = null;
        } else {
          _tmpAudioLengthTime = _cursor.getString(_cursorIndexOfAudioLenthTime);
        }
        final String _tmpAudioTotalLengthTime;
        if (_cursor.isNull(_cursorIndexOfAudioTotalLenthTime)) {
          _tmpAudioTotalLengthTime = null;
        } else {
          _tmpAudioTotalLengthTime = _cursor.getString(_cursorIndexOfAudioTotalLenthTime);
        }
        final String _tmpDownloadedUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadedUrl)) {
          _tmpDownloadedUrl = null;
        } else {
          _tmpDownloadedUrl = _cursor.getString(_cursorIndexOfDownloadedUrl);
        }
        final boolean _tmpIsMigrated;
        _tmpIsMigrated = _cursor.getInt(_cursorIndexOfIsMigrated) != 0;
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        final String _tmpSlug;
        if (_cursor.isNull(_cursorIndexOfSlug)) {
          _tmpSlug = null;
        } else {
          _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        }
        final String _tmpJsonData;
        if (_cursor.isNull(_cursorIndexOfJsonData)) {
          _tmpJsonData = null;
        } else {
          _tmpJsonData = _cursor.getString(_cursorIndexOfJsonData);
        }
        _result = new AudioStoryEntity(_tmpStoryId,_tmpUserId,_tmpCollectionId,_tmpHeadline,_tmpAuthor,_tmpWrapper,_tmpAudioLengthTime,_tmpAudioTotalLengthTime,_tmpDownloadedUrl,_tmpIsMigrated,_tmpDownloadedDate,_tmpSlug,_tmpJsonData);
      } else {
        // A null result means the user has no stored row for this story id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The parameter order (userId, entityId, collectionDate) differs from the placeholder order,
   * where entity_id comes first. The bindings below map each argument by placeholder, not by
   * parameter position.
   */
  @Override
  public List<MagazineEntity> getMigratedMagazines(final String userId, final String entityId,
      final String collectionDate) {
    final String _sql = "SELECT * FROM TABLE_MAGAZINE WHERE entity_id=? AND user_id=? AND collection_date=? AND isMigrated=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Placeholder 1 takes entityId, 2 takes userId and 3 takes collectionDate. Swapping the first
    // two would compare the user id against entity_id and usually return nothing.
    if (entityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entityId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (collectionDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionDate);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_id");
      final int _cursorIndexOfCollectionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_date");
      final int _cursorIndexOfMagazineId = CursorUtil.getColumnIndexOrThrow(_cursor, "magazine_id");
      final int _cursorIndexOfMagTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "magazineTitle");
      final int _cursorIndexOfMagazineJsonPath = CursorUtil.getColumnIndexOrThrow(_cursor, "magazine_json_path");
      final int _cursorIndexOfMPdfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_path");
      final int _cursorIndexOfWrapper = CursorUtil.getColumnIndexOrThrow(_cursor, "wrapper");
      final int _cursorIndexOfIsMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "isMigrated");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      // Returns an empty list when no migrated magazine matches. The filter excludes rows whose
      // flag is 0.
      final List<MagazineEntity> _result = new ArrayList<MagazineEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MagazineEntity _item;
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        final String _tmpCollectionDate;
        if (_cursor.isNull(_cursorIndexOfCollectionDate)) {
          _tmpCollectionDate = null;
        } else {
          _tmpCollectionDate = _cursor.getString(_cursorIndexOfCollectionDate);
        }
        final String _tmpMagazineId;
        if (_cursor.isNull(_cursorIndexOfMagazineId)) {
          _tmpMagazineId = null;
        } else {
          _tmpMagazineId = _cursor.getString(_cursorIndexOfMagazineId);
        }
        final String _tmpMagTitle;
        if (_cursor.isNull(_cursorIndexOfMagTitle)) {
          _tmpMagTitle = null;
        } else {
          _tmpMagTitle = _cursor.getString(_cursorIndexOfMagTitle);
        }
        final String _tmpMagazineJsonPath;
        if (_cursor.isNull(_cursorIndexOfMagazineJsonPath)) {
          _tmpMagazineJsonPath = null;
        } else {
          _tmpMagazineJsonPath = _cursor.getString(_cursorIndexOfMagazineJsonPath);
        }
        final String _tmpMPdfPath;
        if (_cursor.isNull(_cursorIndexOfMPdfPath)) {
          _tmpMPdfPath = null;
        } else {
          _tmpMPdfPath = _cursor.getString(_cursorIndexOfMPdfPath);
        }
        final String _tmpWrapper;
        if (_cursor.isNull(_cursorIndexOfWrapper)) {
          _tmpWrapper = null;
        } else {
          _tmpWrapper = _cursor.getString(_cursorIndexOfWrapper);
        }
        final boolean _tmpIsMigrated;
        // The WHERE clause keeps only rows with isMigrated=1, so this value is true for every item
        // in the result.
        _tmpIsMigrated = _cursor.getInt(_cursorIndexOfIsMigrated) != 0;
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        _item = new MagazineEntity(_tmpUserId,_tmpEntityId,_tmpCollectionDate,_tmpMagazineId,_tmpMagTitle,_tmpMagazineJsonPath,_tmpMPdfPath,_tmpWrapper,_tmpIsMigrated,_tmpDownloadedDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Type converters needed by this DAO; there are none.
  public static List<Class<?>> emptyClassList() {
    // Collections.emptyList returns a shared immutable list, so trying to add to the result throws
    // UnsupportedOperationException.
    return Collections.emptyList();
  }
}
