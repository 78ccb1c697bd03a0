/*
 * Room data-access implementation for the CallLog table. insert binds a CallLog into a prepared
 * INSERT OR REPLACE through the insertion adapter inside a transaction. callLogs runs a plain
 * SELECT and maps each cursor row back into a CallLog. Both work against the RoomDatabase passed
 * to the constructor.
 */
package com.jaltedor.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.jaltedor.vo.CallLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CallLogDao_Impl implements CallLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCallLog;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public CallLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallLog = new EntityInsertionAdapter<CallLog>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row whose _id, the table's primary key, already exists overwrite the
        // old row. For example, inserting two logs that both have _id 5 leaves only the second.
        return "INSERT OR REPLACE INTO `CallLog`(`_id`,`number`,`name`,`image`,`callType`,`callDetail`,`spamScore`,`start`,`end`,`date`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLog value) {
        stmt.bindLong(1, value._id);
        // Nullable text columns get an explicit bindNull because binding a null string to an
        // SQLite statement throws.
        if (value.number == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.number);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.image == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.image);
        }
        // The int fields are widened to long for binding and are never null, which matches the NOT
        // NULL integer columns.
        stmt.bindLong(5, value.callType);
        stmt.bindLong(6, value.callDetail);
        stmt.bindLong(7, value.spamScore);
        stmt.bindLong(8, value.start);
        stmt.bindLong(9, value.end);
        if (value.date == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.date);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CallLog WHERE _id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(CallLog callLog) {
    // When DatabaseProvider.addCallLog already holds a transaction, this one nests inside it, and
    // the write commits only when the outer transaction ends successfully.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallLog.insert(callLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }


  @Override
  public List<CallLog> callLogs() {
    final String _sql = "SELECT * FROM CallLog";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop; a missing column throws instead of
      // reading wrong data.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfCallType = _cursor.getColumnIndexOrThrow("callType");
      final int _cursorIndexOfCallDetail = _cursor.getColumnIndexOrThrow("callDetail");
      final int _cursorIndexOfSpamScore = _cursor.getColumnIndexOrThrow("spamScore");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // Sized to the row count, so an empty table yields an empty list, never null.
      final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final int _tmpCallType;
        _tmpCallType = _cursor.getInt(_cursorIndexOfCallType);
        final int _tmpCallDetail;
        _tmpCallDetail = _cursor.getInt(_cursorIndexOfCallDetail);
        final int _tmpSpamScore;
        _tmpSpamScore = _cursor.getInt(_cursorIndexOfSpamScore);
        final int _tmpStart;
        _tmpStart = _cursor.getInt(_cursorIndexOfStart);
        final int _tmpEnd;
        _tmpEnd = _cursor.getInt(_cursorIndexOfEnd);
        final CallLog _item;
        // The constructor takes eight values, so _id and date are set on the object afterward.
        _item = new CallLog(_tmpNumber,_tmpName,_tmpImage,_tmpCallType,_tmpCallDetail,_tmpSpamScore,_tmpStart,_tmpEnd);
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.date = _cursor.getString(_cursorIndexOfDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor is closed and the pooled query is returned.
      _cursor.close();
      _statement.release();
    }
  }
}
