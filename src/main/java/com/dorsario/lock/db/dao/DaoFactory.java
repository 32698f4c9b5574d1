/*
 * Registers seven greenDAO DAO classes against one SQLite database at schema version 3, and hands
 * out DaoSession objects built from the shared daoConfigMap that those registrations fill.
 * createAllTables and dropAllTables run the same seven DAO table calls in the same order.
 * SchemaOpenHelper calls createAllTables from onCreate, and leaves onUpgrade to its subclasses
 * because the class is abstract.
 */
package com.dorsario.lock.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 数据库操作类的工厂（数据库基于greendao）
 */
public class DaoFactory extends AbstractDaoMaster {
    /**
     * Creates all tables.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifExists) {
        DBUserDao.createTable(db, ifExists);
        DBMessageDao.createTable(db, ifExists);
        DBConversationDao.createTable(db, ifExists);
        DBBannerDao.createTable(db, ifExists);
        DBAnnounceDao.createTable(db, ifExists);
        DBIMUserDao.createTable(db, ifExists);
        DBFingerPrintDao.createTable(db, ifExists);
    }

    /**
     * Drops all tables.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBUserDao.dropTable(db, ifExists);
        DBMessageDao.dropTable(db, ifExists);
        DBConversationDao.dropTable(db, ifExists);
        DBBannerDao.dropTable(db, ifExists);
        DBAnnounceDao.dropTable(db, ifExists);
        DBIMUserDao.dropTable(db, ifExists);
        DBFingerPrintDao.dropTable(db, ifExists);
    }

    /**
     * Instantiates a new Dao factory.
     */
    public DaoFactory(SQLiteDatabase db) {
        // The schema version 3 here must stay equal to the one SchemaOpenHelper passes to
        // SQLiteOpenHelper, or the helper and the master disagree on the schema they expect.
        super(db, 3);
        // Each registration adds a DaoConfig to daoConfigMap, and DaoSession's constructor looks
        // up all seven of them, so a DAO added here must also be added there.
        registerDaoClass(DBUserDao.class);
        registerDaoClass(DBMessageDao.class);
        registerDaoClass(DBConversationDao.class);
        registerDaoClass(DBBannerDao.class);
        registerDaoClass(DBAnnounceDao.class);
        registerDaoClass(DBIMUserDao.class);
        registerDaoClass(DBFingerPrintDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The no-argument session uses the Session identity scope, so inside one session an entity
        // loaded twice by the same key resolves to one cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * The type Schema open helper.
     */
    public static abstract class SchemaOpenHelper extends SQLiteOpenHelper {
        /**
         * Instantiates a new Schema open helper.
         */
        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false is passed because onCreate only runs when the database file has just been
            // created, so no table can exist yet.
            DaoFactory.createAllTables(db, false);
        }
    }
}
