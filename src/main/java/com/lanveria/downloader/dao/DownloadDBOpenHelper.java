/*
 * Creates and versions the SQLite database that holds the filedownlog table. Each row stores a
 * download path, a thread id and a downloaded length. The public column constants let callers
 * write queries without repeating the names.
 */
package com.lanveria.downloader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "DownloadDBOpenHelper";
    /**
     * SQLiteOpenHelper calls onUpgrade on the next open whenever this value is higher than the
     * stored version.
     */
    private static final int VERSION = 1;
    public static final String DB_NAME = "lanveria_download.db";
    public static final String ID = "_id";
    public static final String DB_TABLE_NAME = "filedownlog";
    public static final String TABLE_DOWNLOAD_PATH = "downpath";
    public static final String TABLE_THREAD_ID = "threadid";
    public static final String TABLE_DOWNLOAD_LENGTH = "downlength";

    public DownloadDBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // The column names in this literal must stay equal to the TABLE_ constants and ID.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DB_TABLE_NAME+" (_id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored row rather than migrating it; onCreate then rebuilds the
        // table empty.
        db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_NAME+"");
        onCreate(db);
    }

}
