package net.cylalix.app.eyu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value goes to SQLiteOpenHelper. Raising it makes existing databases run onUpgrade,
     * which in DevOpenHelper deletes all stored data.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ArticleTypeDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        ArchivesShowDao.createTable(db, ifNotExists);
        ArchivesCommentDao.createTable(db, ifNotExists);
        ArchivesPraiseDao.createTable(db, ifNotExists);
        SubnumberDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ArticleTypeDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        ArchivesShowDao.dropTable(db, ifExists);
        ArchivesCommentDao.dropTable(db, ifExists);
        ArchivesPraiseDao.dropTable(db, ifExists);
        SubnumberDao.dropTable(db, ifExists);
    }

    /**
     * onUpgrade is left to subclasses, because SQLiteOpenHelper declares it abstract.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a new database file. Passing false means a table that already
            // exists is an error here, not something skipped.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the upgrade tolerate tables that were never created. Every row in
            // every table is lost before the tables are rebuilt empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each DAO class must be registered here. DaoSession copies its configuration from
     * daoConfigMap by class and cannot build a DAO whose entry is absent.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ArticleTypeDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(ArchivesShowDao.class);
        registerDaoClass(ArchivesCommentDao.class);
        registerDaoClass(ArchivesPraiseDao.class);
        registerDaoClass(SubnumberDao.class);
    }

    /**
     * The Session scope caches entities by key for the session's lifetime, so loading the same key
     * twice returns the same instance.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
