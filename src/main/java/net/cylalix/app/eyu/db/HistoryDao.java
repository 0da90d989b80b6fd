package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HISTORY".
*/
public class HistoryDao extends AbstractDao<Message, Long> {

    /**
     * The same Message entity is also stored by MessageDao in a table with an identical layout, so
     * any column change has to be made in both DAOs.
     */
    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position. It must match the column order in
         * createTable, the bind index minus one in bindValues, and the cursor offset in
         * readEntity. Only Id has the primary key flag set to true.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property MsgId = new Property(1, String.class, "msgId", false, "MSG_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property SubType = new Property(3, String.class, "subType", false, "SUB_TYPE");
        public final static Property SubTypeName = new Property(4, String.class, "subTypeName", false, "SUB_TYPE_NAME");
        public final static Property SubTypeImage = new Property(5, String.class, "subTypeImage", false, "SUB_TYPE_IMAGE");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property OldContent = new Property(7, String.class, "oldContent", false, "OLD_CONTENT");
        public final static Property CreateTime = new Property(8, Long.class, "createTime", false, "CREATE_TIME");
        /**
         * Primitive types here (long, int, boolean, double) belong to NOT NULL columns, and boxed
         * types belong to nullable ones.
         */
        public final static Property TopTime = new Property(9, long.class, "topTime", false, "TOP_TIME");
        public final static Property ReadTime = new Property(10, Long.class, "readTime", false, "READ_TIME");
        public final static Property DifferTime = new Property(11, long.class, "differTime", false, "DIFFER_TIME");
        public final static Property FromId = new Property(12, String.class, "fromId", false, "FROM_ID");
        public final static Property FromName = new Property(13, String.class, "fromName", false, "FROM_NAME");
        public final static Property ToId = new Property(14, String.class, "toId", false, "TO_ID");
        public final static Property ToName = new Property(15, String.class, "toName", false, "TO_NAME");
        public final static Property FromOrTo = new Property(16, int.class, "fromOrTo", false, "FROM_OR_TO");
        public final static Property IsGroup = new Property(17, int.class, "isGroup", false, "IS_GROUP");
        public final static Property IsOpen = new Property(18, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property IsLock = new Property(19, boolean.class, "isLock", false, "IS_LOCK");
        public final static Property UserType = new Property(20, String.class, "userType", false, "USER_TYPE");
        public final static Property Photo = new Property(21, String.class, "photo", false, "PHOTO");
        public final static Property State = new Property(22, int.class, "state", false, "STATE");
        public final static Property Latitude = new Property(23, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(24, double.class, "longitude", false, "LONGITUDE");
        public final static Property MetaData = new Property(25, long.class, "metaData", false, "META_DATA");
        public final static Property VoiceRead = new Property(26, boolean.class, "voiceRead", false, "VOICE_READ");
        public final static Property ImgSendSuccess = new Property(27, Integer.class, "imgSendSuccess", false, "IMG_SEND_SUCCESS");
    };


    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets this run on every open without failing when the table is already
        // there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite has no boolean type, so boolean fields are stored as INTEGER 1 or 0. With
        // AUTOINCREMENT on ID, a row inserted without an id gets a new rowid that is never reused.
        db.execSQL("CREATE TABLE " + constraint + "'HISTORY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'MSG_ID' TEXT," + // 1: msgId
                "'TYPE' INTEGER," + // 2: type
                "'SUB_TYPE' TEXT," + // 3: subType
                "'SUB_TYPE_NAME' TEXT," + // 4: subTypeName
                "'SUB_TYPE_IMAGE' TEXT," + // 5: subTypeImage
                "'CONTENT' TEXT," + // 6: content
                "'OLD_CONTENT' TEXT," + // 7: oldContent
                "'CREATE_TIME' INTEGER," + // 8: createTime
                "'TOP_TIME' INTEGER NOT NULL," + // 9: topTime
                "'READ_TIME' INTEGER," + // 10: readTime
                "'DIFFER_TIME' INTEGER NOT NULL," + // 11: differTime
                "'FROM_ID' TEXT," + // 12: fromId
                "'FROM_NAME' TEXT," + // 13: fromName
                "'TO_ID' TEXT," + // 14: toId
                "'TO_NAME' TEXT," + // 15: toName
                "'FROM_OR_TO' INTEGER NOT NULL," + // 16: fromOrTo
                "'IS_GROUP' INTEGER NOT NULL," + // 17: isGroup
                "'IS_OPEN' INTEGER NOT NULL," + // 18: isOpen
                "'IS_LOCK' INTEGER NOT NULL," + // 19: isLock
                "'USER_TYPE' TEXT," + // 20: userType
                "'PHOTO' TEXT," + // 21: photo
                "'STATE' INTEGER NOT NULL," + // 22: state
                "'LATITUDE' REAL NOT NULL," + // 23: latitude
                "'LONGITUDE' REAL NOT NULL," + // 24: longitude
                "'META_DATA' INTEGER NOT NULL," + // 25: metaData
                "'VOICE_READ' INTEGER NOT NULL," + // 26: voiceRead
                "'IMG_SEND_SUCCESS' INTEGER);"); // 27: imgSendSuccess
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HISTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // The statement is reused across rows. Clearing first turns every parameter left unbound
        // into NULL, so a null field cannot carry over the previous row's value.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, so the column at position n in Properties binds at n + 1. A
        // null id is left unbound, and SQLite then assigns a new one.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String subType = entity.getSubType();
        if (subType != null) {
            stmt.bindString(4, subType);
        }
 
        String subTypeName = entity.getSubTypeName();
        if (subTypeName != null) {
            stmt.bindString(5, subTypeName);
        }
 
        String subTypeImage = entity.getSubTypeImage();
        if (subTypeImage != null) {
            stmt.bindString(6, subTypeImage);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String oldContent = entity.getOldContent();
        if (oldContent != null) {
            stmt.bindString(8, oldContent);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(9, createTime);
        }
        // Columns backed by primitives are NOT NULL, so they are always bound with no null check.
        stmt.bindLong(10, entity.getTopTime());
 
        Long readTime = entity.getReadTime();
        if (readTime != null) {
            stmt.bindLong(11, readTime);
        }
        stmt.bindLong(12, entity.getDifferTime());
 
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(13, fromId);
        }
 
        String fromName = entity.getFromName();
        if (fromName != null) {
            stmt.bindString(14, fromName);
        }
 
        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(15, toId);
        }
 
        String toName = entity.getToName();
        if (toName != null) {
            stmt.bindString(16, toName);
        }
        stmt.bindLong(17, entity.getFromOrTo());
        stmt.bindLong(18, entity.getIsGroup());
        // true is stored as 1L and false as 0L. readEntity treats any non-zero value as true.
        stmt.bindLong(19, entity.getIsOpen() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsLock() ? 1L: 0L);
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(21, userType);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(22, photo);
        }
        stmt.bindLong(23, entity.getState());
        stmt.bindDouble(24, entity.getLatitude());
        stmt.bindDouble(25, entity.getLongitude());
        stmt.bindLong(26, entity.getMetaData());
        stmt.bindLong(27, entity.getVoiceRead() ? 1L: 0L);
 
