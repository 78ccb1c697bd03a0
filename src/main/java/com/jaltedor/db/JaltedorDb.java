/*
 * Declares the Room database and its accessors for the contact, call-log and theme DAOs.
 */
package com.jaltedor.db;

import android.arch.persistence.room.RoomDatabase;

public abstract class JaltedorDb extends RoomDatabase {

    public abstract  ContactDao contactDao();
    public abstract CallLogDao callLogDao();
    public abstract ThemeDao themeDao();
}
