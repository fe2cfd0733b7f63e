package com.ems.masaajidalkuwait.databse;

import a1.g_2;
import a1.h_2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.db.MasjidDao;
import app.db.MasjidDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database holding masjid_table, at schema version 1 with no migrations.
 */
public final class AppDatabasePrePopulated_Impl extends AppDatabasePrePopulated {
  private volatile MasjidDao masjidDaoInstance;

  @Override
  protected h_2 h(DatabaseConfiguration configuration) {
    // The hash strings passed here must equal the value inserted into room_master_table. A
    // mismatch makes an existing file count as a different schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(g_2 db) {
        // Runs only when the database file is created. masaajid_id is the only NOT NULL column;
        // every other column accepts null.
        db.t("CREATE TABLE IF NOT EXISTS `masjid_table` (`area` TEXT, `rain_status` TEXT, `image` TEXT, `latitude` TEXT, `masaajid_id` INTEGER NOT NULL, `eid_status` TEXT, `masaajid_name` TEXT, `ihthikaf_status` TEXT, `markaz_status` TEXT, `eclipse_status` TEXT, `lunar_status` TEXT, `masaajid_name_ar` TEXT, `logo` TEXT, `image_status` TEXT, `longitude` TEXT, `masjid_type` TEXT, `status` TEXT, `closed_status` TEXT, PRIMARY KEY(`masaajid_id`))");
        db.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that is checked each time the database is opened.
        db.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '17b5eb424c7d22622b5d00cc1316925d')");
      }

      @Override
      public void b(g_2 db) {
        // Destructive recreate: the table is dropped, then each registered callback in h is
        // notified.
        db.t("DROP TABLE IF EXISTS `masjid_table`");
        if (AppDatabasePrePopulated_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabasePrePopulated_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabasePrePopulated_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(g_2 db) {
        if (AppDatabasePrePopulated_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabasePrePopulated_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabasePrePopulated_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(g_2 db) {
        // a must be set before v(db) runs, so that setup inside v can use the open database.
        AppDatabasePrePopulated_Impl.this.a = db;
        AppDatabasePrePopulated_Impl.this.v(db);
        if (AppDatabasePrePopulated_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabasePrePopulated_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabasePrePopulated_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(g_2 db) {
      }

      @Override
      public void f(g_2 db) {
        // Pre-migration hook; the database is handed to y0.c_2.b before any migration runs.
        y0.c_2.b(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(g_2 db) {
        // Capacity 18 matches the eighteen columns declared in the CREATE statement.
        final HashMap<String, y0.g_2.a_2> _columnsMasjidTable = new HashMap<String, y0.g_2.a_2>(18);
        _columnsMasjidTable.put("area", new y0.g_2.a_2("area", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("rain_status", new y0.g_2.a_2("rain_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("image", new y0.g_2.a_2("image", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("latitude", new y0.g_2.a_2("latitude", "TEXT", false, 0, null, 1));
        // masaajid_id is marked notNull with primary-key position 1. Every other column has
        // position 0.
        _columnsMasjidTable.put("masaajid_id", new y0.g_2.a_2("masaajid_id", "INTEGER", true, 1, null, 1));
        _columnsMasjidTable.put("eid_status", new y0.g_2.a_2("eid_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("masaajid_name", new y0.g_2.a_2("masaajid_name", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("ihthikaf_status", new y0.g_2.a_2("ihthikaf_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("markaz_status", new y0.g_2.a_2("markaz_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("eclipse_status", new y0.g_2.a_2("eclipse_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("lunar_status", new y0.g_2.a_2("lunar_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("masaajid_name_ar", new y0.g_2.a_2("masaajid_name_ar", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("logo", new y0.g_2.a_2("logo", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("image_status", new y0.g_2.a_2("image_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("longitude", new y0.g_2.a_2("longitude", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("masjid_type", new y0.g_2.a_2("masjid_type", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("status", new y0.g_2.a_2("status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("closed_status", new y0.g_2.a_2("closed_status", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysMasjidTable = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesMasjidTable = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoMasjidTable = new y0.g_2("masjid_table", _columnsMasjidTable, _foreignKeysMasjidTable, _indicesMasjidTable);
        final y0.g_2 _existingMasjidTable = y0.g_2.a(db, "masjid_table");
        // The expected schema must match the on-disk table exactly, otherwise opening fails and
        // the message shows both schemas.
        if (!_infoMasjidTable.equals(_existingMasjidTable)) {
          return new RoomOpenHelper.ValidationResult(false, "masjid_table(com.ems.masaajidalkuwait.databse.MasjidDbItem).\n"
                  + " Expected:\n" + _infoMasjidTable + "\n"
                  + " Found:\n" + _existingMasjidTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "17b5eb424c7d22622b5d00cc1316925d", "f19fde80ee8640314ebe175ef7bc10b2");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.b).c(configuration.c).b(_openCallback).a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are invalidated only for writes to masjid_table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "masjid_table");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MasjidDao.class, MasjidDaoImpl.getRequiredConverters());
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
    // No auto-migration specs exist, so an empty list is returned.
    return Arrays.asList();
  }

  @Override
  public MasjidDao getPrePopulatedDao() {
    // Lazy singleton DAO: the volatile field makes the unlocked fast path valid, and synchronized
    // ensures only one instance is created.
    if (masjidDaoInstance != null) {
      return masjidDaoInstance;
    } else {
      synchronized(this) {
        if(masjidDaoInstance == null) {
          masjidDaoInstance = new MasjidDaoImpl(this);
        }
        return masjidDaoInstance;
      }
    }
  }
}
