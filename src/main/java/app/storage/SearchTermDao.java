/*
 * Stores search terms in TABLE_SEARCH through Room. The constructor prepares an INSERT OR REPLACE
 * adapter and a delete-by-term adapter on the same database. insert runs the insertion inside a
 * transaction that rolls back if the statement throws.
 */
package app.storage;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.progress.SearchTerm;

import java.util.Collections;
import java.util.List;

public final class SearchTermDao implements SearchTermStore {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SearchTerm> __insertAdapterOfSearchTerm;

  private final EntityDeletionOrUpdateAdapter<SearchTerm> __deleteAdapterOfSearchTerm;

  public SearchTermDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSearchTerm = new EntityInsertionAdapter<SearchTerm>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a term that conflicts with an existing row on a unique key replaces
        // that row instead of failing.
        return "INSERT OR REPLACE INTO `TABLE_SEARCH` (`search_term`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchTerm value) {
        if (value.getSearchTerm() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSearchTerm());
        }
      }
    };
    this.__deleteAdapterOfSearchTerm = new EntityDeletionOrUpdateAdapter<SearchTerm>(__db) {
      @Override
      public String createQuery() {
        // Matches the exact term. A null term binds NULL, and search_term = NULL matches no row,
        // so nothing is deleted.
        return "DELETE FROM `TABLE_SEARCH` WHERE `search_term` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchTerm value) {
        if (value.getSearchTerm() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSearchTerm());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final SearchTerm searchTerm) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its compiled statement, binds the one term and executes it, all
      // within the transaction opened above.
      __insertAdapterOfSearchTerm.insert(searchTerm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
