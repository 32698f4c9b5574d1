package com.dorsario.lock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.dorsario.lock.key.bean.KeyMacRow;
import com.dorsario.lock.library.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the office, key and open log tables; onCreate builds the newest schema directly, with no
 * upgrade steps.
 */
public class KeyDatabaseHelper extends SQLiteOpenHelper {

    public KeyDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createOfficeInfoTable(sqLiteDatabase);
        createKeyListTable(sqLiteDatabase);
        createOpenLogTable(sqLiteDatabase);
        // The returned path is ignored, so the only effect is creating the TSL directory.
        getDbFilePath(this.getDatabaseName());
    }

    private void createOpenLogTable(SQLiteDatabase database) {
        // Exceptions are only printed, so a failed CREATE still leaves onCreate reported as
        // successful.
        try {
            StringBuilder builder = new StringBuilder();
            /**
             * 创建一个开锁日志表
             */
            builder.append("CREATE table IF NOT EXISTS open_log (");
            //mac地址即为主键
            builder.append("mac TEXT PRIMARY KEY  ,");
            builder.append("name TEXT,");
            //上次识别的位置
            builder.append("lat Integer,");
            builder.append("lon Integer,");
            //上次打开的时间
            builder.append("time Integer)");

            /*******
             * 建表
             */
            database.execSQL(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createOfficeInfoTable(SQLiteDatabase db) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE table IF NOT EXISTS office_info (");
            builder.append("id TEXT PRIMARY KEY  ,");
            builder.append("name TEXT,");
            builder.append("type Integer,");

            builder.append("parent_id TEXT,");
            builder.append("b_id TEXT,");
            builder.append("b_name TEXT,");
            builder.append("f_id TEXT,");
            builder.append("f_name TEXT,");
            builder.append("v_address TEXT,");
            builder.append("v_phone TEXT,");
            builder.append("v_lat REAL,");
            builder.append("v_log REAL,");
            builder.append("is_admin Integer,");
            builder.append("is_inviting Integer,");
            builder.append("key_count Integer,");

            builder.append("temp1 TEXT,");
            builder.append("temp2 Integer,");
            builder.append("temp3 TEXT,");
            builder.append("temp4 Integer,");
            builder.append("house_auth_type TEXT,");
            builder.append("check_in_time TEXT,");
            builder.append("check_out_time TEXT,");
            builder.append("apply_inviteday_limit Integer)");

            db.execSQL(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createKeyListTable(SQLiteDatabase db) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE table IF NOT EXISTS key_list (");
            // This column list must stay in step with the latest upgrade step, since fresh
            // installs never run those upgrades.
            builder.append("id TEXT PRIMARY KEY UNIQUE,");
            builder.append("name TEXT,");
            builder.append("type Integer,");
            builder.append("source Integer,");
            builder.append("cipher TEXT,");
            builder.append("is_shareable Integer,");

            builder.append("key_group TEXT,");
            builder.append("key_enalbe Integer,");
            builder.append("last_time Integer,");
            builder.append("key_mac TEXT,");
            builder.append("key_version TEXT,");
            builder.append("key_beacon_rssi Integer,");
            builder.append("auth_type Integer,");

            builder.append("start_time Integer,");
            builder.append("end_time Integer,");
            builder.append("user_from TEXT,");
            builder.append("user_from_name TEXT,");
            builder.append("sort Integer,");
            builder.append("state Integer,");

            builder.append("lock_code TEXT,");
            builder.append("is_show Integer,");
            builder.append("create_time Integer,");

            builder.append("group_id Integer,");
            builder.append("group_name TEXT,");
            builder.append("temp1 TEXT,");
            builder.append("temp2 TEXT,");
            builder.append("temp3 Integer,");
            builder.append("temp4 Integer,");
            builder.append("flag Integer,");
            builder.append("key_flag Integer,");
            builder.append("latitude Integer,");
            builder.append("longitude Integer,");
            builder.append("IsLimitOpen Integer)");

            db.execSQL(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index i takes the schema from version i to i+1; new versions append a step at the end and
     * never edit old ones.
     */
    private static String[][] getUpgradeSql() {
        String[][] upgradeSql = new String[][]{
                //老版本
                new String[]{},
                new String[]{},
                new String[]{},
                new String[]{
                        "ALTER TABLE key_list ADD COLUMN group_id Integer",
                        "ALTER TABLE key_list ADD COLUMN group_name TEXT",
                        "ALTER TABLE key_list ADD COLUMN flag Integer",
                        "ALTER TABLE office_info ADD COLUMN v_address TEXT"},
                new String[]{
                        "CREATE TABLE key_list_bak (id TEXT PRIMARY KEY UNIQUE,name TEXT,type Integer,source Integer,cipher TEXT,is_shareable Integer,key_group TEXT,key_enalbe Integer,last_time Integer,key_mac TEXT,auth_type Integer,start_time Integer,end_time Integer,user_from TEXT,user_from_name TEXT,sort Integer,state Integer,lock_code TEXT,is_show Integer,create_time Integer,group_id Integer,group_name TEXT,temp1 TEXT,temp2 TEXT,temp3 Integer,temp4 Integer,flag Integer);",
                        "INSERT INTO key_list_bak SELECT * FROM key_list GROUP BY id;",
                        "DROP TABLE key_list;",
                        "ALTER TABLE key_list_bak RENAME TO key_list;"},
                new String[]{
                        "ALTER TABLE office_info ADD COLUMN v_phone TEXT"
                },
                new String[]{
                },
                new String[]{
                        "ALTER TABLE key_list ADD COLUMN key_flag Integer"
                },
                new String[]{},
                new String[]{
                        "ALTER TABLE office_info ADD COLUMN house_auth_type TEXT",
                        "ALTER TABLE office_info ADD COLUMN check_in_time TEXT",
                        "ALTER TABLE office_info ADD COLUMN check_out_time TEXT",
                        "ALTER TABLE office_info ADD COLUMN apply_inviteday_limit Integer"
                },
                new String[]{
                        "ALTER TABLE key_list ADD COLUMN key_version TEXT",
                        "ALTER TABLE key_list ADD COLUMN key_beacon_rssi Integer",
                        "ALTER TABLE key_list ADD COLUMN latitude Integer",
                        "ALTER TABLE key_list ADD COLUMN longitude Integer",
                        "ALTER TABLE key_list ADD COLUMN IsLimitOpen Integer",
                        "CREATE table IF NOT EXISTS open_log (mac TEXT PRIMARY KEY  ,name TEXT,lat Integer,lon Integer,time Integer)"},
        };
        return upgradeSql;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One transaction covers every step and the MAC backfill, so a failure rolls back the
        // whole upgrade.
        db.beginTransaction();
        try {
            String[][] upgradeSql = getUpgradeSql();
            // run the statements of every step from the old version up to the new one
            for (int i = oldVersion; i < newVersion; i++) {
                // Throws ArrayIndexOutOfBoundsException if newVersion is greater than 11, the
                // number of steps.
                for (String statement : upgradeSql[i]) {
                    db.execSQL(statement);
                }
            }

            // This runs after every upgrade, even when no step touches key_list, so key_list must
            // exist by this point.
            List<KeyMacRow> keys = findKeysNeedingMac(db);

            updateKeyMacs(db, keys);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<KeyMacRow> findKeysNeedingMac(SQLiteDatabase db) {
        // Selects keys with a 64-character cipher whose MAC is null or not 17 characters long, for
        // example "AA:BB:CC:DD:EE:FF".
        String sql = "SELECT id, cipher, key_mac FROM key_list WHERE LENGTH(cipher) = 64 AND (key_mac IS NULL OR LENGTH(key_mac) <> 17)";
        Cursor cursor = db.rawQuery(sql, null);
        List<KeyMacRow> keys = new ArrayList<>();
        while (cursor.moveToNext()) {
            KeyMacRow key = new KeyMacRow();
            key.id = cursor.getString(cursor.getColumnIndex("id"));
            key.cipher = cursor.getString(cursor.getColumnIndex("cipher"));
            key.macAddress = cursor.getString(cursor.getColumnIndex("key_mac"));
            keys.add(key);
        }
        // The cursor is not closed if reading throws, because there is no finally block.
        cursor.close();
        return keys;
    }

    private void updateKeyMacs(SQLiteDatabase db, List<KeyMacRow> keys) {
        for (KeyMacRow key : keys) {
            // Decodes the MAC from the cipher; throws if decodeDeviceInfo returns null, which
            // aborts the upgrade transaction.
            key.macAddress = Utils.decodeDeviceInfo(key.cipher).getMacAddress();

            ContentValues values = new ContentValues();
            values.put("key_mac", key.macAddress);
            int count = db.update("key_list", values, "id=?", new String[]{key.id});
            // Logs the failure but does not stop; id is the primary key, so a normal update
            // changes exactly one row.
            if (count != 1) {
                Log.e("KeyDatabaseHelper", "updateKeys: error " + key);
            }
        }
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists key_list");
        db.execSQL("drop table if exists office_info");
        db.execSQL("drop table if exists open_log");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrading wipes all keys, offices and logs, then recreates empty tables.
        if (oldVersion != newVersion) {
            // drop all tables and rebuild schema
            dropAllTables(db);

            onCreate(db);
        }
    }


    public String getDbFilePath(String dbName) {
        // Uses external storage when it is mounted and falls back to the data directory otherwise;
        // the directory is created if it is missing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String extPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TSL" + File.separator;
            File dir = new File(extPath);
            if (!dir.exists()) {
                // The result of mkdirs is ignored, so the returned path may point to a directory
                // that does not exist.
                dir.mkdirs();
            }
            return extPath + dbName;
        } else {
            String extPath = Environment.getDataDirectory().getAbsolutePath() + File.separator + "TSL" + File.separator + "com.dorsario.lock/db/";
            File dir = new File(extPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return extPath + dbName;
        }

    }

}
