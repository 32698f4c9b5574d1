package com.dorsario.lock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorsario.lock.db.dao.DBAnnounceDao;
import com.dorsario.lock.db.dao.DBBannerDao;
import com.dorsario.lock.db.dao.DBConversationDao;
import com.dorsario.lock.db.dao.DBFingerPrintDao;
import com.dorsario.lock.db.dao.DBMessageDao;
import com.dorsario.lock.db.dao.DBUserDao;
import com.dorsario.lock.db.dao.DaoFactory;
import com.dorsario.lock.db.dao.DaoSession;

/**
 * Process-wide singleton that holds one open database and a DAO session for the current account.
 */
public class DaoManager {
    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile DaoManager instance = null;
    private SQLiteDatabase database;
    private DaoSession daoSession;

    private DBUserDao userDao;
    private DBMessageDao messageDao;
    private DBConversationDao conversationDao;
    private DBAnnounceDao announceDao;
    private DBBannerDao bannerDao;
    private DBFingerPrintDao fingerPrintDao;


    /**
     * Opening the database happens here, which also runs any onCreate or onUpgrade on the calling
     * thread.
     */
    private DaoManager(Context context) {
        MessageDbHelper dbHelper = new MessageDbHelper(context);
        database = dbHelper.getWritableDatabase();
        DaoFactory factory = new DaoFactory(database);
        daoSession = factory.newSession();
    }

    public static DaoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Not synchronized; after release, the next getInstance reopens the database, which may be for
     * a different account.
     */
    public static void release() {
        if (instance != null) {
            if (instance.database != null) {
                instance.database.close();
            }
            instance = null;
        }
    }

    /**
     * Each DAO is created lazily once and cached for the lifetime of this instance.
     */
    public DBUserDao getUserDao() {
        if (userDao == null) {
            userDao = daoSession.getUserDao();
        }
        return userDao;
    }

    public DBMessageDao getMessageDao() {
        if (messageDao == null) {
            messageDao = daoSession.getMessageDao();
        }
        return messageDao;
    }

    public DBConversationDao getConversationDao() {
        if (conversationDao == null) {
            conversationDao = daoSession.getConversationDao();
        }
        return conversationDao;
    }

    public DBAnnounceDao getAnnounceDao() {
        if (announceDao == null) {
            announceDao = daoSession.getAnnounceDao();
        }
        return announceDao;
    }

    public DBBannerDao getBannerDao() {
        if (bannerDao == null) {
            bannerDao = daoSession.getBannerDao();
        }
        return bannerDao;
    }

    public DBFingerPrintDao getFingerPrintDao() {
        if (fingerPrintDao == null) {
            fingerPrintDao = daoSession.getFingerPrintDao();
        }
        return fingerPrintDao;
    }

    public SQLiteDatabase getWritableDatabase() {
        return database;
    }

}
