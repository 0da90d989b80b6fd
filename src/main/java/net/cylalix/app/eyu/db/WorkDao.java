/*
 * Maps WorkInfo objects to rows of the SQLite table "Work" through greenDAO's AbstractDao, keyed
 * by a Long id. Each of the ten columns sits at one fixed position: bindValues writes statement
 * index n+1, and both readEntity methods read cursor offset n. Column order in createTable, the
 * Properties ordinals, the bindings and the reads must therefore change together. The static
 * helpers support a schema change in a fixed order: alertTable renames Work to Work_temp,
 * createTable builds a fresh Work, and copyTable moves rows back and drops Work_temp.
 */
package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.cylalix.app.eyu.entity.WorkInfo;

/** 
 * DAO for table "Work".
*/
public class WorkDao extends AbstractDao<WorkInfo, Long> {

    public static final String TABLENAME = "Work";

    /**
     * Properties of entity WorkInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal equals the column's cursor offset, and the binding index is one higher. The
         * false argument marks no property as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property Des = new Property(1, String.class, "des", false, "DES");
        public final static Property Work_date = new Property(2, String.class, "work_date", false, "WORK_DATE");
        public final static Property Submit_num = new Property(3, Integer.class, "submit_num", false, "SUBMIT_NUM");
        public final static Property Total_num = new Property(4, Long.class, "total_num", false, "TOTAL_NUM");
        public final static Property Work_category = new Property(5, String.class, "work_category", false, "WORK_CATEGORY");
        public final static Property Work_type = new Property(6, Long.class, "work_type", false, "WORK_TYPE");
        public final static Property Pic_url = new Property(7, String.class, "pic_url", false, "PIC_URL");
        public final static Property Video_url = new Property(8, String.class, "video_url", false, "VIDEO_URL");
        public final static Property Audio_url = new Property(9, String.class, "audio_url", false, "AUDIO_URL");
    };



    public WorkDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session variant hands the DaoSession to the base class along with the config.
     */
    public WorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
    	
        // With ifNotExists set, the statement becomes "CREATE TABLE IF NOT EXISTS 'Work'", so
        // running it against an existing table does nothing instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is only UNIQUE, not a declared primary key. SQLite treats NULLs as distinct under
        // UNIQUE, so several rows may have a NULL ID.
        db.execSQL("CREATE TABLE " + constraint + "'Work' (" + //
                "'ID' TEXT UNIQUE ," + // 0: id
                "'DES' TEXT ," + //
                "'WORK_DATE' TEXT," + //
                "'SUBMIT_NUM' INTEGER," + //
                "'TOTAL_NUM' INTEGER," + //
                "'WORK_CATEGORY' TEXT," +
                "'WORK_TYPE' INTEGER," +
                "'PIC_URL' TEXT," +
                "'VIDEO_URL' TEXT," +
                "'AUDIO_URL' TEXT);" 
                );
      
    }
    
    /** alert  Table  ;*/
    public static void alertTable(SQLiteDatabase db, boolean ifExists){
    	
    	try{
			
			// Any Work_temp left from an earlier run is dropped first, so the rename below cannot
			// collide with it.
			String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Work_temp'";
			db.execSQL(sql);
			
			
			// After the rename no table named Work exists until createTable runs again, and
			// Work_temp holds the old rows for copyTable.
			String alter_sql = "ALTER TABLE 'Work' RENAME TO 'Work_temp'";
			db.execSQL(alter_sql);
    	}catch(SQLException e){
    		
    		// Failures are only printed, so callers cannot tell whether the rename happened.
    		e.printStackTrace();
    	}
    }
    
    
public static void copyTable(SQLiteDatabase db, boolean ifExists){
    	
    	try{
    		
    	// Only these eight columns are copied. Every other column in the new table starts as NULL
    	// for the copied rows.
    	String fields = "DES,WORK_CATEGORY,VIDEO_URL,AUDIO_URL,PIC_URL,WORK_DATE,SUBMIT_NUM,TOTAL_NUM";
		// OR REPLACE means a row that hits a UNIQUE conflict replaces the existing row instead of
		// aborting the whole copy.
		String sql = "INSERT OR REPLACE INTO 'Work'(" +fields +") " + "SELECT "+ fields +" FROM 'Work_temp'";
		
		db.execSQL(sql);
    			  
		// The drop runs only when the insert succeeded. If the insert throws, Work_temp remains
		// until the next alertTable call clears it.
		String ds = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Work_temp'";
		db.execSQL(ds);
			
    	}catch(SQLException e){
    		
    		e.printStackTrace();
    	}
    }
    

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Work'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WorkInfo entity) {
        // The statement is reused across entities. Clearing it makes a null field bind as NULL
        // rather than keep the previous entity's value.
        stmt.clearBindings();
 
        // The id goes to index 1 as a long, matching the 'ID' column and cursor offset 0 on read.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String des = entity.getDes();
        if (des != null) {
            stmt.bindString(2, des);
        }
 
        String work_date = entity.getDate();
        if (work_date != null) {
            stmt.bindString(3, work_date);
        }
        
        // Integer fields are widened and bound with bindLong, and they are read back with getInt.
        Integer submit_num = entity.getSubmit_num();
        if (submit_num != null) {
            stmt.bindLong(4, submit_num);
        }
        
        Integer total_num = entity.getTotal_num();
        if (total_num != null) {
            stmt.bindLong(5, total_num);
        }
 
        String Work_category = entity.getWork_category();
        if (Work_category != null) {
            stmt.bindString(6, Work_category);
        }
        
        Integer work_type = entity.getWork_type();
        if (work_type != null) {
            stmt.bindLong(7, work_type);
        }
 
        String pic_url = entity.getPic_url();
        if (pic_url != null) {
            stmt.bindString(8, pic_url);
        }
       
        String video_url = entity.getVideo_url();
        if (video_url != null) {
            stmt.bindString(9, video_url);
        }
        
        String audio_url = entity.getAudio_url();
        if (audio_url != null) {
            stmt.bindString(10, audio_url);
        }
        
      
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key always comes from column 0. A NULL there yields a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public WorkInfo  readEntity(Cursor cursor, int offset) {
    	// The argument order must follow column order. Each isNull check keeps SQL NULL as Java
    	// null instead of 0 or an empty string.
    	WorkInfo  entity = new WorkInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // des
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // work_date
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // submit_num
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // total_num
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // work_category
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // work_type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pic_url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WorkInfo entity, int offset) {
    	
    		   
        // Fills an existing entity in place with the same offset-to-field mapping as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDes(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubmit_num(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTotal_num(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setWork_category(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWork_type(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPic_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVideo_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAudio_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WorkInfo entity, long rowId) {
    	// An id the entity already has is kept. Only a null id is replaced by the SQLite rowid: an
    	// entity with no id inserted at rowid 7 gets id 7, while one with id 42 keeps 42.
    	if (entity.getId() != null) {
    	    return entity.getId();
    	}
    	entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WorkInfo entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run UPDATE statements for this entity.
        return true;
    }
    
}
