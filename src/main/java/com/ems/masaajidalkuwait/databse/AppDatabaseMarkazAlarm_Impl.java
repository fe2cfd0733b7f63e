/*
 * Room database implementation for the single MarkazAlarm table. createOpenHelper plugs a
 * RoomOpenHelper delegate into the configured SQLite helper factory, so table creation,
 * destructive drops, schema validation and open callbacks all run through the delegate methods
 * below. After onOpen has stored the database and started the invalidation tracker, clearAllTables
 * and the DAO built lazily by getAlarmDao both work on that same database.
 */
package com.ems.masaajidalkuwait.databse;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import app.db.MarkazAlarmDaoImpl;
import app.db.MasjidResponseDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabaseMarkazAlarm_Impl extends AppDatabaseMarkazAlarm {
  /**
   * Created on the first getAlarmDao call; volatile so that a thread skipping the lock still sees
   * a fully published instance.
   */
  private volatile MasjidResponseDao markazAlarmDaoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version argument is 1; RoomOpenHelper compares it with the stored database
    // version to decide whether a migration or a destructive drop is needed.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The columns and NOT NULL flags here must agree with the expectations built in
        // onValidateSchema, or the table fails validation on open; markas_ramdan_description_id is
        // the only primary-key column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MarkazAlarm` (`markas_ramdan_description_id` INTEGER NOT NULL, `teacher` TEXT, `subtitle` TEXT, `is_live` TEXT, `time` TEXT, `title` TEXT, `url` TEXT, `video_active` TEXT, `remindAtSelected` INTEGER NOT NULL, `remindAtSaved` INTEGER NOT NULL, `isReminderSet` INTEGER NOT NULL, `AlarmTimeInMilli` INTEGER NOT NULL, PRIMARY KEY(`markas_ramdan_description_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash, the same string passed to RoomOpenHelper below, so a
        // later open can detect a schema change.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b138bb7db72594b09c1e46a079968a60')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Runs on destructive migration: the table is dropped first, then each registered callback
        // gets onDestructiveMigration; mCallbacks is null when none were registered.
        db.execSQL("DROP TABLE IF EXISTS `MarkazAlarm`");
        if (AppDatabaseMarkazAlarm_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabaseMarkazAlarm_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabaseMarkazAlarm_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (AppDatabaseMarkazAlarm_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabaseMarkazAlarm_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabaseMarkazAlarm_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before internalInitInvalidationTracker so the tracker and the rest of
        // the class use the same open database; callbacks are notified only once the tracker is
        // ready.
        AppDatabaseMarkazAlarm_Impl.this.mDatabase = db;
        AppDatabaseMarkazAlarm_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabaseMarkazAlarm_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabaseMarkazAlarm_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabaseMarkazAlarm_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Called before a migration runs; DBUtil.dropFtsSyncTriggers receives the database at that point.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column gives name, affinity, not-null flag and primary-key position: position 1
        // only for markas_ramdan_description_id, 0 for the other eleven columns.
        final HashMap<String, TableInfo.Column> _columnsMarkazAlarm = new HashMap<String, TableInfo.Column>(12);
        _columnsMarkazAlarm.put("markas_ramdan_description_id", new TableInfo.Column("markas_ramdan_description_id", "INTEGER", true, 1, null, 1));
        _columnsMarkazAlarm.put("teacher", new TableInfo.Column("teacher", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("is_live", new TableInfo.Column("is_live", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("video_active", new TableInfo.Column("video_active", "TEXT", false, 0, null, 1));
        _columnsMarkazAlarm.put("remindAtSelected", new TableInfo.Column("remindAtSelected", "INTEGER", true, 0, null, 1));
        _columnsMarkazAlarm.put("remindAtSaved", new TableInfo.Column("remindAtSaved", "INTEGER", true, 0, null, 1));
        _columnsMarkazAlarm.put("isReminderSet", new TableInfo.Column("isReminderSet", "INTEGER", true, 0, null, 1));
        _columnsMarkazAlarm.put("AlarmTimeInMilli", new TableInfo.Column("AlarmTimeInMilli", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarkazAlarm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMarkazAlarm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMarkazAlarm = new TableInfo("MarkazAlarm", _columnsMarkazAlarm, _foreignKeysMarkazAlarm, _indicesMarkazAlarm);
        // TableInfo.read reads the real table from disk; any difference in columns, foreign keys
        // or indices makes equals return false.
        final TableInfo _existingMarkazAlarm = TableInfo.read(db, "MarkazAlarm");
        if (!_infoMarkazAlarm.equals(_existingMarkazAlarm)) {
          // The failure message carries both descriptions so the mismatch can be seen;
          // RoomOpenHelper then refuses to open the database.
          return new RoomOpenHelper.ValidationResult(false, "MarkazAlarm(com.ems.masaajidalkuwait.model.Markaz).\n"
                  + " Expected:\n" + _infoMarkazAlarm + "\n"
                  + " Found:\n" + _existingMarkazAlarm);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b138bb7db72594b09c1e46a079968a60", "140a6c8f543d91ac4491169d6243386a");
    // The database name from the configuration and the callback above go to whichever helper
    // factory the configuration holds.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the configuration allows main-thread queries; the delete
    // runs inside a transaction so it either fully applies or not at all.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MarkazAlarm`");
      super.setTransactionSuccessful();
    } finally {
      // Because endTransaction sits in finally, the delete is rolled back if
      // setTransactionSuccessful was never reached, for example when execSQL throws.
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so MarkazAlarm is the only table whose writes notify
    // observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MarkazAlarm");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by the DAO interface; the converter list comes from MarkazAlarmDaoImpl.
    _typeConvertersMap.put(MasjidResponseDao.class, MarkazAlarmDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations: both the spec set here and the migration list below are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public MasjidResponseDao getAlarmDao() {
    // Double-checked locking: the unlocked read serves every call after the first, and the second
    // null check under the lock stops two threads from each building a MarkazAlarmDaoImpl.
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
