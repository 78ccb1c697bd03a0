/*
 * Concrete Room database behind JaltedorDb. createOpenHelper wires a RoomOpenHelper whose delegate
 * creates, drops and validates the Contact, CallLog, CallTheme and PurchasedTheme tables at schema
 * version 3. It also records an identity hash that Room checks on every open. The invalidation
 * tracker watches the same four tables, and clearAllTables empties them. Each DAO accessor lazily
 * builds one shared DAO bound to this database.
 */
package com.jaltedor.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class JaltedorDb_Impl extends JaltedorDb {
  private volatile ContactDao _contactDao;

  private volatile CallLogDao _callLogDao;

  private volatile ThemeDao _themeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3 is the schema version. When the file on disk has another version and no migration is
    // registered, the destructive fallback set in MainApplication drops and recreates the tables
    // through the two methods below. The two strings after the delegate are the identity hash and
    // the legacy hash that Room compares with the stored value.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Contact is keyed by number, so two contacts with the same number collide, while _id
        // carries no uniqueness.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Contact` (`_id` INTEGER NOT NULL, `number` TEXT NOT NULL, `name` TEXT, `image` TEXT, `isBlock` INTEGER NOT NULL, `date` TEXT, PRIMARY KEY(`number`))");
        // CallLog is keyed by _id, which is why its DAO insert replaces rows with a matching _id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CallLog` (`_id` INTEGER NOT NULL, `number` TEXT, `name` TEXT, `image` TEXT, `callType` INTEGER NOT NULL, `callDetail` INTEGER NOT NULL, `spamScore` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `date` TEXT, PRIMARY KEY(`_id`))");
        // One CallTheme per number, since number is the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CallTheme` (`number` TEXT NOT NULL, `type` INTEGER NOT NULL, `background` TEXT, `callAnswer` TEXT, `callRefuse` TEXT, PRIMARY KEY(`number`))");
        // PurchasedTheme uses a text _id as its key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PurchasedTheme` (`_id` TEXT NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores this schema's identity hash in a fixed row so the next open can compare it with
        // the hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"706a95a976fafa26c290214f8f9d20e8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place; createAllTables afterwards rewrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `Contact`");
        _db.execSQL("DROP TABLE IF EXISTS `CallLog`");
        _db.execSQL("DROP TABLE IF EXISTS `CallTheme`");
        _db.execSQL("DROP TABLE IF EXISTS `PurchasedTheme`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards the creation event to callbacks registered on the Room builder, in registration
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Assigned first so the invalidation tracker and the callbacks run against the database
        // just opened.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // After a migration, each expected table layout is built here and compared with the layout
        // read from the file. Any difference throws IllegalStateException listing both. In each
        // Column the boolean means NOT NULL, and the last number is the position within the
        // primary key: 1 for the key column and 0 otherwise. For example, Contact's number column
        // is 1.
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(6);
        _columnsContact.put("_id", new TableInfo.Column("_id", "INTEGER", true, 0));
        _columnsContact.put("number", new TableInfo.Column("number", "TEXT", true, 1));
        _columnsContact.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsContact.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsContact.put("isBlock", new TableInfo.Column("isBlock", "INTEGER", true, 0));
        _columnsContact.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContact = new TableInfo("Contact", _columnsContact, _foreignKeysContact, _indicesContact);
        final TableInfo _existingContact = TableInfo.read(_db, "Contact");
        if (! _infoContact.equals(_existingContact)) {
          throw new IllegalStateException("Migration didn't properly handle Contact(com.jaltedor.vo.Contact).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        // CallLog expects ten columns, with _id as the only key column.
        final HashMap<String, TableInfo.Column> _columnsCallLog = new HashMap<String, TableInfo.Column>(10);
        _columnsCallLog.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsCallLog.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsCallLog.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCallLog.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsCallLog.put("callType", new TableInfo.Column("callType", "INTEGER", true, 0));
        _columnsCallLog.put("callDetail", new TableInfo.Column("callDetail", "INTEGER", true, 0));
        _columnsCallLog.put("spamScore", new TableInfo.Column("spamScore", "INTEGER", true, 0));
        _columnsCallLog.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        _columnsCallLog.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
        _columnsCallLog.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCallLog = new TableInfo("CallLog", _columnsCallLog, _foreignKeysCallLog, _indicesCallLog);
        final TableInfo _existingCallLog = TableInfo.read(_db, "CallLog");
        if (! _infoCallLog.equals(_existingCallLog)) {
          throw new IllegalStateException("Migration didn't properly handle CallLog(com.jaltedor.vo.CallLog).\n"
                  + " Expected:\n" + _infoCallLog + "\n"
                  + " Found:\n" + _existingCallLog);
        }
        // CallTheme expects five columns keyed on number.
        final HashMap<String, TableInfo.Column> _columnsCallTheme = new HashMap<String, TableInfo.Column>(5);
        _columnsCallTheme.put("number", new TableInfo.Column("number", "TEXT", true, 1));
        _columnsCallTheme.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsCallTheme.put("background", new TableInfo.Column("background", "TEXT", false, 0));
        _columnsCallTheme.put("callAnswer", new TableInfo.Column("callAnswer", "TEXT", false, 0));
        _columnsCallTheme.put("callRefuse", new TableInfo.Column("callRefuse", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallTheme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallTheme = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCallTheme = new TableInfo("CallTheme", _columnsCallTheme, _foreignKeysCallTheme, _indicesCallTheme);
        final TableInfo _existingCallTheme = TableInfo.read(_db, "CallTheme");
        if (! _infoCallTheme.equals(_existingCallTheme)) {
          throw new IllegalStateException("Migration didn't properly handle CallTheme(com.jaltedor.vo.CallTheme).\n"
                  + " Expected:\n" + _infoCallTheme + "\n"
                  + " Found:\n" + _existingCallTheme);
        }
        // PurchasedTheme expects two columns keyed on the text _id.
        final HashMap<String, TableInfo.Column> _columnsPurchasedTheme = new HashMap<String, TableInfo.Column>(2);
        _columnsPurchasedTheme.put("_id", new TableInfo.Column("_id", "TEXT", true, 1));
        _columnsPurchasedTheme.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchasedTheme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchasedTheme = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchasedTheme = new TableInfo("PurchasedTheme", _columnsPurchasedTheme, _foreignKeysPurchasedTheme, _indicesPurchasedTheme);
        final TableInfo _existingPurchasedTheme = TableInfo.read(_db, "PurchasedTheme");
        if (! _infoPurchasedTheme.equals(_existingPurchasedTheme)) {
          throw new IllegalStateException("Migration didn't properly handle PurchasedTheme(com.jaltedor.vo.PurchasedTheme).\n"
                  + " Expected:\n" + _infoPurchasedTheme + "\n"
                  + " Found:\n" + _existingPurchasedTheme);
        }
      }
    }, "706a95a976fafa26c290214f8f9d20e8", "23c387db45641436fb403b3039c327c9");
    // Opens the file named in the Room configuration, "Jaltedor" as built in MainApplication, with
    // the callback above handling create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The four names match the created tables, so writes to any of them notify observers watching
    // that table.
    return new InvalidationTracker(this, "Contact", "CallLog", "CallTheme", "PurchasedTheme");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, as MainApplication
    // does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes rows only; the tables and the master hash row stay, so no schema rebuild follows.
      _db.execSQL("DELETE FROM `Contact`");
      _db.execSQL("DELETE FROM `CallLog`");
      _db.execSQL("DELETE FROM `CallTheme`");
      _db.execSQL("DELETE FROM `PurchasedTheme`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public ContactDao contactDao() {
    // Double-checked lazy creation: the volatile read skips the lock once the DAO exists, and the
    // second check inside the lock stops two threads from each building one.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  @Override
  public CallLogDao callLogDao() {
    // Same double-checked pattern as contactDao, here for the call-log DAO.
    if (_callLogDao != null) {
      return _callLogDao;
    } else {
      synchronized(this) {
        if(_callLogDao == null) {
          _callLogDao = new CallLogDao_Impl(this);
        }
        return _callLogDao;
      }
    }
  }

  @Override
  public ThemeDao themeDao() {
    // Same pattern again, so ThemeDao_Impl is created at most once per database instance.
    if (_themeDao != null) {
      return _themeDao;
    } else {
      synchronized(this) {
        if(_themeDao == null) {
          _themeDao = new ThemeDao_Impl(this);
        }
        return _themeDao;
      }
    }
  }
}
