/*
 * Maps Message to the MESSAGE table. Properties lists the twelve columns, createTable and
 * dropTable hold the SQL, bindValues writes an entity into a statement, and readEntity reads one
 * back from a cursor. These must agree: Property ordinal n is column n, bound as parameter n+1 and
 * read at offset+n. A new field therefore needs matching changes in each of them.
 */
package com.lanveria.customer.service.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table MESSAGE.
 */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /** The columns of table MESSAGE. */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary key, stored in column _id; a null value means the message
         * is not stored yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The column name is quoted in the SQL below because FROM is an SQL keyword.
         */
        public final static Property From = new Property(1, String.class, "from", false, "FROM");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Direct = new Property(3, int.class, "direct", false, "DIRECT");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property MsgTime = new Property(5, long.class, "msgTime", false, "MSG_TIME");
        public final static Property PullmsgTime = new Property(6, long.class, "pullmsgTime", false, "PULLMSG_TIME");
        public final static Property TextMessageBody = new Property(7, String.class, "textMessageBody", false, "TEXT_MESSAGE_BODY");
        public final static Property SourceUri = new Property(8, String.class, "sourceUri", false, "SOURCE_URI");
        public final static Property SourceRealPath = new Property(9, String.class, "sourceRealPath", false, "SOURCE_REAL_PATH");
        public final static Property UploadUrl = new Property(10, String.class, "uploadUrl", false, "UPLOAD_URL");
        public final static Property VoiceLength = new Property(11, long.class, "voiceLength", false, "VOICE_LENGTH");
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Example: with true, the statement begins CREATE TABLE IF NOT EXISTS "MESSAGE".
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns for primitive fields are NOT NULL, and text columns allow NULL. With
        // AUTOINCREMENT, SQLite never reuses an id, even after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"FROM\" TEXT," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"DIRECT\" INTEGER NOT NULL ," +
                "\"STATUS\" INTEGER NOT NULL ," +
                "\"MSG_TIME\" INTEGER NOT NULL ," +
                "\"PULLMSG_TIME\" INTEGER NOT NULL ," +
                "\"TEXT_MESSAGE_BODY\" TEXT," +
                "\"SOURCE_URI\" TEXT," +
                "\"SOURCE_REAL_PATH\" TEXT," +
                "\"UPLOAD_URL\" TEXT," +
                "\"VOICE_LENGTH\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails if the table is missing.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Needed because a reused statement would otherwise keep the previous entity's values in
        // any parameter skipped below, such as a null id or a null text.
        stmt.clearBindings();
        Long id = entity.getId();
        // With no id, parameter 1 stays NULL, so SQLite assigns the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Null strings are skipped, which leaves SQL NULL after the clearBindings above.
        bindString(stmt, 2, entity.getFrom());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getDirect());
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getMsgTime());
        stmt.bindLong(7, entity.getPullmsgTime());
        bindString(stmt, 8, entity.getTextMessageBody());
        bindString(stmt, 9, entity.getSourceUri());
        bindString(stmt, 10, entity.getSourceRealPath());
        bindString(stmt, 11, entity.getUploadUrl());
        stmt.bindLong(12, entity.getVoiceLength());
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // Wraps the raw statement so both overloads bind through the same code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity, so it is read at offset itself.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message();
        // The offset lets an entity start partway through a row; with offset 0, TEXT_MESSAGE_BODY
        // is read at index 7.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Numeric columns are read without a null check, since they are NOT NULL.
        entity.setType(cursor.getInt(offset + 2));
        entity.setDirect(cursor.getInt(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setMsgTime(cursor.getLong(offset + 5));
        entity.setPullmsgTime(cursor.getLong(offset + 6));
        entity.setTextMessageBody(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSourceUri(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSourceRealPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUploadUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVoiceLength(cursor.getLong(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // Copies the new rowid into the entity, so the same object can later be updated or deleted
        // by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Message entity) {
        // Unlike getKey, this requires a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update stored rows, matched by _id.
        return true;
    }
}
