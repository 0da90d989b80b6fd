package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SUBNUMBER".
*/
public class SubnumberDao extends AbstractDao<Subnumber, String> {

    public static final String TABLENAME = "SUBNUMBER";

    /**
     * Properties of entity Subnumber.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Index 0 with the true flag marks SUB_TYPE as the primary key. Each index must match the
         * column order in createTable, bindValues and readEntity.
         */
        public final static Property SubType = new Property(0, String.class, "subType", true, "SUB_TYPE");
        public final static Property SubTypeName = new Property(1, String.class, "subTypeName", false, "SUB_TYPE_NAME");
        public final static Property SubTitle = new Property(2, String.class, "subTitle", false, "SUB_TITLE");
        public final static Property Photo = new Property(3, String.class, "photo", false, "PHOTO");
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
    };


    public SubnumberDao(DaoConfig config) {
        super(config);
    }
    
    public SubnumberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SUBNUMBER' (" + //
                "'SUB_TYPE' TEXT PRIMARY KEY NOT NULL," + // 0: subType
                "'SUB_TYPE_NAME' TEXT," + // 1: subTypeName
                "'SUB_TITLE' TEXT," + // 2: subTitle
                "'PHOTO' TEXT," + // 3: photo
                "'CREATE_TIME' INTEGER NOT NULL);"); // 4: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUBNUMBER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Subnumber entity) {
        // The statement is reused across entities and null fields are skipped rather than bound.
        // Clearing first makes a skipped field NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // Bind positions are 1-based, one above the Property index. A null subType leaves the key
        // unbound and therefore NULL, which the NOT NULL primary key rejects.
        String subType = entity.getSubType();
        if (subType != null) {
            stmt.bindString(1, subType);
        }
 
        String subTypeName = entity.getSubTypeName();
        if (subTypeName != null) {
            stmt.bindString(2, subTypeName);
        }
 
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(3, subTitle);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(4, photo);
        }
        // Bound without a null check because the field is a primitive and the column is NOT NULL.
        stmt.bindLong(5, entity.getCreateTime());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so this entity's columns need not start at cursor
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Subnumber readEntity(Cursor cursor, int offset) {
        // A NULL CREATE_TIME becomes 0, since the field cannot hold null.
        Subnumber entity = new Subnumber( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // subType
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subTypeName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // photo
            cursor.isNull(offset + 4) ? 0L : cursor.getLong(offset + 4) // createTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subnumber entity, int offset) {
        entity.setSubType(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSubTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhoto(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? 0L : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Subnumber entity, long rowId) {
        // The key is the subType the caller set, not the SQLite row id, so insert leaves the
        // entity unchanged.
        return entity.getSubType();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Subnumber entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getSubType();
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
