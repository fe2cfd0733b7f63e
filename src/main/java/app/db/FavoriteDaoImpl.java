/*
 * Room-style data access for the FavDB table, mapping each CountryEntry's name to column id and
 * its data to column data. The constructor builds the SQL adapters once against the shared
 * RoomDatabase. Each write method first asserts it is not inside a suspending transaction. It then
 * runs its statement in a transaction that commits only if the statement returns without throwing.
 * getAll copies every row through a cursor into fresh CountryEntry objects.
 */
package app.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FavoriteDaoImpl implements CountryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CountryEntry> __insertionAdapterOfCountryEntity;

  private final EntityDeletionOrUpdateAdapter<CountryEntry> __deletionAdapterOfCountryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final EntityDeletionOrUpdateAdapter<CountryEntry> __updateAdapterOfCountryEntity;

  public FavoriteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCountryEntity = new EntityInsertionAdapter<CountryEntry>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row whose id already exists is overwritten instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `FavDB` (`id`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountryEntry value) {
        // A null field binds SQL NULL rather than passing null to bindString; index 1 is id and
        // index 2 is data.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
      }
    };
    this.__deletionAdapterOfCountryEntity = new EntityDeletionOrUpdateAdapter<CountryEntry>(__db) {
      @Override
      public String createQuery() {
        // Matches on the key column alone, so bind fills only the name.
        return "DELETE FROM `FavDB` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountryEntry value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
      }
    };
    // Compiled once and reused across calls; every acquire must be paired with a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FavDB";
        return _query;
      }
    };
    this.__updateAdapterOfCountryEntity = new EntityDeletionOrUpdateAdapter<CountryEntry>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 and 2 carry the new values and 3 locates the row; OR ABORT stops the
        // statement on a constraint conflict.
        return "UPDATE OR ABORT `FavDB` SET `id` = ?,`data` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountryEntry value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
      }
    };
  }

  @Override
  public void insert(final CountryEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // The finally ends the transaction even on failure; without setTransactionSuccessful() it
    // rolls back.
    try {
      // Runs the delete adapter, so the row whose id equals entry.name is removed rather than
      // added.
      __deletionAdapterOfCountryEntity.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CountryEntry> getAll() {
    final String _sql = "SELECT * FROM FavDB";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, and the call throws if the result lacks id or data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      // Presized to the row count; an empty table yields an empty list, not null.
      final List<CountryEntry> _result = new ArrayList<CountryEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CountryEntry _item;
        _item = new CountryEntry();
        final String _tmpName;
        // A NULL id reads back as a null name, the reverse of how bind stored it.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfId);
        }
        _item.name = _tmpName;
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        _item.setData(_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both are freed in finally, so the cursor and pooled query are released even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void update(final CountryEntry value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes through INSERT OR REPLACE, so a new id creates a row and an existing id is
      // overwritten.
      __insertionAdapterOfCountryEntity.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empty because both columns are plain strings that need no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
