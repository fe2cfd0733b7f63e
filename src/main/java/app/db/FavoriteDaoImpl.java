package app.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import a1.k_2;
import w0.g_2;
import w0.h_2;
import w0.m_2;
import w0.n_2;
import y0.b_2;
import y0.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the FavDB table, keyed by `id`, which maps to the entry's name field.
 */
public final class FavoriteDaoImpl implements CountryDao {
  private final RoomDatabase __db;

  private final h_2<CountryEntry> __insertionAdapterOfCountryEntity;

  private final g_2<CountryEntry> __deletionAdapterOfCountryEntity;

  private final n_2 __preparedStmtOfDeleteAll;

  private final g_2<CountryEntry> __updateAdapterOfCountryEntity;

  public FavoriteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Insert with replace, so a second insert of the same id overwrites its data instead of
    // failing.
    this.__insertionAdapterOfCountryEntity = new h_2<CountryEntry>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `FavDB` (`id`,`data`) VALUES (?,?)";
      }

      @Override
      public void g(k_2 stmt, CountryEntry value) {
        // A null field binds SQL NULL so the statement never receives a null string.
        if (value.name == null) {
          stmt.D(1);
        } else {
          stmt.u(1, value.name);
        }
        if (value.getData() == null) {
          stmt.D(2);
        } else {
          stmt.u(2, value.getData());
        }
      }
    };
    this.__deletionAdapterOfCountryEntity = new g_2<CountryEntry>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `FavDB` WHERE `id` = ?";
      }

      @Override
      public void g(k_2 stmt, CountryEntry value) {
        if (value.name == null) {
          stmt.D(1);
        } else {
          stmt.u(1, value.name);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new n_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM FavDB";
        return _query;
      }
    };
    // The third placeholder repeats name so the WHERE clause matches the row being rewritten.
    this.__updateAdapterOfCountryEntity = new g_2<CountryEntry>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `FavDB` SET `id` = ?,`data` = ? WHERE `id` = ?";
      }

      @Override
      public void g(k_2 stmt, CountryEntry value) {
        if (value.name == null) {
          stmt.D(1);
        } else {
          stmt.u(1, value.name);
        }
        if (value.getData() == null) {
          stmt.D(2);
        } else {
          stmt.u(2, value.getData());
        }
        if (value.name == null) {
          stmt.D(3);
        } else {
          stmt.u(3, value.name);
        }
      }
    };
  }

  /**
   * Runs the deletion adapter, so this call removes the row with the entry's id rather than adding
   * one.
   */
  @Override
  public void insert(final CountryEntry employee) {
    __db.d();
    __db.e();
    // The finally ends the transaction even on failure; without C() it rolls back.
    try {
      __deletionAdapterOfCountryEntity.h(employee);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public List<CountryEntry> getAll() {
    final String _sql = "SELECT * FROM FavDB";
    final m_2 _statement = m_2.c(_sql, 0);
    __db.d();
    // Each row is rebuilt field by field; NULL columns stay null on the entry.
    final Cursor _cursor = c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfData = b_2.e(_cursor, "data");
      final List<CountryEntry> _result = new ArrayList<CountryEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CountryEntry _item;
        _item = new CountryEntry();
        final String _tmpName;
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
      // The cursor and the statement are released in finally, even when reading throws.
      _cursor.close();
      _statement.n();
    }
  }

  @Override
  public void deleteAll() {
    __db.d();
    // The prepared statement is acquired before the transaction and given back in finally so it
    // can be reused.
    final k_2 _stmt = __preparedStmtOfDeleteAll.a();
    __db.e();
    try {
      _stmt.y();
      __db.C();
    } finally {
      __db.i();
      __preparedStmtOfDeleteAll.f(_stmt);
    }
  }

  /**
   * Runs the insert-or-replace adapter, so updating an id that does not exist inserts it.
   */
  @Override
  public void update(final CountryEntry value) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfCountryEntity.i(value);
      __db.C();
    } finally {
      __db.i();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
