package com.ems.masaajidalkuwait.databse;

import a1.g_2;
import a1.h_2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.db.CountryDao;
import app.db.FavoriteDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database holding the FavDB table, at schema version 1 with no migrations.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile CountryDao favDaoInstance;

  @Override
  protected h_2 h(DatabaseConfiguration configuration) {
    // The identity hash given here must equal the one stored in room_master_table, or an existing
    // file is treated as a different schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(g_2 db) {
        // id is the non-null text primary key, so inserting a second row with the same id
        // conflicts with the first.
        db.t("CREATE TABLE IF NOT EXISTS `FavDB` (`id` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`id`))");
        db.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash that is checked each time the database is opened.
        db.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '53be967e6f1ef8e452a5e36486772a29')");
      }

      @Override
      public void b(g_2 db) {
        // Destructive recreate drops FavDB, then notifies each callback in h.
        db.t("DROP TABLE IF EXISTS `FavDB`");
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(g_2 db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(g_2 db) {
        // Sets a before v(db), so that work done in v already sees the open database.
        AppDatabase_Impl.this.a = db;
        AppDatabase_Impl.this.v(db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(g_2 db) {
      }

      @Override
      public void f(g_2 db) {
        y0.c_2.b(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(g_2 db) {
        // Capacity 2 matches the two columns id and data.
        final HashMap<String, y0.g_2.a_2> _columnsFavDB = new HashMap<String, y0.g_2.a_2>(2);
        _columnsFavDB.put("id", new y0.g_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsFavDB.put("data", new y0.g_2.a_2("data", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysFavDB = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesFavDB = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoFavDB = new y0.g_2("FavDB", _columnsFavDB, _foreignKeysFavDB, _indicesFavDB);
        final y0.g_2 _existingFavDB = y0.g_2.a(db, "FavDB");
        // A mismatch between the expected and live FavDB schemas fails the open with both
        // descriptions.
        if (!_infoFavDB.equals(_existingFavDB)) {
          return new RoomOpenHelper.ValidationResult(false, "FavDB(com.ems.masaajidalkuwait.databse.FavDB).\n"
                  + " Expected:\n" + _infoFavDB + "\n"
                  + " Found:\n" + _existingFavDB);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "53be967e6f1ef8e452a5e36486772a29", "a64f7ad9977a6e170d350df5fb217944");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.b).c(configuration.c).b(_openCallback).a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified only on writes to FavDB.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FavDB");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CountryDao.class, FavoriteDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends x0.a_2>> o() {
    final HashSet<Class<? extends x0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends x0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<x0.b_2> j(
      Map<Class<? extends x0.a_2>, x0.a_2> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public CountryDao getMasjidDao() {
    // The volatile field and the second null check inside the lock ensure a single FavoriteDaoImpl
    // is created, even under concurrent first calls.
    if (favDaoInstance != null) {
      return favDaoInstance;
    } else {
      synchronized(this) {
        if(favDaoInstance == null) {
          favDaoInstance = new FavoriteDaoImpl(this);
        }
        return favDaoInstance;
      }
    }
  }
}