        // The getter for this column is named isImgSendSuccess and returns a boxed Integer. When
        // it is null the column stays NULL.
        Integer imgSendSuccess = entity.isImgSendSuccess();
        if (imgSendSuccess != null) {
            stmt.bindLong(28, imgSendSuccess);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is ID. The offset moves it when this entity's columns do not start at the
        // cursor's first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position, so their order must follow the Message constructor and
        // the column order. A NULL in a NOT NULL column falls back to 0, 0d or false instead of
        // failing.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // subType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subTypeName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // subTypeImage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // oldContent
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // createTime
            cursor.isNull(offset + 9) ? 0L : cursor.getLong(offset + 9), // topTime
            cursor.isNull(offset + 10) ? 0L : cursor.getLong(offset + 10), // readTime
            cursor.isNull(offset + 11) ? 0L : cursor.getLong(offset + 11), // differTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fromId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // fromName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // toId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // toName
            cursor.isNull(offset + 16) ? 0 : cursor.getInt(offset + 16), // fromOrTo
            cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17), // isGroup
            cursor.isNull(offset + 18) ? false : cursor.getShort(offset + 18) != 0, // isOpen
            cursor.isNull(offset + 19) ? false : cursor.getShort(offset + 19) != 0, // isLock
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // userType
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // photo
            cursor.isNull(offset + 22) ? 0 : cursor.getInt(offset + 22), // state
            cursor.isNull(offset + 23) ? 0d : cursor.getDouble(offset + 23), // latitude
            cursor.isNull(offset + 24) ? 0d : cursor.getDouble(offset + 24), // longitude
            cursor.isNull(offset + 25) ? 0L : cursor.getLong(offset + 25), // metaData
            cursor.isNull(offset + 26) ? false : cursor.getShort(offset + 26) != 0, // voiceRead
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27) // imgSendSuccess
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Overwrites every stored field of an existing instance in place. picProgress is not a
        // column, so it keeps its current value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSubType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubTypeName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSubTypeImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOldContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setTopTime(cursor.isNull(offset + 9) ? 0L : cursor.getLong(offset + 9));
        entity.setReadTime(cursor.isNull(offset + 10) ? 0L : cursor.getLong(offset + 10));
        entity.setDifferTime(cursor.isNull(offset + 11) ? 0L : cursor.getLong(offset + 11));
        entity.setFromId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFromName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setToId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setToName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFromOrTo(cursor.isNull(offset + 16) ? 0 : cursor.getInt(offset + 16));
        entity.setIsGroup(cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17));
        entity.setIsOpen(cursor.isNull(offset + 18) ? false : cursor.getShort(offset + 18) != 0);
        entity.setIsLock(cursor.isNull(offset + 19) ? false : cursor.getShort(offset + 19) != 0);
        entity.setUserType(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPhoto(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setState(cursor.isNull(offset + 22) ? 0 : cursor.getInt(offset + 22));
        entity.setLatitude(cursor.isNull(offset + 23) ? 0d : cursor.getDouble(offset + 23));
        entity.setLongitude(cursor.isNull(offset + 24) ? 0d : cursor.getDouble(offset + 24));
        entity.setMetaData(cursor.isNull(offset + 25) ? 0L : cursor.getLong(offset + 25));
        entity.setVoiceRead(cursor.isNull(offset + 26) ? false : cursor.getShort(offset + 26) != 0);
        entity.setImgSendSuccess(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Writes the SQLite rowid back into the entity, so after an insert it holds the key it was
        // stored under. Because ID is INTEGER PRIMARY KEY, the rowid and ID are the same value.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because Message has a setter for its key, so the base DAO may write the id back
        // after an insert.
        return true;
    }
    
}
