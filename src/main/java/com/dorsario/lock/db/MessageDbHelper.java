package com.dorsario.lock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorsario.lock.db.dao.DaoFactory;
import com.dorsario.lock.login.UserSession;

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
}
