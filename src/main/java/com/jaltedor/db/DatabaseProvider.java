/*
 * Routes contact, call-log and theme operations to the matching DAO of one JaltedorDb. Writes open
 * a transaction and mark it successful only after the DAO call returns. They end it in finally, so
 * a DAO exception rolls the write back. Reads call the DAO directly.
 */
package com.jaltedor.db;

import com.jaltedor.vo.CallLog;
import com.jaltedor.vo.CallTheme;
import com.jaltedor.vo.Contact;
import com.jaltedor.vo.PurchasedTheme;

import java.util.List;

/**
 * Thin wrapper over JaltedorDb. Each write runs in a transaction, and reads run without one.
 */
public class DatabaseProvider {

    private JaltedorDb db;

    /**
     * The database must already be built; a null value fails with NullPointerException on the
     * first call.
     */
    public DatabaseProvider(JaltedorDb db) {
        this.db = db;
    }

    public List<Contact> allContacts() {
        return db.contactDao().contacts();
    }

    /**
     * The Contact table is keyed by number, so the DAO's handling of a duplicate number decides
     * whether this replaces a row or fails.
     */
    public void addContact(Contact contact) {
        db.beginTransaction();
        try {
            db.contactDao().insert(contact);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteContact(int _id) {
        db.beginTransaction();
        try {
            db.contactDao().delete(_id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * CallLogDao_Impl.insert opens its own transaction as well, which nests inside this one.
     */
    public void addCallLog(CallLog callLog) {
        db.beginTransaction();
        try {
            db.callLogDao().insert(callLog);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<CallLog> allCallLogs() {
        return db.callLogDao().callLogs();
    }

    public void useCallThemes(CallTheme... callThemes) {
        db.beginTransaction();
        try {
            db.themeDao().useCallThemeForListNumber(callThemes);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<CallTheme> searchCallThemesForNumber(String number) {
        return db.themeDao().callThemesForNumber(number);
    }

    public void purchaseTheme(PurchasedTheme theme) {
        db.beginTransaction();
        try {
            db.themeDao().purchaseTheme(theme);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<PurchasedTheme> purchasedThemes() {
        return db.themeDao().purchasedThemes();
    }

    public void deleteCallThemes() {
        db.beginTransaction();
        try {
            db.themeDao().deleteCallThemes();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
