/*
 * Room-style data access for the MarkazAlarm table, which stores each MarkazEntry as twelve
 * columns keyed by markas_ramdan_description_id. The constructor builds the insert, delete and
 * update adapters and a shared delete-all statement once, against one RoomDatabase. Writes assert
 * they are not in a suspending transaction and run inside a transaction that commits only when the
 * statement returns normally. Reads run a pooled query and map each cursor row, column by column,
 * into a new MarkazEntry through its twelve-argument constructor. Both reads release the cursor
 * and query in finally.
 */
package app.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;
import app.data.MarkazEntry;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MarkazAlarmDaoImpl implements MasjidResponseDao {
  /**
   * The one database that every adapter and query in this class runs against.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MarkazEntry> __insertionAdapterOfMarkazEntity;

  private final EntityDeletionOrUpdateAdapter<MarkazEntry> __deletionAdapterOfMarkazEntity;

  private final EntityDeletionOrUpdateAdapter<MarkazEntry> __updateAdapterOfMarkazEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MarkazAlarmDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMarkazEntity = new EntityInsertionAdapter<MarkazEntry>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind indices below, from 1 for the description id to 12 for
        // AlarmTimeInMilli. OR REPLACE lets a repeated id overwrite its row.
        return "INSERT OR REPLACE INTO `MarkazAlarm` (`markas_ramdan_description_id`,`teacher`,`subtitle`,`is_live`,`time`,`title`,`url`,`video_active`,`remindAtSelected`,`remindAtSaved`,`isReminderSet`,`AlarmTimeInMilli`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarkazEntry value) {
        // Primitive fields bind directly with no null check; only the string getters can be null.
        stmt.bindLong(1, value.getDescriptionId());
        // A null string binds SQL NULL instead of reaching bindString.
        if (value.getTeacher() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTeacher());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubtitle());
        }
        // is_live and video_active are stored as text, so their values round-trip exactly as
        // strings.
        if (value.getIsLive() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIsLive());
        }
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTime());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        if (value.getVideoActive() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVideoActive());
        }
        // remindAtSelected and remindAtSaved bind as plain integers and are read back with getInt.
        stmt.bindLong(9, value.getRemindAtSelected());
        stmt.bindLong(10, value.getRemindAtSaved());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp = value.isReminderSet() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        // Stored as a 64-bit integer, so millisecond times keep full precision.
        stmt.bindLong(12, value.getAlarmTimeInMillis());
      }
    };
    this.__deletionAdapterOfMarkazEntity = new EntityDeletionOrUpdateAdapter<MarkazEntry>(__db) {
      @Override
      public String createQuery() {
        // Deletes by key only, so bind needs just the description id.
        return "DELETE FROM `MarkazAlarm` WHERE `markas_ramdan_description_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarkazEntry value) {
        stmt.bindLong(1, value.getDescriptionId());
      }
    };
    this.__updateAdapterOfMarkazEntity = new EntityDeletionOrUpdateAdapter<MarkazEntry>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders: twelve new column values, then the key in the WHERE clause.
        return "UPDATE OR ABORT `MarkazAlarm` SET `markas_ramdan_description_id` = ?,`teacher` = ?,`subtitle` = ?,`is_live` = ?,`time` = ?,`title` = ?,`url` = ?,`video_active` = ?,`remindAtSelected` = ?,`remindAtSaved` = ?,`isReminderSet` = ?,`AlarmTimeInMilli` = ? WHERE `markas_ramdan_description_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarkazEntry value) {
        // Binds the same twelve values as the insert adapter, in the same order.
        stmt.bindLong(1, value.getDescriptionId());
        if (value.getTeacher() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTeacher());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubtitle());
        }
        if (value.getIsLive() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIsLive());
        }
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTime());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        if (value.getVideoActive() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVideoActive());
        }
        stmt.bindLong(9, value.getRemindAtSelected());
        stmt.bindLong(10, value.getRemindAtSaved());
        final int _tmp;
        _tmp = value.isReminderSet() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        stmt.bindLong(12, value.getAlarmTimeInMillis());
        // Positions 1 and 13 take the same id, so this rewrites an existing row's fields without
        // changing its key. When no row matches, nothing changes.
        stmt.bindLong(13, value.getDescriptionId());
      }
    };
    // Compiled once and reused; each acquire needs a matching release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MarkazAlarm";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MarkazEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A second insert with the same description id replaces the earlier row instead of failing.
      __insertionAdapterOfMarkazEntity.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MarkazEntry getById(final int id) {
    // LIKE against a bound integer with no wildcards compares its text form, so id 12 matches a
    // stored 12 but not 112.
    final String _sql = "SELECT * FROM MarkazAlarm where markas_ramdan_description_id LIKE  ? ";
    // One argument slot; the pooled query goes back through release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    // Checked before querying, as in every method of this class.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is resolved once by name, and a missing column throws before any row is
      // read.
      final int _cursorIndexOfDescriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "markas_ramdan_description_id");
      final int _cursorIndexOfTeacher = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
      final int _cursorIndexOfIsLive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_live");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfVideoActive = CursorUtil.getColumnIndexOrThrow(_cursor, "video_active");
      final int _cursorIndexOfRemindAtSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAtSelected");
      final int _cursorIndexOfRemindAtSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAtSaved");
      final int _cursorIndexOfIsReminderSet = CursorUtil.getColumnIndexOrThrow(_cursor, "isReminderSet");
      final int _cursorIndexOfAlarmTimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "AlarmTimeInMilli");
      final MarkazEntry _result;
      // Only the first matching row is mapped. On an empty result moveToFirst is false and the
      // method returns null rather than throwing.
      if (_cursor.moveToFirst()) {
        final int _tmpDescriptionId;
        _tmpDescriptionId = _cursor.getInt(_cursorIndexOfDescriptionId);
        final String _tmpTeacher;
        // A NULL text column maps back to a null field, the reverse of what bind does.
        if (_cursor.isNull(_cursorIndexOfTeacher)) {
          _tmpTeacher = null;
        } else {
          _tmpTeacher = _cursor.getString(_cursorIndexOfTeacher);
        }
        final String _tmpSubtitle;
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _tmpSubtitle = null;
        } else {
          _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
        }
        final String _tmpIsLive;
        if (_cursor.isNull(_cursorIndexOfIsLive)) {
          _tmpIsLive = null;
        } else {
          _tmpIsLive = _cursor.getString(_cursorIndexOfIsLive);
        }
        final String _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpVideoActive;
        if (_cursor.isNull(_cursorIndexOfVideoActive)) {
          _tmpVideoActive = null;
        } else {
          _tmpVideoActive = _cursor.getString(_cursorIndexOfVideoActive);
        }
        final int _tmpRemindAtSelected;
        _tmpRemindAtSelected = _cursor.getInt(_cursorIndexOfRemindAtSelected);
        final int _tmpRemindAtSaved;
        _tmpRemindAtSaved = _cursor.getInt(_cursorIndexOfRemindAtSaved);
        final boolean _tmpIsReminderSet;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReminderSet);
        // Any nonzero stored value reads back as true, matching the 1 or 0 written by bind.
        _tmpIsReminderSet = _tmp != 0;
        final long _tmpAlarmTimeInMillis;
        // Read with getLong rather than getInt, so millisecond times beyond the int range survive.
        _tmpAlarmTimeInMillis = _cursor.getLong(_cursorIndexOfAlarmTimeInMillis);
        // Arguments follow column order, and the seven string arguments share a type. Reordering
        // the constructor's parameters would swap fields without a compile error.
        _result = new MarkazEntry(_tmpDescriptionId,_tmpTeacher,_tmpSubtitle,_tmpIsLive,_tmpTime,_tmpTitle,_tmpUrl,_tmpVideoActive,_tmpRemindAtSelected,_tmpRemindAtSaved,_tmpIsReminderSet,_tmpAlarmTimeInMillis);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closed in finally, so the cursor and pooled query are freed even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final MarkazEntry value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete adapter, so the row with this description id is removed and nothing is
      // written back.
      __deletionAdapterOfMarkazEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MarkazEntry> getAll() {
    final String _sql = "SELECT * FROM MarkazAlarm";
    // No arguments to bind, so the query is acquired with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same column lookups as getById; the names must stay in step with the table and both bind
      // methods.
      final int _cursorIndexOfDescriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "markas_ramdan_description_id");
      final int _cursorIndexOfTeacher = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
      final int _cursorIndexOfIsLive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_live");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfVideoActive = CursorUtil.getColumnIndexOrThrow(_cursor, "video_active");
      final int _cursorIndexOfRemindAtSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAtSelected");
      final int _cursorIndexOfRemindAtSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "remindAtSaved");
      final int _cursorIndexOfIsReminderSet = CursorUtil.getColumnIndexOrThrow(_cursor, "isReminderSet");
      final int _cursorIndexOfAlarmTimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "AlarmTimeInMilli");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<MarkazEntry> _result = new ArrayList<MarkazEntry>(_cursor.getCount());
      // The cursor starts before the first row, so each row, the first included, is visited
      // exactly once.
      while (_cursor.moveToNext()) {
        final MarkazEntry _item;
        final int _tmpDescriptionId;
        _tmpDescriptionId = _cursor.getInt(_cursorIndexOfDescriptionId);
        final String _tmpTeacher;
        if (_cursor.isNull(_cursorIndexOfTeacher)) {
          _tmpTeacher = null;
        } else {
          _tmpTeacher = _cursor.getString(_cursorIndexOfTeacher);
        }
        final String _tmpSubtitle;
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _tmpSubtitle = null;
        } else {
          _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
        }
        final String _tmpIsLive;
        if (_cursor.isNull(_cursorIndexOfIsLive)) {
          _tmpIsLive = null;
        } else {
          _tmpIsLive = _cursor.getString(_cursorIndexOfIsLive);
        }
        final String _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpVideoActive;
        if (_cursor.isNull(_cursorIndexOfVideoActive)) {
          _tmpVideoActive = null;
        } else {
          _tmpVideoActive = _cursor.getString(_cursorIndexOfVideoActive);
        }
        final int _tmpRemindAtSelected;
        _tmpRemindAtSelected = _cursor.getInt(_cursorIndexOfRemindAtSelected);
        final int _tmpRemindAtSaved;
        _tmpRemindAtSaved = _cursor.getInt(_cursorIndexOfRemindAtSaved);
        final boolean _tmpIsReminderSet;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReminderSet);
        // Same 1 or 0 convention as getById: nonzero means the reminder is set.
        _tmpIsReminderSet = _tmp != 0;
        final long _tmpAlarmTimeInMillis;
        _tmpAlarmTimeInMillis = _cursor.getLong(_cursorIndexOfAlarmTimeInMillis);
        // The mapping matches getById exactly, so a schema change must be made in both readers and
        // in both bind methods.
        _item = new MarkazEntry(_tmpDescriptionId,_tmpTeacher,_tmpSubtitle,_tmpIsLive,_tmpTime,_tmpTitle,_tmpUrl,_tmpVideoActive,_tmpRemindAtSelected,_tmpRemindAtSaved,_tmpIsReminderSet,_tmpAlarmTimeInMillis);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Released even if a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty because the one boolean column is converted inline and every other column is a string
    // or a number.
    return Collections.emptyList();
  }
}
