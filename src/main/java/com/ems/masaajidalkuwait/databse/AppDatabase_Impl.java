/*
 * Room database implementation for a single FavDB table of id and data text columns, with id as
 * the primary key. createOpenHelper wires the RoomOpenHelper delegate below into the configured
 * helper factory. After onOpen stores the database and starts invalidation tracking,
 * clearAllTables and the FavoriteDaoImpl handed out by getMasjidDao use that database.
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

import app.db.CountryDao;
import app.db.FavoriteDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Set once by getMasjidDao; volatile so the unlocked read there sees a fully built
   * FavoriteDaoImpl.
   */
  private volatile CountryDao favDaoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // id is TEXT NOT NULL and the primary key, data is nullable; onValidateSchema expects
        // exactly these two columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FavDB` (`id` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 keeps the identity hash; RoomOpenHelper receives the same string below and checks
        // it on later opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '53be967e6f1ef8e452a5e36486772a29')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // The drop happens before callbacks receive onDestructiveMigration; the loop is skipped
        // when mCallbacks is null.
        db.execSQL("DROP TABLE IF EXISTS `FavDB`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned before the invalidation tracker starts, and callbacks run only
        // after both.
        AppDatabase_Impl.this.mDatabase = db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsFavDB = new HashMap<String, TableInfo.Column>(2);
        // Primary-key position 1 for id and 0 for data; the not-null flags match the DDL above.
        _columnsFavDB.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsFavDB.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavDB = new TableInfo("FavDB", _columnsFavDB, _foreignKeysFavDB, _indicesFavDB);
        // Any difference between the stored FavDB table and the expected TableInfo makes equals
        // false, and the open is then rejected with both descriptions in the message.
        final TableInfo _existingFavDB = TableInfo.read(db, "FavDB");
        if (!_infoFavDB.equals(_existingFavDB)) {
          return new RoomOpenHelper.ValidationResult(false, "FavDB(com.ems.masaajidalkuwait.databse.FavDB).\n"
                  + " Expected:\n" + _infoFavDB + "\n"
                  + " Found:\n" + _existingFavDB);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "53be967e6f1ef8e452a5e36486772a29", "a64f7ad9977a6e170d350df5fb217944");
    // The configured database name and this callback go to the factory taken from the
    // configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless allowed by configuration; finally ends the transaction,
    // rolling back the delete if it did not succeed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FavDB`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only FavDB is observed; no shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FavDB");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The CountryDao interface is mapped to the converter list from FavoriteDaoImpl.
    _typeConvertersMap.put(CountryDao.class, FavoriteDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or migrations exist for this database.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public CountryDao getMasjidDao() {
    // Double-checked locking: the second null check under the lock stops concurrent first calls
    // from each creating a FavoriteDaoImpl.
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
