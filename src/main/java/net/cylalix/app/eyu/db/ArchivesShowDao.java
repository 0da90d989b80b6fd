package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ARCHIVES_SHOW".
*/
public class ArchivesShowDao extends AbstractDao<ArchivesShow, String> {

    /**
     * Same name as the literal quoted in createTable and dropTable. Changing one without the
     * others points the DAO at a different table.
     */
    public static final String TABLENAME = "ARCHIVES_SHOW";

    /**
     * Properties of entity ArchivesShow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 42 give 43 columns. Each ordinal is the column's position in CREATE TABLE
         * and its cursor offset in readEntity, and the bind index in bindValues is the ordinal
         * plus one. Adding or reordering a property means renumbering the table definition, every
         * bind index and every cursor offset after it.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property GroupShowType = new Property(1, String.class, "groupShowType", false, "GROUP_SHOW_TYPE");
        public final static Property GroupShowName = new Property(2, String.class, "groupShowName", false, "GROUP_SHOW_NAME");
        public final static Property ClassId = new Property(3, String.class, "classId", false, "CLASS_ID");
        public final static Property ClassName = new Property(4, String.class, "className", false, "CLASS_NAME");
        public final static Property SchoolId = new Property(5, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property SchoolName = new Property(6, String.class, "schoolName", false, "SCHOOL_NAME");
        public final static Property GradeSectionId = new Property(7, String.class, "gradeSectionId", false, "GRADE_SECTION_ID");
        public final static Property GradeSectionName = new Property(8, String.class, "gradeSectionName", false, "GRADE_SECTION_NAME");
        public final static Property PublisherName = new Property(9, String.class, "publisherName", false, "PUBLISHER_NAME");
        /**
         * A Long maps to an INTEGER column and is read back with getLong.
         */
        public final static Property PublishDate = new Property(10, Long.class, "publishDate", false, "PUBLISH_DATE");
        public final static Property PublisherId = new Property(11, String.class, "publisherId", false, "PUBLISHER_ID");
        public final static Property PublishContent = new Property(12, String.class, "publishContent", false, "PUBLISH_CONTENT");
        public final static Property PublishType = new Property(13, String.class, "publishType", false, "PUBLISH_TYPE");
        /**
         * Integer properties are stored in INTEGER columns. They are widened to long for binding
         * and read back with getInt.
         */
        public final static Property PublishComment = new Property(14, Integer.class, "publishComment", false, "PUBLISH_COMMENT");
        public final static Property UserType = new Property(15, String.class, "userType", false, "USER_TYPE");
        public final static Property FileType = new Property(16, Integer.class, "fileType", false, "FILE_TYPE");
        public final static Property ContentType = new Property(17, Integer.class, "contentType", false, "CONTENT_TYPE");
        public final static Property JourneyTemplate = new Property(18, String.class, "journeyTemplate", false, "JOURNEY_TEMPLATE");
        /**
         * Booleans are stored as INTEGER 1 or 0, with NULL as a third state. DELETE is an SQL
         * keyword, which is why createTable quotes every column name. Hand-written SQL that names
         * this column must quote it as well.
         */
        public final static Property Delete = new Property(19, Boolean.class, "delete", false, "DELETE");
        public final static Property PicUrl = new Property(20, String.class, "picUrl", false, "PIC_URL");
        public final static Property SoundUrl = new Property(21, String.class, "soundUrl", false, "SOUND_URL");
        public final static Property Grade = new Property(22, String.class, "grade", false, "GRADE");
        public final static Property State = new Property(23, Boolean.class, "state", false, "STATE");
        public final static Property PublisherChildName = new Property(24, String.class, "publisherChildName", false, "PUBLISHER_CHILD_NAME");
        public final static Property PublisherChildId = new Property(25, String.class, "publisherChildId", false, "PUBLISHER_CHILD_ID");
        public final static Property ShareDate = new Property(26, Long.class, "shareDate", false, "SHARE_DATE");
        public final static Property WebpUrl = new Property(27, String.class, "webpUrl", false, "WEBP_URL");
        public final static Property PraiseCount = new Property(28, Integer.class, "praiseCount", false, "PRAISE_COUNT");
        public final static Property SmallPicUrl = new Property(29, String.class, "smallPicUrl", false, "SMALL_PIC_URL");
        public final static Property BigPicUrl = new Property(30, String.class, "bigPicUrl", false, "BIG_PIC_URL");
        public final static Property isFromNet = new Property(31, Boolean.class, "isFromNet", false, "IS_FROM_NET");
        public final static Property isSendSuccess = new Property(32, Boolean.class, "isSendSuccess", false, "IS_SEND_SUCCESS");
        /**
         * Unlike the Boolean properties, this is an Integer. Its stored value is whatever number
         * the entity holds, not restricted to 1 or 0.
         */
        public final static Property IsContentUrl = new Property(33, Integer.class, "isContentUrl", false, "IS_CONTENT_URL");
        public final static Property Title = new Property(34, String.class, "title", false, "TITLE");
        public final static Property ContentUrl = new Property(35, String.class, "contentUrl", false, "CONTENT_URL");
        public final static Property Introduce = new Property(36, String.class, "introduce", false, "INTRODUCE");
        public final static Property ContentUrlType = new Property(37, String.class, "contentUrlType", false, "CONTENT_URL_TYPE");
        public final static Property FwdFileDownUrl = new Property(38, String.class, "fwdFileDownUrl", false, "FWD_FILE_DOWN_URL");
        /**
         * The file size is kept as TEXT, so sorting or comparing on this column is textual. For
         * example, "10" orders before "9".
         */
        public final static Property FwdFileSize = new Property(39, String.class, "fwdFileSize", false, "FWD_FILE_SIZE");
        public final static Property FwdFileName = new Property(40, String.class, "fwdFileName", false, "FWD_FILE_NAME");
        public final static Property FwdFileType = new Property(41, String.class, "fwdFileType", false, "FWD_FILE_TYPE");
        public final static Property FwdFileId = new Property(42, String.class, "fwdFileId", false, "FWD_FILE_ID");
    };


    public ArchivesShowDao(DaoConfig config) {
        super(config);
    }
    
    public ArchivesShowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the clause apart from the quoted table name that follows.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the positions used by Properties, bindValues and readEntity. ID
        // is NOT NULL, so an entity with a null id fails on insert, because its parameter is left
        // unbound. Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ARCHIVES_SHOW' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'GROUP_SHOW_TYPE' TEXT," + // 1: groupShowType
                "'GROUP_SHOW_NAME' TEXT," + // 2: groupShowName
                "'CLASS_ID' TEXT," + // 3: classId
                "'CLASS_NAME' TEXT," + // 4: className
                "'SCHOOL_ID' TEXT," + // 5: schoolId
                "'SCHOOL_NAME' TEXT," + // 6: schoolName
                "'GRADE_SECTION_ID' TEXT," + // 7: gradeSectionId
                "'GRADE_SECTION_NAME' TEXT," + // 8: gradeSectionName
                "'PUBLISHER_NAME' TEXT," + // 9: publisherName
                "'PUBLISH_DATE' INTEGER," + // 10: publishDate
                "'PUBLISHER_ID' TEXT," + // 11: publisherId
                "'PUBLISH_CONTENT' TEXT," + // 12: publishContent
                "'PUBLISH_TYPE' TEXT," + // 13: publishType
                "'PUBLISH_COMMENT' INTEGER," + // 14: publishComment
                "'USER_TYPE' TEXT," + // 15: userType
                "'FILE_TYPE' INTEGER," + // 16: fileType
                "'CONTENT_TYPE' INTEGER," + // 17: contentType
                "'JOURNEY_TEMPLATE' TEXT," + // 18: journeyTemplate
                "'DELETE' INTEGER," + // 19: delete
                "'PIC_URL' TEXT," + // 20: picUrl
                "'SOUND_URL' TEXT," + // 21: soundUrl
                "'GRADE' TEXT," + // 22: grade
                "'STATE' INTEGER," + // 23: state
                "'PUBLISHER_CHILD_NAME' TEXT," + // 24: publisherChildName
                "'PUBLISHER_CHILD_ID' TEXT," + // 25: publisherChildId
                "'SHARE_DATE' INTEGER," + // 26: shareDate
                "'WEBP_URL' TEXT," + // 27: webpUrl
                "'PRAISE_COUNT' INTEGER," + // 28: praiseCount
                "'SMALL_PIC_URL' TEXT," + // 29: smallPicUrl
                "'BIG_PIC_URL' TEXT," + // 30: bigPicUrl
                "'IS_FROM_NET' INTEGER," + // 31: isFromNet
                "'IS_SEND_SUCCESS' INTEGER," + // 32: isSendSuccess
                "'IS_CONTENT_URL' INTEGER," + // 33: isContentUrl
                "'TITLE' TEXT," + // 34: title
                "'CONTENT_URL' TEXT," + // 35: contentUrl
                "'INTRODUCE' TEXT," + // 36: introduce
                "'CONTENT_URL_TYPE' TEXT," + // 37: contentUrlType
                "'FWD_FILE_DOWN_URL' TEXT," + // 38: fwdFileDownUrl
                "'FWD_FILE_SIZE' TEXT," + // 39: fwdFileSize
                "'FWD_FILE_NAME' TEXT," + // 40: fwdFileName
                "'FWD_FILE_TYPE' TEXT," + // 41: fwdFileType
                "'FWD_FILE_ID' TEXT);"); // 42: fwdFileId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARCHIVES_SHOW'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArchivesShow entity) {
        // A null field is stored by leaving its parameter unbound, so earlier bindings must be
        // cleared first. Otherwise a null field would keep the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each index is the column position plus one. For
            // example, id at column 0 binds to 1, and fwdFileId at column 42 binds to 43.
            stmt.bindString(1, id);
        }
 
        String groupShowType = entity.getGroupShowType();
        if (groupShowType != null) {
            stmt.bindString(2, groupShowType);
        }
 
        String groupShowName = entity.getGroupShowName();
        if (groupShowName != null) {
            stmt.bindString(3, groupShowName);
        }
 
        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(4, classId);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(5, className);
        }
 
        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(6, schoolId);
        }
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(7, schoolName);
        }
 
        String gradeSectionId = entity.getGradeSectionId();
        if (gradeSectionId != null) {
            stmt.bindString(8, gradeSectionId);
        }
 
        String gradeSectionName = entity.getGradeSectionName();
        if (gradeSectionName != null) {
            stmt.bindString(9, gradeSectionName);
        }
 
        String publisherName = entity.getPublisherName();
        if (publisherName != null) {
            stmt.bindString(10, publisherName);
        }
 
        Long publishDate = entity.getPublishDate();
        if (publishDate != null) {
            stmt.bindLong(11, publishDate);
        }
 
        String publisherId = entity.getPublisherId();
        if (publisherId != null) {
            stmt.bindString(12, publisherId);
        }
 
        String publishContent = entity.getPublishContent();
        if (publishContent != null) {
            stmt.bindString(13, publishContent);
        }
 
        String publishType = entity.getPublishType();
        if (publishType != null) {
            stmt.bindString(14, publishType);
        }
 
        Integer publishComment = entity.getPublishComment();
        if (publishComment != null) {
            // The Integer is unboxed and widened to long. SQLite has one integer storage class, so
            // nothing is lost.
            stmt.bindLong(15, publishComment);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(16, userType);
        }
 
        Integer fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindLong(17, fileType);
        }
 
        Integer contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindLong(18, contentType);
        }
 
        String journeyTemplate = entity.getJourneyTemplate();
        if (journeyTemplate != null) {
            stmt.bindString(19, journeyTemplate);
        }
 
        Boolean delete = entity.getDelete();
        if (delete != null) {
            // true is written as 1 and false as 0. A null Boolean is left unbound and stored as
            // NULL, so null, false and true stay distinct.
            stmt.bindLong(20, delete ? 1L: 0L);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(21, picUrl);
        }
 
        String soundUrl = entity.getSoundUrl();
        if (soundUrl != null) {
            stmt.bindString(22, soundUrl);
        }
 
        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(23, grade);
        }
 
        Boolean state = entity.getState();
        if (state != null) {
            stmt.bindLong(24, state ? 1L: 0L);
        }
 
        String publisherChildName = entity.getPublisherChildName();
        if (publisherChildName != null) {
            stmt.bindString(25, publisherChildName);
        }
 
        String publisherChildId = entity.getPublisherChildId();
        if (publisherChildId != null) {
            stmt.bindString(26, publisherChildId);
        }
 
        Long shareDate = entity.getShareDate();
        if (shareDate != null) {
            stmt.bindLong(27, shareDate);
        }
 
        String webpUrl = entity.getWebpUrl();
        if (webpUrl != null) {
            stmt.bindString(28, webpUrl);
        }
 
        Integer praiseCount = entity.getPraiseCount();
        if (praiseCount != null) {
            stmt.bindLong(29, praiseCount);
        }
 
        String smallPicUrl = entity.getSmallPicUrl();
        if (smallPicUrl != null) {
            stmt.bindString(30, smallPicUrl);
        }
 
        String bigPicUrl = entity.getBigPicUrl();
        if (bigPicUrl != null) {
            stmt.bindString(31, bigPicUrl);
        }
 
        Boolean isFromNet = entity.getIsFromNet();
        if (isFromNet != null) {
            stmt.bindLong(32, isFromNet ? 1L: 0L);
        }
 
        Boolean isSendSuccess = entity.getIsSendSuccess();
        if (isSendSuccess != null) {
            stmt.bindLong(33, isSendSuccess ? 1L: 0L);
        }
 
        Integer isContentUrl = entity.getIsContentUrl();
        if (isContentUrl != null) {
            stmt.bindLong(34, isContentUrl);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(35, title);
        }
 
        String contentUrl = entity.getContentUrl();
        if (contentUrl != null) {
            stmt.bindString(36, contentUrl);
        }
 
        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(37, introduce);
        }
 
        String contentUrlType = entity.getContentUrlType();
        if (contentUrlType != null) {
            stmt.bindString(38, contentUrlType);
        }
 
        String fwdFileDownUrl = entity.getFwdFileDownUrl();
        if (fwdFileDownUrl != null) {
            stmt.bindString(39, fwdFileDownUrl);
        }
 
        String fwdFileSize = entity.getFwdFileSize();
        if (fwdFileSize != null) {
            stmt.bindString(40, fwdFileSize);
        }
 
        String fwdFileName = entity.getFwdFileName();
        if (fwdFileName != null) {
            stmt.bindString(41, fwdFileName);
        }
 
        String fwdFileType = entity.getFwdFileType();
        if (fwdFileType != null) {
            stmt.bindString(42, fwdFileType);
        }
 
        String fwdFileId = entity.getFwdFileId();
        if (fwdFileId != null) {
            stmt.bindString(43, fwdFileId);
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
    public ArchivesShow readEntity(Cursor cursor, int offset) {
        // Arguments are positional and must follow the constructor's parameter order, which here
        // matches the column order. Each column is checked with isNull so that SQL NULL becomes
        // Java null. Boolean columns are read as short and compared with 0, so any nonzero stored
        // value, such as 2, reads back as true.
        ArchivesShow entity = new ArchivesShow( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupShowType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupShowName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // classId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // className
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // schoolId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // schoolName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // gradeSectionId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gradeSectionName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // publisherName
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // publishDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // publisherId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // publishContent
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // publishType
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // publishComment
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userType
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // fileType
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // contentType
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // journeyTemplate
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // delete
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // picUrl
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // soundUrl
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // grade
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // state
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // publisherChildName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // publisherChildId
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // shareDate
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // webpUrl
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // praiseCount
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // smallPicUrl
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // bigPicUrl
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // isFromNet
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0, // isSendSuccess
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // isContentUrl
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // title
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // contentUrl
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // introduce
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // contentUrlType
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // fwdFileDownUrl
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // fwdFileSize
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // fwdFileName
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // fwdFileType
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42) // fwdFileId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArchivesShow entity, int offset) {
        // Overwrites every field, id included, so a reused entity keeps nothing from the row it
        // held before. Reads use the same offsets and conversions as the constructor-based
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroupShowType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupShowName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClassId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClassName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSchoolId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSchoolName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGradeSectionId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGradeSectionName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPublisherName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPublishDate(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setPublisherId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPublishContent(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPublishType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPublishComment(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setUserType(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFileType(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setContentType(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setJourneyTemplate(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // Any nonzero value reads as true. A row written by this DAO only ever holds 1, 0 or NULL
        // here.
        entity.setDelete(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setPicUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSoundUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setGrade(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setState(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setPublisherChildName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setPublisherChildId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setShareDate(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setWebpUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPraiseCount(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setSmallPicUrl(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setBigPicUrl(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setIsFromNet(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setIsSendSuccess(cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
        entity.setIsContentUrl(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
        entity.setTitle(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setContentUrl(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setIntroduce(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setContentUrlType(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setFwdFileDownUrl(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setFwdFileSize(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setFwdFileName(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setFwdFileType(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setFwdFileId(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ArchivesShow entity, long rowId) {
        // The key is the entity's own text id, not the SQLite row id. Insertion leaves it
        // unchanged and rowId is ignored.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(ArchivesShow entity) {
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
