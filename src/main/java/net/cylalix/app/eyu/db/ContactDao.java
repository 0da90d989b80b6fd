package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONTACT".
*/
public class ContactDao extends AbstractDao<Contact, Long> {

    /**
     * Used by the base DAO when it builds its SQL statements.
     */
    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable and its cursor offset in
         * readEntity. The fourth argument marks Id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Mobnum = new Property(2, String.class, "mobnum", false, "MOBNUM");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property PinYin = new Property(4, String.class, "pinYin", false, "PIN_YIN");
        public final static Property Zimu = new Property(5, String.class, "zimu", false, "ZIMU");
        public final static Property Classid = new Property(6, String.class, "classid", false, "CLASSID");
        public final static Property PersonId = new Property(7, String.class, "personId", false, "PERSON_ID");
        public final static Property UserType = new Property(8, String.class, "userType", false, "USER_TYPE");
        public final static Property PostName = new Property(9, String.class, "postName", false, "POST_NAME");
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        public final static Property Photo = new Property(11, String.class, "photo", false, "PHOTO");
        public final static Property State = new Property(12, String.class, "state", false, "STATE");
    };


    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the call is harmless on an existing table. DaoMaster.OpenHelper
        // passes false, so there a leftover table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse a row id, even after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'ACCOUNT' TEXT," + // 1: account
                "'MOBNUM' TEXT," + // 2: mobnum
                "'NAME' TEXT," + // 3: name
                "'PIN_YIN' TEXT," + // 4: pinYin
                "'ZIMU' TEXT," + // 5: zimu
                "'CLASSID' TEXT," + // 6: classid
                "'PERSON_ID' TEXT," + // 7: personId
                "'USER_TYPE' TEXT," + // 8: userType
                "'POST_NAME' TEXT," + // 9: postName
                "'TYPE' TEXT," + // 10: type
                "'PHOTO' TEXT," + // 11: photo
                "'STATE' TEXT);"); // 12: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Null fields are skipped rather than bound. Clearing first makes those slots NULL instead
        // of keeping a value from the previous entity bound to the same reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal: id 0 binds at 1 and state
            // 12 binds at 13. A null id leaves the slot NULL, so SQLite picks the next row id on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String mobnum = entity.getMobnum();
        if (mobnum != null) {
            stmt.bindString(3, mobnum);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String pinYin = entity.getPinYin();
        if (pinYin != null) {
            stmt.bindString(5, pinYin);
        }
 
        String zimu = entity.getZimu();
        if (zimu != null) {
            stmt.bindString(6, zimu);
        }
 
        String classid = entity.getClassid();
        if (classid != null) {
            stmt.bindString(7, classid);
        }
 
        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(8, personId);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(9, userType);
        }
 
        String postName = entity.getPostName();
        if (postName != null) {
            stmt.bindString(10, postName);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(11, type);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(12, photo);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(13, state);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. It is nonzero when the row
        // also carries other columns before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Argument order must match the Contact constructor. Only the thirteen stored columns are
        // read, so isGroup and the flags keep their defaults.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobnum
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pinYin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // zimu
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // classid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // personId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // postName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // photo
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // state
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Refreshes an existing instance in place, using the same offset-to-column mapping as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobnum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPinYin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setZimu(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClassid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPersonId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPostName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhoto(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setState(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY and so equals the SQLite rowid. The insert's rowId is
        // therefore the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Contact has setters for every column, so the base DAO may write the key back after
        // insert and refresh instances in place.
        return true;
    }
    
}
