/*
 * Persists and reads records of masjid_table through a Room database. Writes go through adapters
 * built once in the constructor: an insert-or-replace adapter, a delete-by-id adapter, an
 * update-by-id adapter and a delete-everything statement, all bound to the same RoomDatabase.
 * Blocking methods (insertAll, insert, getAll) run on the caller's thread and wrap writes in
 * explicit transactions. Suspending methods (replaceAll, fetchAll, fetchAllCached) hand a Callable
 * to CoroutinesRoom.execute and return its coroutine result. Every read maps cursor columns by
 * name into MasjidDbItem, passing the eighteen values to the constructor in the table's column
 * order.
 */
package app.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements MasjidDao by turning each DAO call into SQL on the held database. Every column except
 * masaajid_id is bound and read as nullable text; masaajid_id is bound as a long and read as an
 * int.
 */
public final class MasjidDaoImpl implements MasjidDao {
  /**
   * The single database handle shared by every adapter and query below. All transactions begin and
   * end on it, so the methods here join any transaction the caller already has open on the same
   * thread.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole rows with INSERT OR REPLACE. When a row breaks a uniqueness or key constraint,
   * SQLite deletes the conflicting row and inserts the new one instead of throwing.
   */
  private final EntityInsertionAdapter<MasjidDbItem> __insertionAdapterOfMasjidDbItem;

  /**
   * Deletes one row per item, matching only on masaajid_id.
   */
  private final EntityDeletionOrUpdateAdapter<MasjidDbItem> __deletionAdapterOfMasjidDbItem;

  /**
   * Rewrites every column of the row whose masaajid_id matches the item, binding nineteen
   * parameters per item.
   */
  private final EntityDeletionOrUpdateAdapter<MasjidDbItem> __updateAdapterOfMasjidDbItem;

