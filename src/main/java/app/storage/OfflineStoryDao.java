/*
 * Reads and writes Bookmark rows in TABLE_OFFLINE_STORY through Room. pageIndex maps to the id
 * column, chapterId to story_id, label to story and timestamp to publish_time. The constructor
 * builds one insertion adapter and one shared delete statement for the given database. Each query
 * method acquires a pooled RoomSQLiteQuery, runs it with DBUtil, maps the first row or every row
 * of the cursor to a Bookmark, and closes and releases in finally. getFirst, getLatest and
 * deleteOldest pick a row by MIN(id) or MAX(id), getAll sorts by publish_time, and each write
 * wraps its statement in a transaction.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.progress.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OfflineStoryDao implements OfflineStoryStore {
  /**
   * The database that every adapter, shared statement and query in this class is bound to; its
   * transaction methods wrap the two writes.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insert, which binds one Bookmark per execution of
   * the compiled INSERT OR REPLACE.
   */
  private final EntityInsertionAdapter<Bookmark> __insertAdapterOfBookmark;

  /**
   * Backs deleteOldest. Each acquire must be paired with a release so the compiled statement can
   * be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldest;

  public OfflineStoryDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        // an id of 0 is stored as NULL so that SQLite assigns a new row id
        return "INSERT OR REPLACE INTO `TABLE_OFFLINE_STORY` (`id`,`story_id`,`story`,`publish_time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        // pageIndex is bound to id. A nonzero value such as 7 is written as id 7, and under OR
        // REPLACE a row that conflicts with it on a unique key is replaced rather than duplicated.
        stmt.bindLong(1, value.getPageIndex());
        // Nullable fields bind SQL NULL explicitly because bindString does not accept a null
        // argument.
        if (value.getChapterId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChapterId());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLabel());
        }
        // timestamp is a boxed Long, so a missing publish time is stored as NULL rather than as 0.
        if (value.getTimestamp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getTimestamp());
        }
      }
    };
    this.__preparedStmtOfDeleteOldest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // On an empty table MIN(id) is NULL and id = NULL matches no row, so the delete removes
        // nothing. With ids 3, 7 and 9 it removes row 3.
        final String _query = "DELETE FROM TABLE_OFFLINE_STORY WHERE id = (SELECT MIN(id) FROM TABLE_OFFLINE_STORY)";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed because every mapped column is an int, String or Long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Bookmark getByStoryId(final String id) {
    // With a null id, story_id=? never matches in SQL, so the method returns null. If several rows
    // share a story_id, only the first one the cursor returns is used.
    final String _sql = "select * from TABLE_OFFLINE_STORY WHERE story_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Throws if called from inside a suspending Room transaction, before the blocking query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once. A missing column therefore throws
      // IllegalArgumentException before any row is read, and the order of columns in select * does
      // not matter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStory = CursorUtil.getColumnIndexOrThrow(_cursor, "story");
      final int _cursorIndexOfPublishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_time");
      final Bookmark _result;
      // Only the first row is mapped, and an empty result yields null rather than an empty
      // Bookmark.
      if (_cursor.moveToFirst()) {
        _result = new Bookmark();
        final int _tmpPageIndex;
        // The id column fills pageIndex, the reverse of the binding in the insertion adapter.
        _tmpPageIndex = _cursor.getInt(_cursorIndexOfId);
        _result.setPageIndex(_tmpPageIndex);
        final String _tmpChapterId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpChapterId = null;
        } else {
          _tmpChapterId = _cursor.getString(_cursorIndexOfStoryId);
        }
        _result.setChapterId(_tmpChapterId);
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfStory)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfStory);
        }
        _result.setLabel(_tmpLabel);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfPublishTime)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfPublishTime);
        }
        _result.setTimestamp(_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including when mapping throws: the cursor is closed first, then
      // release hands the query object back to Room's pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Bookmark getLatest() {
    // Picks the row with the highest id. With ids 3, 7 and 9 this is row 9, and an empty table
    // gives null.
    final String _sql = "select * from TABLE_OFFLINE_STORY WHERE id = (SELECT MAX(id) FROM TABLE_OFFLINE_STORY)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStory = CursorUtil.getColumnIndexOrThrow(_cursor, "story");
      final int _cursorIndexOfPublishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_time");
      final Bookmark _result;
      if (_cursor.moveToFirst()) {
        _result = new Bookmark();
        final int _tmpPageIndex;
        _tmpPageIndex = _cursor.getInt(_cursorIndexOfId);
        _result.setPageIndex(_tmpPageIndex);
        final String _tmpChapterId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpChapterId = null;
        } else {
          _tmpChapterId = _cursor.getString(_cursorIndexOfStoryId);
        }
        _result.setChapterId(_tmpChapterId);
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfStory)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfStory);
        }
        _result.setLabel(_tmpLabel);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfPublishTime)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfPublishTime);
        }
        _result.setTimestamp(_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Bookmark getFirst() {
    // Same as getLatest but uses MIN(id): with ids 3, 7 and 9 it returns row 3, the row
    // deleteOldest would remove next.
    final String _sql = "select * from TABLE_OFFLINE_STORY WHERE id = (SELECT MIN(id) FROM TABLE_OFFLINE_STORY)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStory = CursorUtil.getColumnIndexOrThrow(_cursor, "story");
      final int _cursorIndexOfPublishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_time");
      final Bookmark _result;
      if (_cursor.moveToFirst()) {
        _result = new Bookmark();
        final int _tmpPageIndex;
        _tmpPageIndex = _cursor.getInt(_cursorIndexOfId);
        _result.setPageIndex(_tmpPageIndex);
        final String _tmpChapterId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpChapterId = null;
        } else {
          _tmpChapterId = _cursor.getString(_cursorIndexOfStoryId);
        }
        _result.setChapterId(_tmpChapterId);
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfStory)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfStory);
        }
        _result.setLabel(_tmpLabel);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfPublishTime)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfPublishTime);
        }
        _result.setTimestamp(_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteOldest() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldest.acquire();
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the delete back. The statement is released in either case.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldest.release(_stmt);
    }
  }

  @Override
  public void insert(final Bookmark... bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfBookmark.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Bookmark> getAll() {
    // Newest publish_time comes first. SQLite sorts NULL below every value, so bookmarks without a
    // publish time end up last.
    final String _sql = "select * from TABLE_OFFLINE_STORY order by publish_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStory = CursorUtil.getColumnIndexOrThrow(_cursor, "story");
      final int _cursorIndexOfPublishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_time");
      // The list is presized from getCount, and an empty table returns an empty list, never null.
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Bookmark _item;
        _item = new Bookmark();
        final int _tmpPageIndex;
        _tmpPageIndex = _cursor.getInt(_cursorIndexOfId);
        _item.setPageIndex(_tmpPageIndex);
        final String _tmpChapterId;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpChapterId = null;
        } else {
          _tmpChapterId = _cursor.getString(_cursorIndexOfStoryId);
        }
        _item.setChapterId(_tmpChapterId);
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfStory)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfStory);
        }
        _item.setLabel(_tmpLabel);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfPublishTime)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfPublishTime);
        }
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
