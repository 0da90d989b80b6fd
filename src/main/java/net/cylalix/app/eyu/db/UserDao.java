package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is a boxed Long and the key, so a null id lets SQLite choose the row id on insert.
         * Each index must match the column order in createTable, bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * PERSON_ID is UNIQUE in the table: inserting a second user with the same personId fails,
         * while several NULLs are allowed by SQLite.
         */
        public final static Property PersonId = new Property(1, String.class, "personId", false, "PERSON_ID");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property UserType = new Property(4, String.class, "userType", false, "USER_TYPE");
        public final static Property Mobnum = new Property(5, String.class, "mobnum", false, "MOBNUM");
        public final static Property Classid = new Property(6, String.class, "classid", false, "CLASSID");
        public final static Property GroupId = new Property(7, String.class, "groupId", false, "GROUP_ID");
        public final static Property Photo = new Property(8, String.class, "photo", false, "PHOTO");
        public final static Property State = new Property(9, String.class, "state", false, "STATE");
        public final static Property SubjectName = new Property(10, String.class, "subjectName", false, "SUBJECT_NAME");
    };


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes ID the SQLite row id, and AUTOINCREMENT keeps ids of deleted
        // rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'PERSON_ID' TEXT UNIQUE," + // 1: personId
                "'ACCOUNT' TEXT," + // 2: account
                "'NAME' TEXT," + // 3: name
                "'USER_TYPE' TEXT," + // 4: userType
                "'MOBNUM' TEXT," + // 5: mobnum
                "'CLASSID' TEXT," + // 6: classid
                "'GROUP_ID' TEXT," + // 7: groupId
                "'PHOTO' TEXT," + // 8: photo
                "'STATE' TEXT," + // 9: state
                "'SUBJECT_NAME' TEXT);"); // 10: subjectName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused and null fields are skipped rather than bound. Clearing first
        // makes each skipped field NULL instead of the previous user's value.
        stmt.clearBindings();
 
        // A null id stays unbound, so the insert writes NULL and SQLite assigns the next row id.
        Long id = entity.getId();
        if (id != null) {
            // Bind positions run 1 to 11, one above each Property index.
            stmt.bindLong(1, id);
        }
 
        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(2, personId);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(5, userType);
        }
 
        String mobnum = entity.getMobnum();
        if (mobnum != null) {
            stmt.bindString(6, mobnum);
        }
 
        String classid = entity.getClassid();
        if (classid != null) {
            stmt.bindString(7, classid);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(8, groupId);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(9, photo);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(10, state);
        }
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(11, subjectName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the id column at offset + 0. A NULL value yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // A NULL column becomes null for every field here, id included, since all fields are
        // object types.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // personId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mobnum
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // classid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // groupId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // photo
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // state
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // subjectName
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPersonId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMobnum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClassid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGroupId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhoto(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setState(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSubjectName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies the SQLite row id into the entity so later updates and deletes target the row
        // just inserted.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity, or one not yet inserted, yields a null key.
        if(entity != null) {
            return entity.getId();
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
