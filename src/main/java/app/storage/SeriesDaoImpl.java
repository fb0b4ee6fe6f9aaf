/*
 * Maps rows of TABLE_SERIES to ReadSeriesEntity objects and back, running every operation on the
 * given RoomDatabase. The constructor only builds reusable statement adapters for insert, update
 * and delete and runs no SQL itself. insert sends one entity through the insertion adapter inside
 * a transaction. Each lookup acquires a pooled query, binds its arguments, resolves all seven
 * columns by name, copies the cursor into new entities and finally closes the cursor and releases
 * the query. Every read and write first asserts it is not running inside a suspending transaction.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.progress.ReadSeriesEntity;
import app.progress.SeriesDao;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each method blocks the calling thread and returns its result directly; none of them returns an
 * observable type or hands work to another thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SeriesDaoImpl implements SeriesDao {
  // All adapters, shared statements and queries below are built on and run against this one
  // database.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so if the new row clashes with an existing row on a unique or primary
  // key, the old row is deleted and the new one is written instead of the insert failing.
  private final EntityInsertionAdapter<ReadSeriesEntity> __insertionAdapterOfReadSeriesEntity;

  // Uses UPDATE OR ABORT, so a constraint failure stops the statement, undoes its changes and
  // raises an error rather than skipping the row.
  private final EntityDeletionOrUpdateAdapter<ReadSeriesEntity> __updateAdapterOfReadSeriesEntity;

  // Holds a reusable delete statement that takes a single read_time bound as its only argument.
  private final SharedSQLiteStatement __preparedStmtOfDeleteStatement;

  // Building the adapters runs no SQL; the database is only used once a method below executes one
  // of them.
  public SeriesDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadSeriesEntity = new EntityInsertionAdapter<ReadSeriesEntity>(__db) {
      @Override
      public String createQuery() {
        // The seven placeholders follow the column list in order, and bind must fill them in
        // exactly that order.
        return "INSERT OR REPLACE INTO `TABLE_SERIES` (`series_collection_id`,`read_percentage`,`user_id`,`story_id`,`story_slug`,`read_time`,`story_scrollY`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadSeriesEntity value) {
        // Each nullable string field is bound as SQL NULL when absent, because bindString cannot
        // take a null value.
        if (value.getSeriesCollectionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSeriesCollectionId());
        }
        if (value.getReadPercentage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReadPercentage());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getStoryId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStoryId());
        }
        if (value.getStorySlug() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStorySlug());
        }
        // Read time and scroll offset are bound with bindLong and no null check. For example, an
        // entity with a null slug and read time 1500 binds NULL at 5 and 1500 at 6.
        stmt.bindLong(6, value.getStoryReadTime());
        stmt.bindLong(7, value.getStoryScrollY());
      }
    };
    this.__updateAdapterOfReadSeriesEntity = new EntityDeletionOrUpdateAdapter<ReadSeriesEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 8 repeats the entity's story id, so the row that gets updated is the one
        // that already has that id, and story_id is rewritten with the same value.
        return "UPDATE OR ABORT `TABLE_SERIES` SET `series_collection_id` = ?,`read_percentage` = ?,`user_id` = ?,`story_id` = ?,`story_slug` = ?,`read_time` = ?,`story_scrollY` = ? WHERE `story_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadSeriesEntity value) {
        if (value.getSeriesCollectionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSeriesCollectionId());
        }
        if (value.getReadPercentage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReadPercentage());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getStoryId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStoryId());
        }
        if (value.getStorySlug() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStorySlug());
        }
        stmt.bindLong(6, value.getStoryReadTime());
        stmt.bindLong(7, value.getStoryScrollY());
        // key for the WHERE clause
        if (value.getStoryId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStoryId());
        }
      }
    };
    this.__preparedStmtOfDeleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows strictly older than the bound are removed. With a bound of 100, a row with
        // read_time 99 is deleted and a row with 100 is kept.
        final String _query = "DELETE FROM TABLE_SERIES WHERE read_time < ?";
        return _query;
      }
    };
  }

  // Reports that no type converters are needed, since every column is read back as a String or a
  // long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // The write commits only if setTransactionSuccessful is reached. If the adapter throws,
  // endTransaction in the finally block rolls the transaction back and the exception propagates to
  // the caller.
  @Override
  public void insert(final ReadSeriesEntity readSeries) {
    // Throws if the current thread is inside a suspending transaction, where this blocking call is
    // not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadSeriesEntity.insert(readSeries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first row whose story_id equals the argument, or null when none match. The query
  // has no ORDER BY, so with several matches which one comes first is not fixed.
  @Override
  public ReadSeriesEntity findByStoryId(final String readArticleId) {
    final String _sql = "select * from TABLE_SERIES WHERE story_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and because story_id=NULL is never true in SQL, the lookup then finds
    // nothing and returns null.
    if (readArticleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, readArticleId);
    }
    __db.assertNotSuspendingTransaction();
    // The false and null arguments turn off cursor copying and cancellation for this query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once per query, which throws before any row is read
      // if the result lacks a column. Reading does not depend on the table's column order.
      final int _cursorIndexOfSeriesCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_collection_id");
      final int _cursorIndexOfReadPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "read_percentage");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "story_slug");
      final int _cursorIndexOfStoryReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfStoryScrollY = CursorUtil.getColumnIndexOrThrow(_cursor, "story_scrollY");
      final ReadSeriesEntity _result;
      // Only the first row is read; on an empty result moveToFirst is false and the method returns
      // null.
      if(_cursor.moveToFirst()) {
        final String _tmpSeriesCollectionId;
        if (_cursor.isNull(_cursorIndexOfSeriesCollectionId)) {
          _tmpSeriesCollectionId = null;
        } else {
          _tmpSeriesCollectionId = _cursor.getString(_cursorIndexOfSeriesCollectionId);
        }
        final String _tmpReadPercentage;
        if (_cursor.isNull(_cursorIndexOfReadPercentage)) {
          _tmpReadPercentage = null;
        } else {
          _tmpReadPercentage = _cursor.getString(_cursorIndexOfReadPercentage);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpStoryId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpStoryId = null;
        } else {
          _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
        }
        final String _tmpStorySlug;
        if (_cursor.isNull(_cursorIndexOfStorySlug)) {
          _tmpStorySlug = null;
        } else {
          _tmpStorySlug = _cursor.getString(_cursorIndexOfStorySlug);
        }
        // read_time and story_scrollY are read with getLong without the null check applied to the
        // string columns.
        final long _tmpStoryReadTime;
        _tmpStoryReadTime = _cursor.getLong(_cursorIndexOfStoryReadTime);
        final long _tmpStoryScrollY;
        _tmpStoryScrollY = _cursor.getLong(_cursorIndexOfStoryScrollY);
        _result = new ReadSeriesEntity(_tmpSeriesCollectionId,_tmpReadPercentage,_tmpUserId,_tmpStoryId,_tmpStorySlug,_tmpStoryReadTime,_tmpStoryScrollY);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query is released back to Room's pool even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same mapping as findByStoryId, but both story_id and user_id must match. A null for
  // either argument binds NULL, which matches no row, so the result is null.
  @Override
  public ReadSeriesEntity findByStoryAndUser(final String readArticleId, final String userId) {
    final String _sql = "select * from TABLE_SERIES WHERE story_id=? AND user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (readArticleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, readArticleId);
    }
    // Index 2 fills the second placeholder, the user_id condition.
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeriesCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_collection_id");
      final int _cursorIndexOfReadPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "read_percentage");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "story_slug");
      final int _cursorIndexOfStoryReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfStoryScrollY = CursorUtil.getColumnIndexOrThrow(_cursor, "story_scrollY");
      final ReadSeriesEntity _result;
      // A story id and user pair that appears in several rows still yields a single entity, the
      // first row returned.
      if(_cursor.moveToFirst()) {
        final String _tmpSeriesCollectionId;
        if (_cursor.isNull(_cursorIndexOfSeriesCollectionId)) {
          _tmpSeriesCollectionId = null;
        } else {
          _tmpSeriesCollectionId = _cursor.getString(_cursorIndexOfSeriesCollectionId);
        }
        final String _tmpReadPercentage;
        if (_cursor.isNull(_cursorIndexOfReadPercentage)) {
          _tmpReadPercentage = null;
        } else {
          _tmpReadPercentage = _cursor.getString(_cursorIndexOfReadPercentage);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpStoryId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpStoryId = null;
        } else {
          _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
        }
        final String _tmpStorySlug;
        if (_cursor.isNull(_cursorIndexOfStorySlug)) {
          _tmpStorySlug = null;
        } else {
          _tmpStorySlug = _cursor.getString(_cursorIndexOfStorySlug);
        }
        final long _tmpStoryReadTime;
        _tmpStoryReadTime = _cursor.getLong(_cursorIndexOfStoryReadTime);
        final long _tmpStoryScrollY;
        _tmpStoryScrollY = _cursor.getLong(_cursorIndexOfStoryScrollY);
        _result = new ReadSeriesEntity(_tmpSeriesCollectionId,_tmpReadPercentage,_tmpUserId,_tmpStoryId,_tmpStorySlug,_tmpStoryReadTime,_tmpStoryScrollY);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row as a new list in an unspecified order. The list is empty, never null, when
  // the table has no rows.
  @Override
  public List<ReadSeriesEntity> getAll() {
    final String _sql = "select * from TABLE_SERIES ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeriesCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_collection_id");
      final int _cursorIndexOfReadPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "read_percentage");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "story_slug");
      final int _cursorIndexOfStoryReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfStoryScrollY = CursorUtil.getColumnIndexOrThrow(_cursor, "story_scrollY");
      // The list is sized to the row count up front, so it never has to grow while rows are added.
      final List<ReadSeriesEntity> _result = new ArrayList<ReadSeriesEntity>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one, and the
      // loop ends once it passes the last row.
      while(_cursor.moveToNext()) {
        final ReadSeriesEntity _item;
        final String _tmpSeriesCollectionId;
        if (_cursor.isNull(_cursorIndexOfSeriesCollectionId)) {
          _tmpSeriesCollectionId = null;
        } else {
          _tmpSeriesCollectionId = _cursor.getString(_cursorIndexOfSeriesCollectionId);
        }
        final String _tmpReadPercentage;
        if (_cursor.isNull(_cursorIndexOfReadPercentage)) {
          _tmpReadPercentage = null;
        } else {
          _tmpReadPercentage = _cursor.getString(_cursorIndexOfReadPercentage);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpStoryId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpStoryId = null;
        } else {
          _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
        }
        final String _tmpStorySlug;
        if (_cursor.isNull(_cursorIndexOfStorySlug)) {
          _tmpStorySlug = null;
        } else {
          _tmpStorySlug = _cursor.getString(_cursorIndexOfStorySlug);
        }
        final long _tmpStoryReadTime;
        _tmpStoryReadTime = _cursor.getLong(_cursorIndexOfStoryReadTime);
        final long _tmpStoryScrollY;
        _tmpStoryScrollY = _cursor.getLong(_cursorIndexOfStoryScrollY);
        _item = new ReadSeriesEntity(_tmpSeriesCollectionId,_tmpReadPercentage,_tmpUserId,_tmpStoryId,_tmpStorySlug,_tmpStoryReadTime,_tmpStoryScrollY);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sorting by read_time descending and reading only the first row gives the most recently read
  // entry of the series. For example, rows with read_time 10, 30 and 20 return the row with 30.
  // Ties on read_time have no fixed winner, and if no row matches the result is null.
  @Override
  public ReadSeriesEntity findLatestByCollectionId(final String seriesId) {
    final String _sql = "select * from TABLE_SERIES WHERE series_collection_id=? order by read_time DESC  ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (seriesId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, seriesId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeriesCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_collection_id");
      final int _cursorIndexOfReadPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "read_percentage");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "story_slug");
      final int _cursorIndexOfStoryReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfStoryScrollY = CursorUtil.getColumnIndexOrThrow(_cursor, "story_scrollY");
      final ReadSeriesEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpSeriesCollectionId;
        if (_cursor.isNull(_cursorIndexOfSeriesCollectionId)) {
          _tmpSeriesCollectionId = null;
        } else {
          _tmpSeriesCollectionId = _cursor.getString(_cursorIndexOfSeriesCollectionId);
        }
        final String _tmpReadPercentage;
        if (_cursor.isNull(_cursorIndexOfReadPercentage)) {
          _tmpReadPercentage = null;
        } else {
          _tmpReadPercentage = _cursor.getString(_cursorIndexOfReadPercentage);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpStoryId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpStoryId = null;
        } else {
          _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
        }
        final String _tmpStorySlug;
        if (_cursor.isNull(_cursorIndexOfStorySlug)) {
          _tmpStorySlug = null;
        } else {
          _tmpStorySlug = _cursor.getString(_cursorIndexOfStorySlug);
        }
        final long _tmpStoryReadTime;
        _tmpStoryReadTime = _cursor.getLong(_cursorIndexOfStoryReadTime);
        final long _tmpStoryScrollY;
        _tmpStoryScrollY = _cursor.getLong(_cursorIndexOfStoryScrollY);
        _result = new ReadSeriesEntity(_tmpSeriesCollectionId,_tmpReadPercentage,_tmpUserId,_tmpStoryId,_tmpStorySlug,_tmpStoryReadTime,_tmpStoryScrollY);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all rows of one series sorted by ascending read_time, the SQL default direction. Read
  // times 30, 10 and 20 come back as 10, 20, 30. A null seriesId matches nothing and gives an
  // empty list.
  @Override
  public List<ReadSeriesEntity> getByCollectionId(final String seriesId) {
    final String _sql = "select * from TABLE_SERIES WHERE series_collection_id=? order by read_time ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (seriesId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, seriesId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeriesCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_collection_id");
      final int _cursorIndexOfReadPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "read_percentage");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "story_slug");
      final int _cursorIndexOfStoryReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfStoryScrollY = CursorUtil.getColumnIndexOrThrow(_cursor, "story_scrollY");
      final List<ReadSeriesEntity> _result = new ArrayList<ReadSeriesEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadSeriesEntity _item;
        final String _tmpSeriesCollectionId;
        if (_cursor.isNull(_cursorIndexOfSeriesCollectionId)) {
          _tmpSeriesCollectionId = null;
        } else {
          _tmpSeriesCollectionId = _cursor.getString(_cursorIndexOfSeriesCollectionId);
        }
        final String _tmpReadPercentage;
        if (_cursor.isNull(_cursorIndexOfReadPercentage)) {
          _tmpReadPercentage = null;
        } else {
          _tmpReadPercentage = _cursor.getString(_cursorIndexOfReadPercentage);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpStoryId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpStoryId = null;
        } else {
          _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
        }
        final String _tmpStorySlug;
        if (_cursor.isNull(_cursorIndexOfStorySlug)) {
          _tmpStorySlug = null;
        } else {
          _tmpStorySlug = _cursor.getString(_cursorIndexOfStorySlug);
        }
        final long _tmpStoryReadTime;
        _tmpStoryReadTime = _cursor.getLong(_cursorIndexOfStoryReadTime);
        final long _tmpStoryScrollY;
        _tmpStoryScrollY = _cursor.getLong(_cursorIndexOfStoryScrollY);
        // Each row becomes a fresh entity, so changing an item does not affect the stored row
        // until it is written back through insert.
        _item = new ReadSeriesEntity(_tmpSeriesCollectionId,_tmpReadPercentage,_tmpUserId,_tmpStoryId,_tmpStorySlug,_tmpStoryReadTime,_tmpStoryScrollY);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
