/*
 * Entry point to the greenDAO message store. Static helpers create or drop the single MESSAGE
 * table, and the constructor registers MessageDao so its config is in daoConfigMap. Both
 * newSession overloads hand that map to a DaoSession. DevOpenHelper ties this to SQLiteOpenHelper:
 * the table is made on first open, and any version change wipes and recreates it.
 */
package com.lanveria.customer.service.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the local message store: creates the schema and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes DevOpenHelper.onUpgrade drop the table, so every stored message is lost.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        MessageDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        MessageDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the DaoConfig that DaoSession looks up; without it, that lookup
        // finds nothing.
        registerDaoClass(MessageDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: within one session, a row that is loaded twice comes back as the same
        // Message object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables; on a schema upgrade drops them and starts again. */
    public static class DevOpenHelper extends SQLiteOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No IF NOT EXISTS is needed, because onCreate runs only on a fresh database.
            createAllTables(new StandardDatabase(db), false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // IF EXISTS lets the upgrade go on even if the table is missing; the table is then
            // rebuilt empty.
            dropAllTables(new StandardDatabase(db), true);
            onCreate(db);
        }
    }
}
