/*
 * Room database implementation holding one table, masjid_table, keyed by the integer masaajid_id
 * with seventeen nullable TEXT columns. createOpenHelper hands a RoomOpenHelper delegate to the
 * configured helper factory, so creation, destructive drops, validation and open callbacks go
 * through the delegate below. onOpen records the database and starts invalidation tracking, after
 * which clearAllTables and the DAO returned by getPrePopulatedDao act on that database.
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

import app.db.MasjidDao;
import app.db.MasjidDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabasePrePopulated_Impl extends AppDatabasePrePopulated {
  /**
   * Filled on first use by getPrePopulatedDao; volatile so that the unlocked read there sees a
   * completely constructed MasjidDaoImpl.
   */
  private volatile MasjidDao masjidDaoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1 is given to RoomOpenHelper, which checks it against the version stored in
    // the file to choose between opening, migrating or dropping.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Only masaajid_id is NOT NULL; every other column accepts null. This DDL and the
        // expectations in onValidateSchema must stay in step, or validation fails when the table
        // is opened.
        db.execSQL("CREATE TABLE IF NOT EXISTS `masjid_table` (`area` TEXT, `rain_status` TEXT, `image` TEXT, `latitude` TEXT, `masaajid_id` INTEGER NOT NULL, `eid_status` TEXT, `masaajid_name` TEXT, `ihthikaf_status` TEXT, `markaz_status` TEXT, `eclipse_status` TEXT, `lunar_status` TEXT, `masaajid_name_ar` TEXT, `logo` TEXT, `image_status` TEXT, `longitude` TEXT, `masjid_type` TEXT, `status` TEXT, `closed_status` TEXT, PRIMARY KEY(`masaajid_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash into row 42; the same string is passed to RoomOpenHelper below
        // and compared against this row on later opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '17b5eb424c7d22622b5d00cc1316925d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // On a destructive migration the table goes first, then every registered callback is told
        // via onDestructiveMigration; a null mCallbacks means no callbacks were registered and the
        // loop is skipped.
        db.execSQL("DROP TABLE IF EXISTS `masjid_table`");
        if (AppDatabasePrePopulated_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabasePrePopulated_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabasePrePopulated_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Fires only when the database file is first created; each registered callback receives
        // the new database.
        if (AppDatabasePrePopulated_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabasePrePopulated_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabasePrePopulated_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Storing mDatabase before internalInitInvalidationTracker keeps the tracker and the rest
        // of the class on the same connection; user callbacks run after both steps.
        AppDatabasePrePopulated_Impl.this.mDatabase = db;
        AppDatabasePrePopulated_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabasePrePopulated_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabasePrePopulated_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabasePrePopulated_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Pre-migration hook; the database is handed to DBUtil.dropFtsSyncTriggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Capacity 18 matches the eighteen columns put below. In each Column the fourth argument
        // is the primary-key position: 1 for masaajid_id, 0 for the others.
        final HashMap<String, TableInfo.Column> _columnsMasjidTable = new HashMap<String, TableInfo.Column>(18);
        _columnsMasjidTable.put("area", new TableInfo.Column("area", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("rain_status", new TableInfo.Column("rain_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("masaajid_id", new TableInfo.Column("masaajid_id", "INTEGER", true, 1, null, 1));
        _columnsMasjidTable.put("eid_status", new TableInfo.Column("eid_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("masaajid_name", new TableInfo.Column("masaajid_name", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("ihthikaf_status", new TableInfo.Column("ihthikaf_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("markaz_status", new TableInfo.Column("markaz_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("eclipse_status", new TableInfo.Column("eclipse_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("lunar_status", new TableInfo.Column("lunar_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("masaajid_name_ar", new TableInfo.Column("masaajid_name_ar", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("image_status", new TableInfo.Column("image_status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("masjid_type", new TableInfo.Column("masjid_type", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsMasjidTable.put("closed_status", new TableInfo.Column("closed_status", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are expected, so any index found on the real table makes
        // validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMasjidTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMasjidTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMasjidTable = new TableInfo("masjid_table", _columnsMasjidTable, _foreignKeysMasjidTable, _indicesMasjidTable);
        // Reads the actual table definition; equals compares columns, foreign keys and indices
        // against the expected TableInfo.
        final TableInfo _existingMasjidTable = TableInfo.read(db, "masjid_table");
        if (!_infoMasjidTable.equals(_existingMasjidTable)) {
          // The message prints the expected and found tables side by side; a false result stops
          // RoomOpenHelper from opening the database.
          return new RoomOpenHelper.ValidationResult(false, "masjid_table(com.ems.masaajidalkuwait.databse.MasjidDbItem).\n"
                  + " Expected:\n" + _infoMasjidTable + "\n"
                  + " Found:\n" + _existingMasjidTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "17b5eb424c7d22622b5d00cc1316925d", "f19fde80ee8640314ebe175ef7bc10b2");
    // The configured database name and the callback above are handed to the factory held in the
    // configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Rejects main-thread calls unless main-thread queries were allowed; the delete runs inside a
    // transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `masjid_table`");
      super.setTransactionSuccessful();
    } finally {
      // In finally so that the transaction always ends; if setTransactionSuccessful was not
      // reached, the delete is rolled back.
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // masjid_table is the only observed table; the empty maps mean no shadow tables and no views
    // map onto it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "masjid_table");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The MasjidDao interface is the key; the converter classes it needs are listed by
    // MasjidDaoImpl.
    _typeConvertersMap.put(MasjidDao.class, MasjidDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Nothing is registered for auto-migration: both the spec set and the migration list are
    // empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public MasjidDao getPrePopulatedDao() {
    // Fast path without locking; when the field is still null, the synchronized block checks again
    // so that only one MasjidDaoImpl is ever created per database instance.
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
