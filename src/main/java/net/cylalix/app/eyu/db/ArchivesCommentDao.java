package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ARCHIVES_COMMENT".
*/
public class ArchivesCommentDao extends AbstractDao<ArchivesComment, String> {

    /**
     * createTable and dropTable write this name out again as a literal.
     */
    public static final String TABLENAME = "ARCHIVES_COMMENT";

    /**
     * Properties of entity ArchivesComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index. It must match the order in createTable, the bind
         * index minus one in bindValues and the cursor offset in readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Archives_id = new Property(1, String.class, "archives_id", false, "ARCHIVES_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property CreateUser = new Property(4, String.class, "createUser", false, "CREATE_USER");
        public final static Property HeadPic = new Property(5, String.class, "headPic", false, "HEAD_PIC");
        public final static Property PersonId = new Property(6, String.class, "personId", false, "PERSON_ID");
        public final static Property RealName = new Property(7, String.class, "realName", false, "REAL_NAME");
        public final static Property UserType = new Property(8, String.class, "userType", false, "USER_TYPE");
        public final static Property TopTime = new Property(9, Long.class, "topTime", false, "TOP_TIME");
        public final static Property IsDelete = new Property(10, Integer.class, "isDelete", false, "IS_DELETE");
    };


    public ArchivesCommentDao(DaoConfig config) {
        super(config);
    }
    
    public ArchivesCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // 'ID' is NOT NULL, so an entity without an id fails on insert, since bindValues leaves it
        // unbound.
        db.execSQL("CREATE TABLE " + constraint + "'ARCHIVES_COMMENT' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'ARCHIVES_ID' TEXT," + // 1: archives_id
                "'CONTENT' TEXT," + // 2: content
                "'CREATE_TIME' INTEGER," + // 3: createTime
                "'CREATE_USER' TEXT," + // 4: createUser
                "'HEAD_PIC' TEXT," + // 5: headPic
                "'PERSON_ID' TEXT," + // 6: personId
                "'REAL_NAME' TEXT," + // 7: realName
                "'USER_TYPE' TEXT," + // 8: userType
                "'TOP_TIME' INTEGER," + // 9: topTime
                "'IS_DELETE' INTEGER);"); // 10: isDelete
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops every stored comment along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARCHIVES_COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArchivesComment entity) {
        // Clears values left by the previous entity on a reused statement; a null field then stays
        // unbound and is written as NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // SQLiteStatement indices start at 1, so column n is bound at n + 1.
            stmt.bindString(1, id);
        }
 
        String archives_id = entity.getArchives_id();
        if (archives_id != null) {
            stmt.bindString(2, archives_id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
 
        String createUser = entity.getCreateUser();
        if (createUser != null) {
            stmt.bindString(5, createUser);
        }
 
        String headPic = entity.getHeadPic();
        if (headPic != null) {
            stmt.bindString(6, headPic);
        }
 
        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(7, personId);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(8, realName);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(9, userType);
        }
 
        Long topTime = entity.getTopTime();
        if (topTime != null) {
            stmt.bindLong(10, topTime);
        }
 
        Integer isDelete = entity.getIsDelete();
        if (isDelete != null) {
            // Integer widens to long here; readEntity reads it back with getInt.
            stmt.bindLong(11, isDelete);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is read at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ArchivesComment readEntity(Cursor cursor, int offset) {
        // Arguments must follow the constructor's order.
        ArchivesComment entity = new ArchivesComment( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // archives_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createUser
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // headPic
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // personId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // realName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userType
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // topTime
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // isDelete
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArchivesComment entity, int offset) {
        // Every field is overwritten, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setArchives_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCreateUser(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeadPic(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPersonId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRealName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTopTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setIsDelete(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ArchivesComment entity, long rowId) {
        // The SQLite row id is not used; the key is the entity's own text id.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(ArchivesComment entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets update and refresh find rows by that id.
        return true;
    }
    
}
