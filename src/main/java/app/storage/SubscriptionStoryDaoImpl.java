/*
 * Stores SyncRecord objects in TABLE_SUBSCRIPTION_STORIES and reads them all back, newest first.
 * The insert adapter writes attempts into id, the timestamp into read_time as a nullable long
 * through DateConverter, and payload into story_id. getAll reverses that mapping row by row, and
 * the shared statement deletes every row.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import converters.DateConverter;
import app.progress.SyncRecord;
import app.progress.SubscriptionStoryDao;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SubscriptionStoryDaoImpl implements SubscriptionStoryDao {
  private final RoomDatabase __db;

  // Inserts with OR ABORT, so a row that breaks a constraint raises an error instead of replacing
  // an existing row.
  private final EntityInsertionAdapter<SyncRecord> __insertionAdapterOfSyncRecord;

  // Converts between Date and the Long kept in read_time in both directions. The same instance
  // serves the insert adapter and getAll.
  private final DateConverter converter = new DateConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteStatement;

  public SubscriptionStoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncRecord = new EntityInsertionAdapter<SyncRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) inserts NULL into id when attempts is 0, and inserts any other attempts
        // value as given.
        return "INSERT OR ABORT INTO `TABLE_SUBSCRIPTION_STORIES` (`id`,`read_time`,`story_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncRecord value) {
        stmt.bindLong(1, value.getAttempts());
        final Long _tmp;
        // The converter may return null, and in that case read_time is bound as NULL.
        _tmp = converter.toTimestamp(value.getTimestamp());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getPayload() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPayload());
        }
      }
    };
    this.__preparedStmtOfDeleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no WHERE clause, so running it clears every row of the table.
        final String _query = "DELETE from TABLE_SUBSCRIPTION_STORIES";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Rows come back newest read_time first. Rows with a NULL read_time sort last, because SQLite
  // orders NULL below every number, and their null value is passed to the converter.
  @Override
  public List<SyncRecord> getAll() {
    final String _sql = "select * from TABLE_SUBSCRIPTION_STORIES order by read_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final List<SyncRecord> _result = new ArrayList<SyncRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SyncRecord _item;
        _item = new SyncRecord();
        final int _tmpAttempts;
        // The id column is read back into attempts, the reverse of how insert wrote attempts into
        // id.
        _tmpAttempts = _cursor.getInt(_cursorIndexOfId);
        _item.setAttempts(_tmpAttempts);
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = converter.toDate(_tmp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        _item.setPayload(_tmpPayload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
