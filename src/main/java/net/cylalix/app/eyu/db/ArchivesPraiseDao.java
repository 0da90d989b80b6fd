package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ARCHIVES_PRAISE".
*/
public class ArchivesPraiseDao extends AbstractDao<ArchivesPraise, String> {

    /**
     * Same name as the literal quoted in createTable and dropTable. Changing one without the
     * others points the DAO at a different table.
     */
    public static final String TABLENAME = "ARCHIVES_PRAISE";

    /**
     * Properties of entity ArchivesPraise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the CREATE TABLE statement and its cursor
         * offset in readEntity. The bind index in bindValues is the ordinal plus one. Reordering
         * or inserting a property means renumbering all three places.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Archives_id = new Property(1, String.class, "archives_id", false, "ARCHIVES_ID");
        /**
         * A Long maps to an INTEGER column and is read back with getLong.
         */
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property CreateUser = new Property(3, String.class, "createUser", false, "CREATE_USER");
        public final static Property GradeSectionId = new Property(4, String.class, "gradeSectionId", false, "GRADE_SECTION_ID");
        public final static Property GradeSectionName = new Property(5, String.class, "gradeSectionName", false, "GRADE_SECTION_NAME");
        public final static Property HeadPic = new Property(6, String.class, "headPic", false, "HEAD_PIC");
        public final static Property PersonId = new Property(7, String.class, "personId", false, "PERSON_ID");
        public final static Property RealName = new Property(8, String.class, "realName", false, "REAL_NAME");
        public final static Property PersonName = new Property(9, String.class, "personName", false, "PERSON_NAME");
    };


    public ArchivesPraiseDao(DaoConfig config) {
        super(config);
    }
    
    public ArchivesPraiseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the clause apart from the quoted table name that follows.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the positions used by Properties, bindValues and readEntity. ID
        // is NOT NULL, so an entity with a null id fails on insert, because its parameter is left
        // unbound.
        db.execSQL("CREATE TABLE " + constraint + "'ARCHIVES_PRAISE' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'ARCHIVES_ID' TEXT," + // 1: archives_id
                "'CREATE_TIME' INTEGER," + // 2: createTime
                "'CREATE_USER' TEXT," + // 3: createUser
                "'GRADE_SECTION_ID' TEXT," + // 4: gradeSectionId
                "'GRADE_SECTION_NAME' TEXT," + // 5: gradeSectionName
                "'HEAD_PIC' TEXT," + // 6: headPic
                "'PERSON_ID' TEXT," + // 7: personId
                "'REAL_NAME' TEXT," + // 8: realName
                "'PERSON_NAME' TEXT);"); // 9: personName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARCHIVES_PRAISE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArchivesPraise entity) {
        // A null field is stored by leaving its parameter unbound, so earlier bindings must be
        // cleared first. Otherwise a null field would keep the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based. For example, id at column 0 binds to 1, and
            // personName at column 9 binds to 10.
            stmt.bindString(1, id);
        }
 
        String archives_id = entity.getArchives_id();
        if (archives_id != null) {
            stmt.bindString(2, archives_id);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
 
        String createUser = entity.getCreateUser();
        if (createUser != null) {
            stmt.bindString(4, createUser);
        }
 
        String gradeSectionId = entity.getGradeSectionId();
        if (gradeSectionId != null) {
            stmt.bindString(5, gradeSectionId);
        }
 
        String gradeSectionName = entity.getGradeSectionName();
        if (gradeSectionName != null) {
            stmt.bindString(6, gradeSectionName);
        }
 
        String headPic = entity.getHeadPic();
        if (headPic != null) {
            stmt.bindString(7, headPic);
        }
 
        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(8, personId);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(9, realName);
        }
 
        String personName = entity.getPersonName();
        if (personName != null) {
            stmt.bindString(10, personName);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start within the cursor row, so the key is the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ArchivesPraise readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that SQL NULL becomes Java null rather than
        // whatever the getter returns for NULL. Arguments are positional and follow the column
        // order.
        ArchivesPraise entity = new ArchivesPraise( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // archives_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createUser
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gradeSectionId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gradeSectionName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // headPic
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // personId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // realName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // personName
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArchivesPraise entity, int offset) {
        // Overwrites every field, id included, so a reused entity keeps nothing from the row it
        // held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setArchives_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCreateUser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGradeSectionId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGradeSectionName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeadPic(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPersonId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRealName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPersonName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ArchivesPraise entity, long rowId) {
        // The key is the entity's own text id, not the SQLite row id. Insertion leaves it
        // unchanged and rowId is ignored.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(ArchivesPraise entity) {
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
        // Returning true lets the base class update existing rows of this table.
        return true;
    }
    
}
