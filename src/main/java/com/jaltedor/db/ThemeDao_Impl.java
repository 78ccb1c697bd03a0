/*
 * Implements the theme DAO on a Room database. Two insertion adapters and one shared delete
 * statement are bound to the database passed to the constructor, and each write runs inside its
 * own transaction. Purchased themes are upserted one at a time and call themes in batches, and all
 * call themes can be wiped at once. Reads acquire a pooled query and turn each cursor row into a
 * value object. They close the cursor and release the query in a finally block, so a mapping error
 * still frees both.
 */
package com.jaltedor.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.jaltedor.vo.CallTheme;
import com.jaltedor.vo.PurchasedTheme;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ThemeDao_Impl implements ThemeDao {
  /**
   * Database that owns the transactions and statements; every adapter below is bound to it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPurchasedTheme;

  private final EntityInsertionAdapter __insertionAdapterOfCallTheme;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCallThemes;

  public ThemeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Upsert for PurchasedTheme: with INSERT OR REPLACE, a row that clashes on a unique or primary
    // key is deleted and rewritten instead of failing.
    this.__insertionAdapterOfPurchasedTheme = new EntityInsertionAdapter<PurchasedTheme>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PurchasedTheme`(`_id`,`type`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchasedTheme value) {
        // Placeholders are 1-based and follow the column list in createQuery; a null id is bound
        // as SQL NULL because bindString does not take null.
        if (value._id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value._id);
        }
        stmt.bindLong(2, value.type);
      }
    };
    // Same upsert pattern for CallTheme; the bind order number, type, background, callAnswer,
    // callRefuse must stay in step with the column list.
    this.__insertionAdapterOfCallTheme = new EntityInsertionAdapter<CallTheme>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CallTheme`(`number`,`type`,`background`,`callAnswer`,`callRefuse`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallTheme value) {
        if (value.number == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.number);
        }
        // type is a primitive int, so it is always bound and never NULL.
        stmt.bindLong(2, value.type);
        if (value.background == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.background);
        }
        if (value.callAnswer == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.callAnswer);
        }
        if (value.callRefuse == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.callRefuse);
        }
      }
    };
    // One compiled DELETE is reused across calls; acquire and release must pair so the statement
    // can be handed out again.
    this.__preparedStmtOfDeleteCallThemes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CallTheme";
        return _query;
      }
    };
  }

  @Override
  public void purchaseTheme(PurchasedTheme theme) {
    // setTransactionSuccessful before endTransaction commits; if insert throws, the flag is never
    // set and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchasedTheme.insert(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void useCallThemeForListNumber(CallTheme... callThemes) {
    __db.beginTransaction();
    try {
      // All themes in the varargs array go in within one transaction, so a failure midway keeps
      // none of them; an empty array commits nothing.
      __insertionAdapterOfCallTheme.insert(callThemes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCallThemes() {
    // Acquired before the transaction and released in finally after endTransaction, so the
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCallThemes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCallThemes.release(_stmt);
    }
  }

  @Override
  public List<PurchasedTheme> purchasedThemes() {
    final String _sql = "SELECT * FROM PurchasedTheme";
    // Zero bind arguments; the pooled query is released only after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once; a missing column throws before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      // getCount sizes the list up front; an empty table yields an empty list, never null.
      final List<PurchasedTheme> _result = new ArrayList<PurchasedTheme>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PurchasedTheme _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item = new PurchasedTheme(_tmpId,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CallTheme> callThemesForNumber(String number) {
    // Substring match: the argument is wrapped in % wildcards, so "555" matches a stored number
    // "+15551234". Any % or _ inside the argument also acts as a wildcard.
    final String _sql = "SELECT * FROM CallTheme WHERE number LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL; in SQLite NULL LIKE anything is NULL, so the query then returns
    // an empty list.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfBackground = _cursor.getColumnIndexOrThrow("background");
      final int _cursorIndexOfCallAnswer = _cursor.getColumnIndexOrThrow("callAnswer");
      final int _cursorIndexOfCallRefuse = _cursor.getColumnIndexOrThrow("callRefuse");
      final List<CallTheme> _result = new ArrayList<CallTheme>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallTheme _item;
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpBackground;
        _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
        final String _tmpCallAnswer;
        _tmpCallAnswer = _cursor.getString(_cursorIndexOfCallAnswer);
        final String _tmpCallRefuse;
        _tmpCallRefuse = _cursor.getString(_cursorIndexOfCallRefuse);
        _item = new CallTheme(_tmpNumber,_tmpType,_tmpBackground,_tmpCallAnswer,_tmpCallRefuse);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
