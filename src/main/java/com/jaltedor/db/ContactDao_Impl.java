/*
 * Room data access for the Contact table. insert writes a row through a prepared insertion
 * adapter, delete removes one row by _id through a shared statement, and contacts reads every row
 * back as Contact objects. Each write runs in its own transaction on the RoomDatabase given to the
 * constructor. Every cursor and pooled statement is released in a finally block, so it goes back
 * even when the work throws.
 */
package com.jaltedor.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.jaltedor.vo.Contact;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ContactDao_Impl implements ContactDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfContact;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused for every insert; bind fills the six placeholders in the column order
    // of the INSERT text.
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: the table's key is number, so a contact inserted again replaces its row.
        return "INSERT OR REPLACE INTO `Contact`(`_id`,`number`,`name`,`image`,`isBlock`,`date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        // Placeholders are numbered from 1, matching the column list: 1 _id, 2 number, 3 name, 4
        // image, 5 isBlock, 6 date.
        stmt.bindLong(1, value._id);
        // bindString takes no null, so each nullable text column is bound with bindNull instead.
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
        // isBlock is stored as an integer, and contacts reads it back with getInt.
        stmt.bindLong(5, value.isBlock);
        if (value.date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.date);
        }
      }
    };
    // One statement is shared across calls; delete takes it with acquire and hands it back with
    // release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Contact WHERE _id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Contact contact) {
    // Only a call to setTransactionSuccessful before endTransaction commits, so if insert throws,
    // the row is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfContact.insert(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(int _id) {
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is free for the next caller even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // An _id that matches no row deletes nothing and raises no error.
      _stmt.bindLong(1, _id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Contact> contacts() {
    final String _sql = "SELECT * FROM Contact";
    // The query has no placeholders, so there are 0 arguments to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, so the column order of SELECT * doesn't
      // matter; a missing column throws.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfIsBlock = _cursor.getColumnIndexOrThrow("isBlock");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // An empty table gives an empty list, never null.
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        _item = new Contact(_cursor.getInt(_cursorIndexOfId),_cursor.getString(_cursorIndexOfNumber),_cursor.getString(_cursorIndexOfName),_cursor.getString(_cursorIndexOfImage),_cursor.getInt(_cursorIndexOfIsBlock));
        // date isn't a constructor parameter, so it is set on the object after construction.
        _item.date = _cursor.getString(_cursorIndexOfDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every path, including a throw while reading rows.
      _cursor.close();
      _statement.release();
    }
  }
}