  /**
   * Holds DELETE FROM masjid_table. SharedSQLiteStatement lets repeated calls reuse one compiled
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the adapter objects. Room compiles each adapter's SQL when the statement is first
   * acquired, not here.
   */
  public MasjidDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMasjidDbItem = new EntityInsertionAdapter<MasjidDbItem>(__db) {
      @Override
      public String createQuery() {
        // The order of the eighteen columns fixes parameter indexes 1 to 18 in bind below.
        // Reordering a column here without changing its bind index would write values into the
        // wrong column.
        return "INSERT OR REPLACE INTO `masjid_table` (`area`,`rain_status`,`image`,`latitude`,`masaajid_id`,`eid_status`,`masaajid_name`,`ihthikaf_status`,`markaz_status`,`eclipse_status`,`lunar_status`,`masaajid_name_ar`,`logo`,`image_status`,`longitude`,`masjid_type`,`status`,`closed_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MasjidDbItem value) {
        // SQLite's bindString does not accept a Java null, so each nullable text field binds SQL
        // NULL explicitly. The same pattern repeats for every text column that follows.
        if (value.getArea() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getArea());
        }
        if (value.getRainStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRainStatus());
        }
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLatitude());
        }
        // The id is bound with bindLong and no null check, so every inserted row gets a numeric
        // masaajid_id.
        stmt.bindLong(5, value.getMasaajidId_INT());
        if (value.getEidStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEidStatus());
        }
        if (value.getMasaajidName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMasaajidName());
        }
        if (value.getIhthikafStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIhthikafStatus());
        }
        if (value.getMarkazStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMarkazStatus());
        }
        if (value.getEclipseStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEclipseStatus());
        }
        if (value.getLunar_status() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLunar_status());
        }
        if (value.getMasaajidNameAr() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMasaajidNameAr());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLogo());
        }
        if (value.getImageStatus() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImageStatus());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLongitude());
        }
        if (value.getMasjid_type() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMasjid_type());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStatus());
        }
        if (value.getClosed_status() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getClosed_status());
        }
      }
    };
    this.__deletionAdapterOfMasjidDbItem = new EntityDeletionOrUpdateAdapter<MasjidDbItem>(__db) {
      @Override
      public String createQuery() {
        // Only the id is compared, so an item whose other fields differ from the stored row still
        // deletes it. An id with no matching row deletes nothing and raises no error.
        return "DELETE FROM `masjid_table` WHERE `masaajid_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MasjidDbItem value) {
        // The single parameter is the item's id. No other field of the item is read.
        stmt.bindLong(1, value.getMasaajidId_INT());
      }
    };
    this.__updateAdapterOfMasjidDbItem = new EntityDeletionOrUpdateAdapter<MasjidDbItem>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation throws and undoes this statement's changes.
        // Parameters 1 to 18 fill the SET list in the same column order as the insert, and
        // parameter 19 fills the WHERE clause.
        return "UPDATE OR ABORT `masjid_table` SET `area` = ?,`rain_status` = ?,`image` = ?,`latitude` = ?,`masaajid_id` = ?,`eid_status` = ?,`masaajid_name` = ?,`ihthikaf_status` = ?,`markaz_status` = ?,`eclipse_status` = ?,`lunar_status` = ?,`masaajid_name_ar` = ?,`logo` = ?,`image_status` = ?,`longitude` = ?,`masjid_type` = ?,`status` = ?,`closed_status` = ? WHERE `masaajid_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MasjidDbItem value) {
        if (value.getArea() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getArea());
        }
        if (value.getRainStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRainStatus());
        }
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLatitude());
        }
        // masaajid_id is also written in the SET list. It always receives the value used to find
        // the row, so the row's id stays the same.
        stmt.bindLong(5, value.getMasaajidId_INT());
        if (value.getEidStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEidStatus());
        }
        if (value.getMasaajidName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMasaajidName());
        }
        if (value.getIhthikafStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIhthikafStatus());
        }
        if (value.getMarkazStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMarkazStatus());
        }
        if (value.getEclipseStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEclipseStatus());
        }
        if (value.getLunar_status() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLunar_status());
        }
        if (value.getMasaajidNameAr() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMasaajidNameAr());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLogo());
        }
        if (value.getImageStatus() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImageStatus());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLongitude());
        }
        if (value.getMasjid_type() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMasjid_type());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStatus());
        }
        if (value.getClosed_status() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getClosed_status());
        }
        // The WHERE value comes from the same getter as parameter 5. For example, an item with id
        // 7 binds 7 at both index 5 and index 19, so only the existing row 7 is touched. An item
        // whose id is not in the table updates zero rows.
        stmt.bindLong(19, value.getMasaajidId_INT());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause this removes every row of masjid_table.
        final String _query = "DELETE FROM masjid_table";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every column maps to a String or an int directly, so Room needs
   * no type converters for this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<MasjidDbItem> items) {
    // Fails fast if the thread is inside a coroutine-based Room transaction, where a blocking call
    // must not be made.
    __db.assertNotSuspendingTransaction();
    // The whole list is inserted in one transaction. For example, if three items are passed and
    // the second insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
    // the first as well, leaving the table unchanged. An empty list commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMasjidDbItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed; without it, a failed
      // insert would leave the database locked in an open transaction.
      __db.endTransaction();
    }
  }

  @Override
  public Object replaceAll(final List<MasjidDbItem> items, Continuation<? super Unit> continuation) {
    // The true flag makes CoroutinesRoom run the Callable on Room's transaction dispatcher and
    // suspend the caller until it finishes. Items use the same INSERT OR REPLACE rule as
    // insertAll. Rows whose keys are not in the list are not removed by this method.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit begin/commit/end inside the Callable gives the same all-or-nothing behavior
        // as insertAll. The Unit value is returned only after setTransactionSuccessful, and
        // finally then commits.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMasjidDbItem.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public List<MasjidDbItem> getAll() {
    // Unlike fetchAll, this keeps only rows whose status column equals 1.
    final String _sql = "SELECT * FROM masjid_table where status = 1";
    // The query takes zero bind arguments. The RoomSQLiteQuery comes from a shared pool and must
    // be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread with no cancellation signal. The false flag tells
    // DBUtil not to copy the cursor into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. SELECT * can return columns
      // in any order, and getColumnIndexOrThrow throws IllegalArgumentException if a named column
      // is missing.
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfRainStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "rain_status");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfMasaajidId = CursorUtil.getColumnIndexOrThrow(_cursor, "masaajid_id");
      final int _cursorIndexOfEidStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_status");
      final int _cursorIndexOfMasaajidName = CursorUtil.getColumnIndexOrThrow(_cursor, "masaajid_name");
      final int _cursorIndexOfIhthikafStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ihthikaf_status");
      final int _cursorIndexOfMarkazStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "markaz_status");
      final int _cursorIndexOfEclipseStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "eclipse_status");
      final int _cursorIndexOfLunarStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lunar_status");
      final int _cursorIndexOfMasaajidNameAr = CursorUtil.getColumnIndexOrThrow(_cursor, "masaajid_name_ar");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "image_status");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfMasjidType = CursorUtil.getColumnIndexOrThrow(_cursor, "masjid_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfClosedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_status");
      // Sizes the list to the cursor's row count. For example, five matching rows give capacity 5
      // and five add calls with no regrowth. No rows gives an empty list, never null.
      final List<MasjidDbItem> _result = new ArrayList<MasjidDbItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MasjidDbItem _item;
        final String _tmpArea;
        // Each text column is checked with isNull first, so a SQL NULL becomes a Java null and not
        // a string value. Every remaining text column follows the same pattern.
        if (_cursor.isNull(_cursorIndexOfArea)) {
          _tmpArea = null;
        } else {
          _tmpArea = _cursor.getString(_cursorIndexOfArea);
        }
        final String _tmpRainStatus;
        if (_cursor.isNull(_cursorIndexOfRainStatus)) {
          _tmpRainStatus = null;
        } else {
          _tmpRainStatus = _cursor.getString(_cursorIndexOfRainStatus);
        }
        final String _tmpImage;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
        }
        final String _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        final int _tmpMasaajidId;
        // masaajid_id is read with getInt and no null check, matching the non-null numeric binding
        // used on insert.
        _tmpMasaajidId = _cursor.getInt(_cursorIndexOfMasaajidId);
        final String _tmpEidStatus;
        if (_cursor.isNull(_cursorIndexOfEidStatus)) {
          _tmpEidStatus = null;
        } else {
          _tmpEidStatus = _cursor.getString(_cursorIndexOfEidStatus);
        }
        final String _tmpMasaajidName;
        if (_cursor.isNull(_cursorIndexOfMasaajidName)) {
          _tmpMasaajidName = null;
        } else {
          _tmpMasaajidName = _cursor.getString(_cursorIndexOfMasaajidName);
        }
        final String _tmpIhthikafStatus;
        if (_cursor.isNull(_cursorIndexOfIhthikafStatus)) {
          _tmpIhthikafStatus = null;
        } else {
          _tmpIhthikafStatus = _cursor.getString(_cursorIndexOfIhthikafStatus);
        }
        final String _tmpMarkazStatus;
        if (_cursor.isNull(_cursorIndexOfMarkazStatus)) {
          _tmpMarkazStatus = null;
        } else {
          _tmpMarkazStatus = _cursor.getString(_cursorIndexOfMarkazStatus);
        }
        final String _tmpEclipseStatus;
        if (_cursor.isNull(_cursorIndexOfEclipseStatus)) {
          _tmpEclipseStatus = null;
        } else {
          _tmpEclipseStatus = _cursor.getString(_cursorIndexOfEclipseStatus);
        }
        final String _tmpLunarStatus;
        if (_cursor.isNull(_cursorIndexOfLunarStatus)) {
          _tmpLunarStatus = null;
        } else {
          _tmpLunarStatus = _cursor.getString(_cursorIndexOfLunarStatus);
        }
        final String _tmpMasaajidNameAr;
        if (_cursor.isNull(_cursorIndexOfMasaajidNameAr)) {
          _tmpMasaajidNameAr = null;
        } else {
          _tmpMasaajidNameAr = _cursor.getString(_cursorIndexOfMasaajidNameAr);
        }
        final String _tmpLogo;
        if (_cursor.isNull(_cursorIndexOfLogo)) {
          _tmpLogo = null;
        } else {
          _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        }
        final String _tmpImageStatus;
        if (_cursor.isNull(_cursorIndexOfImageStatus)) {
          _tmpImageStatus = null;
        } else {
          _tmpImageStatus = _cursor.getString(_cursorIndexOfImageStatus);
        }
        final String _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        final String _tmpMasjidType;
        if (_cursor.isNull(_cursorIndexOfMasjidType)) {
          _tmpMasjidType = null;
        } else {
          _tmpMasjidType = _cursor.getString(_cursorIndexOfMasjidType);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpClosedStatus;
        if (_cursor.isNull(_cursorIndexOfClosedStatus)) {
          _tmpClosedStatus = null;
        } else {
          _tmpClosedStatus = _cursor.getString(_cursorIndexOfClosedStatus);
        }
        // Arguments are passed positionally in table column order (area first, closed_status
        // last). Changing the MasjidDbItem constructor order without changing this call would
        // silently swap fields.
        _item = new MasjidDbItem(_tmpArea,_tmpRainStatus,_tmpImage,_tmpLatitude,_tmpMasaajidId,_tmpEidStatus,_tmpMasaajidName,_tmpIhthikafStatus,_tmpMarkazStatus,_tmpEclipseStatus,_tmpLunarStatus,_tmpMasaajidNameAr,_tmpLogo,_tmpImageStatus,_tmpLongitude,_tmpMasjidType,_tmpStatus,_tmpClosedStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement, both in finally, frees cursor resources
      // and returns the pooled query even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Despite its name, this removes the row matching the item's masaajid_id.
  @Override
  public void insert(final MasjidDbItem item) {
    // The same fail-fast check and single-transaction wrapping as insertAll. A failed delete is
    // rolled back, and the transaction always ends in finally.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMasjidDbItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object fetchAll(Continuation<? super List<MasjidDbItem>> continuation) {
    // No status filter here, so every row is returned whatever its status. The trailing space in
    // the SQL has no effect.
    final String _sql = "SELECT * FROM masjid_table ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom so that cancelling the calling coroutine can
    // interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the Callable without opening a transaction, on Room's query executor
    // rather than the caller's thread.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MasjidDbItem>>() {
      @Override
      public List<MasjidDbItem> call() throws Exception {
        // This is the same no-copy, by-name column mapping as getAll. It runs inside the Callable
        // so the cursor is opened, used and closed on the executor thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
          final int _cursorIndexOfRainStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "rain_status");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfMasaajidId = CursorUtil.getColumnIndexOrThrow(_cursor, "masaajid_id");
          final int _cursorIndexOfEidStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_status");
          final int _cursorIndexOfMasaajidName = CursorUtil.getColumnIndexOrThrow(_cursor, "masaajid_name");
          final int _cursorIndexOfIhthikafStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ihthikaf_status");
          final int _cursorIndexOfMarkazStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "markaz_status");
          final int _cursorIndexOfEclipseStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "eclipse_status");
          final int _cursorIndexOfLunarStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lunar_status");
          final int _cursorIndexOfMasaajidNameAr = CursorUtil.getColumnIndexOrThrow(_cursor, "masaajid_name_ar");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "image_status");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfMasjidType = CursorUtil.getColumnIndexOrThrow(_cursor, "masjid_type");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfClosedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_status");
          // An empty table yields an empty list as the coroutine result.
          final List<MasjidDbItem> _result = new ArrayList<MasjidDbItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MasjidDbItem _item;
            final String _tmpArea;
            if (_cursor.isNull(_cursorIndexOfArea)) {
              _tmpArea = null;
            } else {
              _tmpArea = _cursor.getString(_cursorIndexOfArea);
            }
            final String _tmpRainStatus;
            if (_cursor.isNull(_cursorIndexOfRainStatus)) {
              _tmpRainStatus = null;
            } else {
              _tmpRainStatus = _cursor.getString(_cursorIndexOfRainStatus);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final String _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
            }
            final int _tmpMasaajidId;
            _tmpMasaajidId = _cursor.getInt(_cursorIndexOfMasaajidId);
            final String _tmpEidStatus;
            if (_cursor.isNull(_cursorIndexOfEidStatus)) {
              _tmpEidStatus = null;
            } else {
              _tmpEidStatus = _cursor.getString(_cursorIndexOfEidStatus);
            }
            final String _tmpMasaajidName;
            if (_cursor.isNull(_cursorIndexOfMasaajidName)) {
              _tmpMasaajidName = null;
            } else {
              _tmpMasaajidName = _cursor.getString(_cursorIndexOfMasaajidName);
            }
            final String _tmpIhthikafStatus;
            if (_cursor.isNull(_cursorIndexOfIhthikafStatus)) {
              _tmpIhthikafStatus = null;
            } else {
              _tmpIhthikafStatus = _cursor.getString(_cursorIndexOfIhthikafStatus);
            }
            final String _tmpMarkazStatus;
            if (_cursor.isNull(_cursorIndexOfMarkazStatus)) {
              _tmpMarkazStatus = null;
            } else {
              _tmpMarkazStatus = _cursor.getString(_cursorIndexOfMarkazStatus);
            }
            final String _tmpEclipseStatus;
            if (_cursor.isNull(_cursorIndexOfEclipseStatus)) {
              _tmpEclipseStatus = null;
            } else {
              _tmpEclipseStatus = _cursor.getString(_cursorIndexOfEclipseStatus);
            }
            final String _tmpLunarStatus;
            if (_cursor.isNull(_cursorIndexOfLunarStatus)) {
              _tmpLunarStatus = null;
            } else {
              _tmpLunarStatus = _cursor.getString(_cursorIndexOfLunarStatus);
            }
            final String _tmpMasaajidNameAr;
            if (_cursor.isNull(_cursorIndexOfMasaajidNameAr)) {
              _tmpMasaajidNameAr = null;
            } else {
              _tmpMasaajidNameAr = _cursor.getString(_cursorIndexOfMasaajidNameAr);
            }
            final String _tmpLogo;
            if (_cursor.isNull(_cursorIndexOfLogo)) {
              _tmpLogo = null;
            } else {
              _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            }
            final String _tmpImageStatus;
            if (_cursor.isNull(_cursorIndexOfImageStatus)) {
              _tmpImageStatus = null;
            } else {
              _tmpImageStatus = _cursor.getString(_cursorIndexOfImageStatus);
            }
            final String _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
            }
            final String _tmpMasjidType;
            if (_cursor.isNull(_cursorIndexOfMasjidType)) {
              _tmpMasjidType = null;
            } else {
              _tmpMasjidType = _cursor.getString(_cursorIndexOfMasjidType);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpClosedStatus;
            if (_cursor.isNull(_cursorIndexOfClosedStatus)) {
              _tmpClosedStatus = null;
            } else {
              _tmpClosedStatus = _cursor.getString(_cursorIndexOfClosedStatus);
            }
            _item = new MasjidDbItem(_tmpArea,_tmpRainStatus,_tmpImage,_tmpLatitude,_tmpMasaajidId,_tmpEidStatus,_tmpMasaajidName,_tmpIhthikafStatus,_tmpMarkazStatus,_tmpEclipseStatus,_tmpLunarStatus,_tmpMasaajidNameAr,_tmpLogo,_tmpImageStatus,_tmpLongitude,_tmpMasjidType,_tmpStatus,_tmpClosedStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement was acquired outside the Callable but is released only here, after the
          // query has run. Releasing it any earlier would let the pool reuse it before the
          // executor reads from it.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object fetchAllCached(Continuation<? super List<MasjidDbItem>> continuation) {
    // Same filter as getAll, only rows with status 1, but as a suspending, cancellable read on
    // Room's query executor.
    final String _sql = "SELECT * FROM masjid_table where status = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // As in fetchAll, the false flag runs the read without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MasjidDbItem>>() {
      @Override
      public List<MasjidDbItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
          final int _cursorIndexOfRainStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "rain_status");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfMasaajidId = CursorUtil.getColumnIndexOrThrow(_cursor, "masaajid_id");
          final int _cursorIndexOfEidStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_status");
          final int _cursorIndexOfMasaajidName = CursorUtil.getColumnIndexOrThrow(_cursor, "masaajid_name");
          final int _cursorIndexOfIhthikafStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ihthikaf_status");
          final int _cursorIndexOfMarkazStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "markaz_status");
          final int _cursorIndexOfEclipseStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "eclipse_status");
          final int _cursorIndexOfLunarStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lunar_status");
          final int _cursorIndexOfMasaajidNameAr = CursorUtil.getColumnIndexOrThrow(_cursor, "masaajid_name_ar");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfImageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "image_status");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfMasjidType = CursorUtil.getColumnIndexOrThrow(_cursor, "masjid_type");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfClosedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_status");
          // Sized from the filtered cursor. For example, if four rows exist and two have status 1,
          // capacity and final size are both 2.
          final List<MasjidDbItem> _result = new ArrayList<MasjidDbItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MasjidDbItem _item;
            final String _tmpArea;
            if (_cursor.isNull(_cursorIndexOfArea)) {
              _tmpArea = null;
            } else {
              _tmpArea = _cursor.getString(_cursorIndexOfArea);
            }
            final String _tmpRainStatus;
            if (_cursor.isNull(_cursorIndexOfRainStatus)) {
              _tmpRainStatus = null;
            } else {
              _tmpRainStatus = _cursor.getString(_cursorIndexOfRainStatus);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final String _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
            }
            final int _tmpMasaajidId;
            _tmpMasaajidId = _cursor.getInt(_cursorIndexOfMasaajidId);
            final String _tmpEidStatus;
            if (_cursor.isNull(_cursorIndexOfEidStatus)) {
              _tmpEidStatus = null;
            } else {
              _tmpEidStatus = _cursor.getString(_cursorIndexOfEidStatus);
            }
            final String _tmpMasaajidName;
            if (_cursor.isNull(_cursorIndexOfMasaajidName)) {
              _tmpMasaajidName = null;
            } else {
              _tmpMasaajidName = _cursor.getString(_cursorIndexOfMasaajidName);
            }
            final String _tmpIhthikafStatus;
            if (_cursor.isNull(_cursorIndexOfIhthikafStatus)) {
              _tmpIhthikafStatus = null;
            } else {
              _tmpIhthikafStatus = _cursor.getString(_cursorIndexOfIhthikafStatus);
            }
            final String _tmpMarkazStatus;
            if (_cursor.isNull(_cursorIndexOfMarkazStatus)) {
              _tmpMarkazStatus = null;
            } else {
              _tmpMarkazStatus = _cursor.getString(_cursorIndexOfMarkazStatus);
            }
            final String _tmpEclipseStatus;
            if (_cursor.isNull(_cursorIndexOfEclipseStatus)) {
              _tmpEclipseStatus = null;
            } else {
              _tmpEclipseStatus = _cursor.getString(_cursorIndexOfEclipseStatus);
            }
            final String _tmpLunarStatus;
            if (_cursor.isNull(_cursorIndexOfLunarStatus)) {
              _tmpLunarStatus = null;
            } else {
              _tmpLunarStatus = _cursor.getString(_cursorIndexOfLunarStatus);
            }
            final String _tmpMasaajidNameAr;
            if (_cursor.isNull(_cursorIndexOfMasaajidNameAr)) {
              _tmpMasaajidNameAr = null;
            } else {
              _tmpMasaajidNameAr = _cursor.getString(_cursorIndexOfMasaajidNameAr);
            }
            final String _tmpLogo;
            if (_cursor.isNull(_cursorIndexOfLogo)) {
              _tmpLogo = null;
            } else {
              _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            }
            final String _tmpImageStatus;
            if (_cursor.isNull(_cursorIndexOfImageStatus)) {
              _tmpImageStatus = null;
            } else {
              _tmpImageStatus = _cursor.getString(_cursorIndexOfImageStatus);
            }
            final String _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
            }
            final String _tmpMasjidType;
            if (_cursor.isNull(_cursorIndexOfMasjidType)) {
              _tmpMasjidType = null;
            } else {
              _tmpMasjidType = _cursor.getString(_cursorIndexOfMasjidType);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpClosedStatus;
            if (_cursor.isNull(_cursorIndexOfClosedStatus)) {
              _tmpClosedStatus = null;
            } else {
              _tmpClosedStatus = _cursor.getString(_cursorIndexOfClosedStatus);
            }
            // Uses the same positional constructor order as getAll and fetchAll. All three read
            // paths must change together if the entity's columns change.
            _item = new MasjidDbItem(_tmpArea,_tmpRainStatus,_tmpImage,_tmpLatitude,_tmpMasaajidId,_tmpEidStatus,_tmpMasaajidName,_tmpIhthikafStatus,_tmpMarkazStatus,_tmpEclipseStatus,_tmpLunarStatus,_tmpMasaajidNameAr,_tmpLogo,_tmpImageStatus,_tmpLongitude,_tmpMasjidType,_tmpStatus,_tmpClosedStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // This finally block is the only place the pooled statement is released for this query.
          // If the query throws, the cursor is still closed and the statement still returned to
          // the pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
