/*
 * Maps ArticleType entities to and from the ARTICLE_TYPE SQLite table for the greenDAO AbstractDao
 * base class, keyed by the text column ARTICLE_TYPE_ID. The Properties ordinals, the column order
 * in createTable, the 1-based bind indexes in bindValues and the cursor offsets in both readEntity
 * overloads all follow one order, 0 through 11, and must change together. Null fields are written
 * as SQL NULL and read back as null, and the three Boolean flags are stored as 1 or 0 integers.
 * The table is created and dropped through the two static methods.
 */
package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.cylalix.app.eyu.entity.ArticleType;

/** 
 * DAO for table "ARTICLE_TYPE".
*/
public class ArticleTypeDao extends AbstractDao<ArticleType, String> {

    /**
     * Must match the table literal written into createTable and dropTable, since those methods do
     * not use this constant.
     */
    public static final String TABLENAME = "ARTICLE_TYPE";

    /**
     * Properties of entity ArticleType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The boolean argument marks the primary key; only ArticleTypeId passes true, matching the
         * PRIMARY KEY column in createTable.
         */
        public final static Property ArticleTypeId = new Property(0, String.class, "articleTypeId", true, "ARTICLE_TYPE_ID");
        public final static Property ArticleTitle = new Property(1, String.class, "articleTitle", false, "ARTICLE_TITLE");
        public final static Property ArticleImage = new Property(2, String.class, "articleImage", false, "ARTICLE_IMAGE");
        public final static Property ArticleTypeImage = new Property(3, String.class, "articleTypeImage", false, "ARTICLE_TYPE_IMAGE");
        public final static Property ArticleTypeName = new Property(4, String.class, "articleTypeName", false, "ARTICLE_TYPE_NAME");
        public final static Property ArticleSubImage = new Property(5, String.class, "articleSubImage", false, "ARTICLE_SUB_IMAGE");
        public final static Property ArticleBgImage = new Property(6, String.class, "articleBgImage", false, "ARTICLE_BG_IMAGE");
        public final static Property ArticleTypeDigest = new Property(7, String.class, "articleTypeDigest", false, "ARTICLE_TYPE_DIGEST");
        /**
         * Declared as Boolean.class but stored in INTEGER columns; bindValues and readEntity do
         * the conversion to and from 1 and 0.
         */
        public final static Property IsSubscribe = new Property(8, Boolean.class, "isSubscribe", false, "IS_SUBSCRIBE");
        public final static Property IsAdd = new Property(9, Boolean.class, "isAdd", false, "IS_ADD");
        public final static Property IsReceive = new Property(10, Boolean.class, "isReceive", false, "IS_RECEIVE");
        /**
         * The SUBCRIBE spelling is shared by this property, the column and the entity accessors,
         * so a rename has to touch all of them.
         */
        public final static Property SubcribeTime = new Property(11, Long.class, "subcribeTime", false, "SUBCRIBE_TIME");
    };


    public ArticleTypeDao(DaoConfig config) {
        super(config);
    }
    
    public ArticleTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so repeating it
        // is harmless; with false, a second call fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key column is NOT NULL, so SQLite rejects an insert whose entity has a null
        // articleTypeId instead of storing it.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE_TYPE' (" + //
                "'ARTICLE_TYPE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: articleTypeId
                "'ARTICLE_TITLE' TEXT," + // 1: articleTitle
                "'ARTICLE_IMAGE' TEXT," + // 2: articleImage
                "'ARTICLE_TYPE_IMAGE' TEXT," + // 3: articleTypeImage
                "'ARTICLE_TYPE_NAME' TEXT," + // 4: articleTypeName
                "'ARTICLE_SUB_IMAGE' TEXT," + // 5: articleSubImage
                "'ARTICLE_BG_IMAGE' TEXT," + // 6: articleBgImage
                "'ARTICLE_TYPE_DIGEST' TEXT," + // 7: articleTypeDigest
                "'IS_SUBSCRIBE' INTEGER," + // 8: isSubscribe
                "'IS_ADD' INTEGER," + // 9: isAdd
                "'IS_RECEIVE' INTEGER," + // 10: isReceive
                "'SUBCRIBE_TIME' INTEGER);"); // 11: subcribeTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE_TYPE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ArticleType entity) {
        // The statement is reused across entities, so bindings are cleared first; otherwise a
        // field that is null now would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        String articleTypeId = entity.getArticleTypeId();
        if (articleTypeId != null) {
            // SQLite bind indexes start at 1 while Property ordinals start at 0, so each column
            // binds at its ordinal plus one.
            stmt.bindString(1, articleTypeId);
        }
 
        String articleTitle = entity.getArticleTitle();
        if (articleTitle != null) {
            stmt.bindString(2, articleTitle);
        }
 
        String articleImage = entity.getArticleImage();
        if (articleImage != null) {
            stmt.bindString(3, articleImage);
        }
 
        String articleTypeImage = entity.getArticleTypeImage();
        if (articleTypeImage != null) {
            stmt.bindString(4, articleTypeImage);
        }
 
        String articleTypeName = entity.getArticleTypeName();
        if (articleTypeName != null) {
            stmt.bindString(5, articleTypeName);
        }
 
        String articleSubImage = entity.getArticleSubImage();
        if (articleSubImage != null) {
            stmt.bindString(6, articleSubImage);
        }
 
        String articleBgImage = entity.getArticleBgImage();
        if (articleBgImage != null) {
            stmt.bindString(7, articleBgImage);
        }
 
        String articleTypeDigest = entity.getArticleTypeDigest();
        if (articleTypeDigest != null) {
            stmt.bindString(8, articleTypeDigest);
        }
 
        Boolean isSubscribe = entity.getIsSubscribe();
        if (isSubscribe != null) {
            // Worked example: isSubscribe true and isAdd null bind 1 at index 9 and leave index 10
            // NULL; reading back, offset + 8 gives 1 != 0, which is true, and offset + 9 is null,
            // which gives null.
            stmt.bindLong(9, isSubscribe ? 1L: 0L);
        }
 
        Boolean isAdd = entity.getIsAdd();
        if (isAdd != null) {
            stmt.bindLong(10, isAdd ? 1L: 0L);
        }
 
        Boolean isReceive = entity.getIsReceive();
        if (isReceive != null) {
            stmt.bindLong(11, isReceive ? 1L: 0L);
        }
 
        Long subcribeTime = entity.getSubcribeTime();
        if (subcribeTime != null) {
            stmt.bindLong(12, subcribeTime);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the position of this table's first column in the cursor row, and the key sits
        // at that position.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ArticleType readEntity(Cursor cursor, int offset) {
        // Builds a new instance through the all-arguments constructor; every value is passed
        // positionally, so the argument order must match the column order.
        ArticleType entity = new ArticleType( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // articleTypeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // articleTitle
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // articleImage
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // articleTypeImage
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // articleTypeName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // articleSubImage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // articleBgImage
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // articleTypeDigest
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isSubscribe
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isAdd
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isReceive
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // subcribeTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArticleType entity, int offset) {
        // Overwrites every field of an existing instance, the key included, so a refreshed entity
        // keeps no value from an earlier read.
        entity.setArticleTypeId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setArticleTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArticleImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArticleTypeImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArticleTypeName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArticleSubImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArticleBgImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setArticleTypeDigest(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any nonzero stored value reads back as true, not only 1.
        entity.setIsSubscribe(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsAdd(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsReceive(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setSubcribeTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ArticleType entity, long rowId) {
        // The key is the entity's own text id, so the SQLite rowId is ignored and inserting never
        // changes the key.
        return entity.getArticleTypeId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ArticleType entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getArticleTypeId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports ArticleType entities as updateable, matching the setter-based readEntity
        // overload above that rewrites an existing instance in place.
        return true;
    }
    
}
