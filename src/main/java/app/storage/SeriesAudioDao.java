/*
 * Stores per-story playback progress as PlayedSeriesEntity rows in TABLE_SERIES_AUDIO through
 * Room. The constructor prepares three statements on one database: an INSERT OR REPLACE adapter,
 * an update adapter keyed by story_id, and a shared delete of rows whose played_time is below a
 * bound value. Each lookup binds its arguments, runs a pooled RoomSQLiteQuery, reads all seven
 * columns by name and builds entities through the seven-argument constructor. It then closes the
 * cursor and releases the query in finally. Single-row lookups keep the first cursor row and
 * return null when nothing matches, while list lookups return an empty list.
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

import app.progress.PlayedSeriesEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SeriesAudioDao implements ReadProgressDao {
  /**
   * The database shared by the prepared adapters, the delete statement and every query below.
   */
  private final RoomDatabase __db;

  /**
   * Reused by insert; it binds all seven columns in the same order the entity constructor takes
   * them.
   */
  private final EntityInsertionAdapter<PlayedSeriesEntity> __insertAdapterOfPlayedSeriesEntity;

  /**
   * Binds eight parameters: the seven column values, then the entity's story_id again for the
   * WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<PlayedSeriesEntity> __updateAdapterOfPlayedSeriesEntity;

  /**
   * One parameter, the played_time cutoff.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteStatement;

  /**
   * Creates the adapters and the shared statement once per instance. Their SQL is fixed here, and
   * every later call reuses them.
   */
  public SeriesAudioDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPlayedSeriesEntity = new EntityInsertionAdapter<PlayedSeriesEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes any existing row that clashes with the new one on a unique or primary
        // key before inserting, so saving the same key twice leaves a single row.
        return "INSERT OR REPLACE INTO `TABLE_SERIES_AUDIO` (`series_collection_id`,`played_percentage`,`user_id`,`story_id`,`story_slug`,`played_time`,`audio_played_pos`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayedSeriesEntity value) {
        // Each nullable String column binds NULL explicitly, because bindString does not accept
        // null.
        if (value.getSeriesCollectionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSeriesCollectionId());
        }
        if (value.getPlayedPercentage() == null) {
          stmt.bindNull(2);
        } else {
          // played_percentage is bound as a String here and read back with getString, so callers
          // pass and receive text, not a number.
          stmt.bindString(2, value.getPlayedPercentage());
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
        // storyReadTime goes to played_time and storyScrollY to audio_played_pos. Both are
        // primitive longs, so they need no null branch and are never written as NULL.
        stmt.bindLong(6, value.getStoryReadTime());
        stmt.bindLong(7, value.getStoryScrollY());
      }
    };
    this.__updateAdapterOfPlayedSeriesEntity = new EntityDeletionOrUpdateAdapter<PlayedSeriesEntity>(__db) {
      // OR ABORT stops just this statement on a constraint violation and undoes its own changes.
      // Earlier work in a surrounding transaction is kept.
      @Override
      public String createQuery() {
        // rows are matched by story_id
        return "UPDATE OR ABORT `TABLE_SERIES_AUDIO` SET `series_collection_id` = ?,`played_percentage` = ?,`user_id` = ?,`story_id` = ?,`story_slug` = ?,`played_time` = ?,`audio_played_pos` = ? WHERE `story_id` = ?";
      }

      // Parameters 1 to 7 repeat the insert binding in the same order; parameter 8 is bound
      // separately below.
      @Override
      public void bind(SupportSQLiteStatement stmt, PlayedSeriesEntity value) {
        if (value.getSeriesCollectionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSeriesCollectionId());
        }
        if (value.getPlayedPercentage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlayedPercentage());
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
        // Because the WHERE value is the same story_id that is written, an update cannot move a
        // row to a different story_id. A null story_id binds NULL, matches no row and updates
        // nothing.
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
        // Deletes every row whose played_time is strictly below the cutoff. With rows at 100, 200
        // and 300 and a cutoff of 200, only the row at 100 is removed. A NULL cutoff makes the
        // comparison unknown, so nothing is deleted.
        final String _query = "DELETE FROM TABLE_SERIES_AUDIO WHERE played_time < ?";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed because every column maps to a String or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public PlayedSeriesEntity getLatestBySeriesCollection(final String seriesCollectionId) {
    // DESC puts the highest played_time first, and moveToFirst keeps only that row. For rows at
    // 100, 300 and 200 in one collection, the row at 300 is returned; ties leave the choice to the
    // order SQLite produces.
    final String _sql = "select * from TABLE_SERIES_AUDIO WHERE series_collection_id=? order by played_time DESC  ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (seriesCollectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, seriesCollectionId);
    }
    // Throws if called from inside a suspending Room transaction, before the query runs.
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is read as returned rather than copied into memory first, and
    // no cancellation signal is supplied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by column name, so the column order of select * does not matter, but
      // a renamed or missing column throws IllegalArgumentException.
      final int _cursorIndexOfSeriesCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_collection_id");
      final int _cursorIndexOfPlayedPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "played_percentage");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "story_slug");
      final int _cursorIndexOfPlayedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "played_time");
      final int _cursorIndexOfAudioPlayedPos = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_played_pos");
      final PlayedSeriesEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpSeriesCollectionId;
        if (_cursor.isNull(_cursorIndexOfSeriesCollectionId)) {
          _tmpSeriesCollectionId = null;
        } else {
          _tmpSeriesCollectionId = _cursor.getString(_cursorIndexOfSeriesCollectionId);
        }
        final String _tmpPlayedPercentage;
        if (_cursor.isNull(_cursorIndexOfPlayedPercentage)) {
          _tmpPlayedPercentage = null;
        } else {
          _tmpPlayedPercentage = _cursor.getString(_cursorIndexOfPlayedPercentage);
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
        // played_time fills storyReadTime and audio_played_pos fills storyScrollY, mirroring how
        // the insert adapter binds them.
        _tmpStoryReadTime = _cursor.getLong(_cursorIndexOfPlayedTime);
        final long _tmpStoryScrollY;
        _tmpStoryScrollY = _cursor.getLong(_cursorIndexOfAudioPlayedPos);
        // Arguments follow the constructor order: collection id, percentage, user id, story id,
        // slug, read time, scroll position.
        _result = new PlayedSeriesEntity(_tmpSeriesCollectionId,_tmpPlayedPercentage,_tmpUserId,_tmpStoryId,_tmpStorySlug,_tmpStoryReadTime,_tmpStoryScrollY);
      } else {
        // Returns null when the collection has no rows, and always for a null seriesCollectionId,
        // since = NULL never matches.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlayedSeriesEntity getByStoryAndUser(final String storyId, final String userId) {
    // Both conditions must hold, so a null for either argument binds NULL and the method returns
    // null. With several matching rows, the first one the cursor returns is used, since no order
    // is given.
    final String _sql = "select * from TABLE_SERIES_AUDIO WHERE story_id=? AND user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (storyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storyId);
    }
    // Positions are 1-based and follow the order of the ? marks: story_id first, then user_id.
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
      final int _cursorIndexOfPlayedPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "played_percentage");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "story_slug");
      final int _cursorIndexOfPlayedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "played_time");
      final int _cursorIndexOfAudioPlayedPos = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_played_pos");
      final PlayedSeriesEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpSeriesCollectionId;
        if (_cursor.isNull(_cursorIndexOfSeriesCollectionId)) {
          _tmpSeriesCollectionId = null;
        } else {
          _tmpSeriesCollectionId = _cursor.getString(_cursorIndexOfSeriesCollectionId);
        }
        final String _tmpPlayedPercentage;
        if (_cursor.isNull(_cursorIndexOfPlayedPercentage)) {
          _tmpPlayedPercentage = null;
        } else {
          _tmpPlayedPercentage = _cursor.getString(_cursorIndexOfPlayedPercentage);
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
        _tmpStoryReadTime = _cursor.getLong(_cursorIndexOfPlayedTime);
        final long _tmpStoryScrollY;
        _tmpStoryScrollY = _cursor.getLong(_cursorIndexOfAudioPlayedPos);
        _result = new PlayedSeriesEntity(_tmpSeriesCollectionId,_tmpPlayedPercentage,_tmpUserId,_tmpStoryId,_tmpStorySlug,_tmpStoryReadTime,_tmpStoryScrollY);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including an exception from a column lookup, so no cursor is left open
      // and the query object returns to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlayedSeriesEntity> getAll() {
    // There is no ORDER BY, so rows come back in whatever order SQLite produces them.
    final String _sql = "select * from TABLE_SERIES_AUDIO ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeriesCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_collection_id");
      final int _cursorIndexOfPlayedPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "played_percentage");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "story_slug");
      final int _cursorIndexOfPlayedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "played_time");
      final int _cursorIndexOfAudioPlayedPos = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_played_pos");
      // Presized from getCount; an empty table yields an empty list, never null.
      final List<PlayedSeriesEntity> _result = new ArrayList<PlayedSeriesEntity>(_cursor.getCount());
      // Each cursor row becomes its own entity, and rows are neither merged nor filtered.
      while(_cursor.moveToNext()) {
        final PlayedSeriesEntity _item;
        final String _tmpSeriesCollectionId;
        if (_cursor.isNull(_cursorIndexOfSeriesCollectionId)) {
          _tmpSeriesCollectionId = null;
        } else {
          _tmpSeriesCollectionId = _cursor.getString(_cursorIndexOfSeriesCollectionId);
        }
        final String _tmpPlayedPercentage;
        if (_cursor.isNull(_cursorIndexOfPlayedPercentage)) {
          _tmpPlayedPercentage = null;
        } else {
          _tmpPlayedPercentage = _cursor.getString(_cursorIndexOfPlayedPercentage);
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
        _tmpStoryReadTime = _cursor.getLong(_cursorIndexOfPlayedTime);
        final long _tmpStoryScrollY;
        _tmpStoryScrollY = _cursor.getLong(_cursorIndexOfAudioPlayedPos);
        _item = new PlayedSeriesEntity(_tmpSeriesCollectionId,_tmpPlayedPercentage,_tmpUserId,_tmpStoryId,_tmpStorySlug,_tmpStoryReadTime,_tmpStoryScrollY);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlayedSeriesEntity> getAllBySeriesCollection(final String seriesCollectionId) {
    // Ascending played_time puts the oldest progress first. This is the reverse of
    // getLatestBySeriesCollection, whose result is this list's last element when played_time
    // values differ.
    final String _sql = "select * from TABLE_SERIES_AUDIO WHERE series_collection_id=? order by played_time ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null collection id binds NULL and produces an empty list, not null.
    if (seriesCollectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, seriesCollectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeriesCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_collection_id");
      final int _cursorIndexOfPlayedPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "played_percentage");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "story_slug");
      final int _cursorIndexOfPlayedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "played_time");
      final int _cursorIndexOfAudioPlayedPos = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_played_pos");
      final List<PlayedSeriesEntity> _result = new ArrayList<PlayedSeriesEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlayedSeriesEntity _item;
        final String _tmpSeriesCollectionId;
        if (_cursor.isNull(_cursorIndexOfSeriesCollectionId)) {
          _tmpSeriesCollectionId = null;
        } else {
          _tmpSeriesCollectionId = _cursor.getString(_cursorIndexOfSeriesCollectionId);
        }
        final String _tmpPlayedPercentage;
        if (_cursor.isNull(_cursorIndexOfPlayedPercentage)) {
          _tmpPlayedPercentage = null;
        } else {
          _tmpPlayedPercentage = _cursor.getString(_cursorIndexOfPlayedPercentage);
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
        _tmpStoryReadTime = _cursor.getLong(_cursorIndexOfPlayedTime);
        final long _tmpStoryScrollY;
        _tmpStoryScrollY = _cursor.getLong(_cursorIndexOfAudioPlayedPos);
        _item = new PlayedSeriesEntity(_tmpSeriesCollectionId,_tmpPlayedPercentage,_tmpUserId,_tmpStoryId,_tmpStorySlug,_tmpStoryReadTime,_tmpStoryScrollY);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlayedSeriesEntity getByStoryId(final String storyId) {
    // Matches on story_id alone, unlike getByStoryAndUser, so the first row for the story is
    // returned whichever user it belongs to.
    final String _sql = "select * from TABLE_SERIES_AUDIO WHERE story_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (storyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storyId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSeriesCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "series_collection_id");
      final int _cursorIndexOfPlayedPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "played_percentage");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStorySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "story_slug");
      final int _cursorIndexOfPlayedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "played_time");
      final int _cursorIndexOfAudioPlayedPos = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_played_pos");
      final PlayedSeriesEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpSeriesCollectionId;
        if (_cursor.isNull(_cursorIndexOfSeriesCollectionId)) {
          _tmpSeriesCollectionId = null;
        } else {
          _tmpSeriesCollectionId = _cursor.getString(_cursorIndexOfSeriesCollectionId);
        }
        final String _tmpPlayedPercentage;
        if (_cursor.isNull(_cursorIndexOfPlayedPercentage)) {
          _tmpPlayedPercentage = null;
        } else {
          _tmpPlayedPercentage = _cursor.getString(_cursorIndexOfPlayedPercentage);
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
        _tmpStoryReadTime = _cursor.getLong(_cursorIndexOfPlayedTime);
        final long _tmpStoryScrollY;
        _tmpStoryScrollY = _cursor.getLong(_cursorIndexOfAudioPlayedPos);
        _result = new PlayedSeriesEntity(_tmpSeriesCollectionId,_tmpPlayedPercentage,_tmpUserId,_tmpStoryId,_tmpStorySlug,_tmpStoryReadTime,_tmpStoryScrollY);
      } else {
        // An unknown or null story id returns null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final PlayedSeriesEntity entity) {
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If it throws, setTransactionSuccessful is skipped
    // and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      // The adapter acquires its compiled statement, binds this entity's seven values and executes
      // it once.
      __insertAdapterOfPlayedSeriesEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
