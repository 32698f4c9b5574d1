/*
 * Builds one DAO per entity type for a single session. Each DAO gets its own clone of the
 * factory's shared config with the requested identity scope set on the clone. The DAO is then
 * registered under its entity class so that the base session's generic entity operations can find
 * it. Getters are provided for six of the seven DAOs; imUserDao has no getter in this class.
 */
package com.dorsario.lock.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs, so each session's identity scope stays separate from
     * other sessions and from the factory's map.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig bannerDaoConfig;
    private final DaoConfig announceDaoConfig;
    private final DaoConfig imUserDaoConfig;
    private final DaoConfig fingerPrintDaoConfig;

    private final DBUserDao userDao;
    private final DBMessageDao messageDao;
    private final DBConversationDao conversationDao;
    private final DBBannerDao bannerDao;
    private final DBAnnounceDao announceDao;
    private final DBIMUserDao imUserDao;
    private final DBFingerPrintDao fingerPrintDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold every DAO class used here, which DaoFactory's constructor registers; a
        // missing class returns null and fails on clone().
        userDaoConfig = daoConfigMap.get(DBUserDao.class).clone();
        // The config is cloned before initIdentityScope. Without the clone, every session would
        // set up its scope on one shared config, and their entity caches would mix.
        userDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(DBMessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(DBConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        bannerDaoConfig = daoConfigMap.get(DBBannerDao.class).clone();
        bannerDaoConfig.initIdentityScope(type);

        announceDaoConfig = daoConfigMap.get(DBAnnounceDao.class).clone();
        announceDaoConfig.initIdentityScope(type);

        imUserDaoConfig = daoConfigMap.get(DBIMUserDao.class).clone();
        imUserDaoConfig.initIdentityScope(type);

        fingerPrintDaoConfig = daoConfigMap.get(DBFingerPrintDao.class).clone();
        fingerPrintDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope set, because each DAO takes its
        // config and this session when it is constructed.
        userDao = new DBUserDao(userDaoConfig, this);
        messageDao = new DBMessageDao(messageDaoConfig, this);
        conversationDao = new DBConversationDao(conversationDaoConfig, this);
        bannerDao = new DBBannerDao(bannerDaoConfig, this);
        announceDao = new DBAnnounceDao(announceDaoConfig, this);
        imUserDao = new DBIMUserDao(imUserDaoConfig, this);
        fingerPrintDao = new DBFingerPrintDao(fingerPrintDaoConfig, this);

        // Registration is keyed by entity class, so a call such as insert(entity) on the session
        // is sent to the DAO for that entity's class.
        registerDao(DBUser.class, userDao);
        registerDao(DBMessage.class, messageDao);
        registerDao(DBConversation.class, conversationDao);
        registerDao(DBBanner.class, bannerDao);
        registerDao(DBAnnounce.class, announceDao);
        registerDao(DBIMUser.class, imUserDao);
        registerDao(DBFingerPrint.class, fingerPrintDao);
    }

    public DBUserDao getUserDao() {
        return userDao;
    }

    public DBMessageDao getMessageDao() {
        return messageDao;
    }

    public DBConversationDao getConversationDao() {
        return conversationDao;
    }

    public DBBannerDao getBannerDao() {
        return bannerDao;
    }

    public DBAnnounceDao getAnnounceDao() {
        return announceDao;
    }

    public DBFingerPrintDao getFingerPrintDao() {
        return fingerPrintDao;
    }
}
