package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUP".
*/
public class GroupDao extends AbstractDao<Group, String> {

    /**
     * GROUP is an SQL keyword. That is why createTable and dropTable quote the table name.
     */
    public static final String TABLENAME = "GROUP";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must equal column positions in createTable and cursor offsets in readEntity.
         * GroupId is marked as the primary key.
         */
        public final static Property GroupId = new Property(0, String.class, "groupId", true, "GROUP_ID");
        public final static Property GroupName = new Property(1, String.class, "groupName", false, "GROUP_NAME");
        public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property CreaterId = new Property(3, String.class, "createrId", false, "CREATER_ID");
        public final static Property CreaterName = new Property(4, String.class, "createrName", false, "CREATER_NAME");
        public final static Property Photo = new Property(5, String.class, "photo", false, "PHOTO");
        public final static Property Members = new Property(6, String.class, "members", false, "MEMBERS");
        public final static Property IsOpen = new Property(7, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property State = new Property(8, String.class, "state", false, "STATE");
        public final static Property Often = new Property(9, Integer.class, "often", false, "OFTEN");
    };


    public GroupDao(DaoConfig config) {
        super(config);
    }
    
    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GROUP_ID is TEXT, so it is not an alias for the rowid, and NOT NULL makes an insert with
        // an unbound null groupId fail.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP' (" + //
                "'GROUP_ID' TEXT PRIMARY KEY NOT NULL," + // 0: groupId
                "'GROUP_NAME' TEXT," + // 1: groupName
                "'CREATE_TIME' INTEGER NOT NULL," + // 2: createTime
                "'CREATER_ID' TEXT," + // 3: createrId
                "'CREATER_NAME' TEXT," + // 4: createrName
                "'PHOTO' TEXT," + // 5: photo
                "'MEMBERS' TEXT," + // 6: members
                "'IS_OPEN' INTEGER NOT NULL," + // 7: isOpen
                "'STATE' TEXT," + // 8: state
                "'OFTEN' INTEGER);"); // 9: often
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        stmt.clearBindings();
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(1, groupId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(2, groupName);
        }
        // createTime is a primitive and is always bound. A Group whose time was never set stores
        // 0.
        stmt.bindLong(3, entity.getCreateTime());
 
        String createrId = entity.getCreaterId();
        if (createrId != null) {
            stmt.bindString(4, createrId);
        }
 
        String createrName = entity.getCreaterName();
        if (createrName != null) {
            stmt.bindString(5, createrName);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(6, photo);
        }
 
        String members = entity.getMembers();
        if (members != null) {
            stmt.bindString(7, members);
        }
        // SQLite has no boolean type, so isOpen is stored as 1 or 0.
        stmt.bindLong(8, entity.getIsOpen() ? 1L: 0L);
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(9, state);
        }
 
        Integer often = entity.getOften();
        if (often != null) {
            // often is bound as a long. When it is null the slot stays NULL, which the column
            // allows.
            stmt.bindLong(10, often);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // A NULL CREATE_TIME reads as 0 and a NULL IS_OPEN reads as false. Any nonzero IS_OPEN
        // value reads as true, so 2 also becomes true.
        Group entity = new Group( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // groupId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupName
            cursor.isNull(offset + 2) ? 0L : cursor.getLong(offset + 2), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createrId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createrName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photo
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // members
            cursor.isNull(offset + 7) ? false : cursor.getShort(offset + 7) != 0, // isOpen
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // state
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // often
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        entity.setGroupId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroupName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? 0L : cursor.getLong(offset + 2));
        entity.setCreaterId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreaterName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhoto(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMembers(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsOpen(cursor.isNull(offset + 7) ? false : cursor.getShort(offset + 7) != 0);
        entity.setState(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOften(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Group entity, long rowId) {
        // rowId is ignored. The key is the caller-supplied groupId, and the SQLite rowid is a
        // separate number.
        return entity.getGroupId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Group entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getGroupId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
