package com.ems.masaajidalkuwait.databse;

import a1.g_2;
import a1.h_2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.db.MarkazAlarmDaoImpl;
import app.db.MasjidResponseDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for the MarkazAlarm table, at schema version 1 with no migrations.
 */
public final class AppDatabaseMarkazAlarm_Impl extends AppDatabaseMarkazAlarm {
  private volatile MasjidResponseDao markazAlarmDaoInstance;

  @Override
  protected h_2 h(DatabaseConfiguration configuration) {
    // The hash strings passed to this constructor must match the one written to room_master_table.
    // If they differ, opening an existing file is treated as a schema change.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(g_2 db) {
        // Runs only when the database file is first created. The column list must stay identical
        // to the expected columns in g(), or validation fails.
        db.t("CREATE TABLE IF NOT EXISTS `MarkazAlarm` (`markas_ramdan_description_id` INTEGER NOT NULL, `teacher` TEXT, `subtitle` TEXT, `is_live` TEXT, `time` TEXT, `title` TEXT, `url` TEXT, `video_active` TEXT, `remindAtSelected` INTEGER NOT NULL, `remindAtSaved` INTEGER NOT NULL, `isReminderSet` INTEGER NOT NULL, `AlarmTimeInMilli` INTEGER NOT NULL, PRIMARY KEY(`markas_ramdan_description_id`))");
        db.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 stores the identity hash that Room compares on every open.
        db.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b138bb7db72594b09c1e46a079968a60')");
      }

      @Override
      public void b(g_2 db) {
        // Called when the schema is destructively recreated: the table is dropped and then each
        // callback in h is notified.
        db.t("DROP TABLE IF EXISTS `MarkazAlarm`");
        if (AppDatabaseMarkazAlarm_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabaseMarkazAlarm_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabaseMarkazAlarm_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(g_2 db) {
        if (AppDatabaseMarkazAlarm_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabaseMarkazAlarm_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabaseMarkazAlarm_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(g_2 db) {
        // Assigns a before calling v(db), so that initialization inside v can already see the open
        // database.
        AppDatabaseMarkazAlarm_Impl.this.a = db;
        AppDatabaseMarkazAlarm_Impl.this.v(db);
        if (AppDatabaseMarkazAlarm_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabaseMarkazAlarm_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabaseMarkazAlarm_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(g_2 db) {
      }

      @Override
      public void f(g_2 db) {
        // Called before a migration runs; y0.c_2.b receives the database at that point.
        y0.c_2.b(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(g_2 db) {
        final HashMap<String, y0.g_2.a_2> _columnsMarkazAlarm = new HashMap<String, y0.g_2.a_2>(12);
        // A column's fourth argument is its primary-key position: 1 marks the key, 0 marks every
        // other column.
        _columnsMarkazAlarm.put("markas_ramdan_description_id", new y0.g_2.a_2("markas_ramdan_description_id", "INTEGER", true, 1, null, 1));
        _columnsMarkazAlarm.put("teacher", new y0.g_2.a_2("teacher", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("subtitle", new y0.g_2.a_2("subtitle", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("is_live", new y0.g_2.a_2("is_live", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("time", new y0.g_2.a_2("time", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("title", new y0.g_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("url", new y0.g_2.a_2("url", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("video_active", new y0.g_2.a_2("video_active", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("remindAtSelected", new y0.g_2.a_2("remindAtSelected", "INTEGER", true, 0, null, 1));
        _columnsMarkazAlarm.put("remindAtSaved", new y0.g_2.a_2("remindAtSaved", "INTEGER", true, 0, null, 1));
        _columnsMarkazAlarm.put("isReminderSet", new y0.g_2.a_2("isReminderSet", "INTEGER", true, 0, null, 1));
        _columnsMarkazAlarm.put("AlarmTimeInMilli", new y0.g_2.a_2("AlarmTimeInMilli", "INTEGER", true, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysMarkazAlarm = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesMarkazAlarm = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoMarkazAlarm = new y0.g_2("MarkazAlarm", _columnsMarkazAlarm, _foreignKeysMarkazAlarm, _indicesMarkazAlarm);
        final y0.g_2 _existingMarkazAlarm = y0.g_2.a(db, "MarkazAlarm");
        // Any difference in columns, nullability, key, foreign keys or indices from the live table
        // produces a failed result carrying both descriptions.
        if (!_infoMarkazAlarm.equals(_existingMarkazAlarm)) {
          return new RoomOpenHelper.ValidationResult(false, "MarkazAlarm(com.ems.masaajidalkuwait.model.Markaz).\n"
                  + " Expected:\n" + _infoMarkazAlarm + "\n"
                  + " Found:\n" + _existingMarkazAlarm);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b138bb7db72594b09c1e46a079968a60", "140a6c8f543d91ac4491169d6243386a");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.b).c(configuration.c).b(_openCallback).a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only MarkazAlarm is tracked, so only writes to this table notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MarkazAlarm");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MasjidResponseDao.class, MarkazAlarmDaoImpl.getRequiredConverters());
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
    // No auto-migrations are defined, so the list is empty.
    return Arrays.asList();
  }

  @Override
  public MasjidResponseDao getAlarmDao() {
    // Double-checked locking: the volatile field lets the unlocked read skip the lock after the
    // first creation, and the lock ensures a single DAO instance is built.
    if (markazAlarmDaoInstance != null) {
      return markazAlarmDaoInstance;
    } else {
      synchronized(this) {
        if(markazAlarmDaoInstance == null) {
          markazAlarmDaoInstance = new MarkazAlarmDaoImpl(this);
        }
        return markazAlarmDaoInstance;
      }
    }
  }
}
