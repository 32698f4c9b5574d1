package com.dorsario.lock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorsario.lock.db.dao.DaoFactory;
import com.dorsario.lock.db.dao.DBAnnounce;
import com.dorsario.lock.db.dao.DBBanner;
import com.dorsario.lock.db.dao.DBMessage;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.login.bean.LoginBean;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.login.UserSession;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Each account gets its own database file, for example "message.db" plus the account id.
 */
public class MessageDbHelper extends DaoFactory.SchemaOpenHelper {

    public MessageDbHelper(Context context) {
        super(context, "message.db"
                + UserSession.getAccountId(context), null);
    }

    /**
     * Index i holds the statements that take the schema from version i to i+1, so index 0 is the
     * step from version 0 to 1.
     */
    private static String[][] getUpgradeSql() {
        String[][] upgradeSql = new String[][]{
                //老版本
                new String[]{},
                //1
                new String[]{
                        "ALTER TABLE DBUSER ADD COLUMN  BIRTHDATE  TEXT",
                        "ALTER TABLE DBUSER ADD COLUMN  BLOOD  TEXT",
                        "ALTER TABLE DBUSER ADD COLUMN  JOB  TEXT",
                        "ALTER TABLE DBUSER ADD COLUMN  CONSTELLATION TEXT",
                        "ALTER TABLE DBUSER ADD COLUMN  SIGNATURE TEXT",
                        "ALTER TABLE DBUSER ADD COLUMN  LABELS TEXT"},
                //version 2
                new String[]{
                        "CREATE TABLE DBIMUSER (USER_ID TEXT PRIMARY KEY NOT NULL ,NAME TEXT,AVATAR TEXT,NICK_NAME TEXT);"
                },
                //version 3
                new String[]{
                },
        };
        return upgradeSql;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String[][] upgradeSql = getUpgradeSql();
        // run the statements of every step from the old version up to the new one
        for (int i = oldVersion; i < newVersion; i++) {
            // Throws ArrayIndexOutOfBoundsException if newVersion is greater than the array
            // length, which is 4 here.
            for (String statement : upgradeSql[i]) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrading discards all data, because every table is dropped and then recreated.
        if (oldVersion != newVersion) {
            // drop all tables and rebuild schema
            DaoFactory.dropAllTables(db, true);
            onCreate(db);
        }
    }

    /** Opens this account's database, creating or upgrading its tables. */
    public static void initDatabase(Context context) {
        DaoManager.getInstance(context);
    }

    /** The stored user row for a login answer. */
    public static DBUser toDBUser(LoginBean login) {
        DBUser user = new DBUser(login.id);
        user.setName(login.name);
        user.setNickName(login.nickName);
        user.setAvatar(login.photoUrl);
        user.setPhone(login.phoneNumber);
        user.setGender(login.sex);
        user.setAge(login.age);
        return user;
    }

    /** The nickname, else the name, else the phone number. */
    public static String getDisplayName(DBUser user) {
        if (!TextUtils.isEmpty(user.getNickName())) {
            return user.getNickName();
        }
        return !TextUtils.isEmpty(user.getName()) ? user.getName() : user.getPhone();
    }

    public static String getPhone(DBUser user) {
        return user == null || user.getPhone() == null ? "" : user.getPhone();
    }

    public static String getPhoneNumber(DBUser user) {
        return getPhone(user);
    }

    /** The phone number with its middle digits hidden, e.g. "138****5678". */
    public static String getMaskedPhone(DBUser user) {
        return KeyShortcutHelper.maskPhone(getPhone(user));
    }

    /**
     * The board items seen but not yet reported, as the sync request takes them: S1 the banner
     * ids, S2 the message ids, S3 the announcement ids, each comma-separated (null collections
     * give "").
     */
    public static Map<String, String> loadSyncParams(Collection<DBBanner> banners, Collection<DBMessage> messages,
                                                     Collection<DBAnnounce> announces) {
        Map<String, String> params = new HashMap<>();
        StringBuilder ids = new StringBuilder();
        if (banners != null) {
            for (DBBanner banner : banners) {
                if (!banner.getIsSynced()) {
                    ids.append(ids.length() > 0 ? "," : "").append(banner.getBannerId());
                }
            }
        }
        params.put("S1", ids.toString());
        ids.setLength(0);
        if (messages != null) {
            for (DBMessage message : messages) {
                if (!message.getIsSynced()) {
                    ids.append(ids.length() > 0 ? "," : "").append(message.getMessageId());
                }
            }
        }
        params.put("S2", ids.toString());
        ids.setLength(0);
        if (announces != null) {
            for (DBAnnounce announce : announces) {
                if (!announce.getIsSynced()) {
                    ids.append(ids.length() > 0 ? "," : "").append(announce.getAnnounceId());
                }
            }
        }
        params.put("S3", ids.toString());
        return params;
    }

    /** Marks the items as reported to the server and stores them. */
    public static void markSynced(Collection<DBBanner> banners, Collection<DBMessage> messages,
                                  Collection<DBAnnounce> announces) {
        DaoManager manager = DaoManager.getInstance(TerminusApplication.getInstance());
        if (banners != null) {
            for (DBBanner banner : banners) {
                banner.setIsSynced(true);
            }
            manager.getBannerDao().insertOrReplaceInTx(banners);
        }
        if (messages != null) {
            for (DBMessage message : messages) {
                message.setIsSynced(true);
            }
            manager.getMessageDao().insertOrReplaceInTx(messages);
        }
        if (announces != null) {
            for (DBAnnounce announce : announces) {
                announce.setIsSynced(true);
            }
            manager.getAnnounceDao().insertOrReplaceInTx(announces);
        }
    }

    /** Marks the messages as read and stores them. */
    public static void markRead(Collection<DBMessage> messages) {
        for (DBMessage message : messages) {
            message.setIsRead(true);
        }
        DaoManager.getInstance(TerminusApplication.getInstance()).getMessageDao().insertOrReplaceInTx(messages);
    }
}
