/*
 * Opens and versions the SQLite database that holds stored keys in commonkeys and reports in
 * key_report. A fresh database creates commonkeys from a string resource, copies in rows from an
 * older database file, re-encrypts the stored key fields, and then creates key_report. Upgrades
 * from version 4 or later replay one schema step per version. Anything older, and any downgrade,
 * drops both tables and rebuilds them, losing all data.
 */
package com.dorsario.lock.library.db;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.dorsario.lock.library.AppResources;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this requires a new row at the end of upgradeSqls, because onUpgrade runs one row
     * per version step up to this value.
     */
    private static final int DB_VERSION = 9;
    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, "terminuskeys.db", null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        createReportTable(db);
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(mContext.getString(AppResources.StringIds.create_table_commonkeys));

        // Import runs before migration so that imported rows are re-encrypted as well; with no old
        // file the table is empty and the migration changes nothing.
        importOldDatabase(db);
        migrateKeyPasswords(db);
    }

    private void createReportTable(SQLiteDatabase db) {
        db.execSQL(reportTableSql());
    }

    private static String reportTableSql() {
        // IF NOT EXISTS lets the same statement serve both onCreate and the upgrade step without
        // failing on an existing table.
        return "CREATE table IF NOT EXISTS key_report (r_id Integer PRIMARY KEY AUTOINCREMENT ,create_time Integer ,result_id Integer,r_data TEXT)";
    }

    // statements per upgrade step, indexed by (version - 4)
    private static String[][] upgradeSqls() {
        // Row i moves the schema from version i+4 to i+5. Row 0 has no statements; the only extra
        // work for a database at version 4 is the password migration in onUpgrade.
        return new String[][]{{}, {reportTableSql()},
                {"ALTER TABLE commonkeys ADD COLUMN key_flag Integer"},
                {"ALTER TABLE commonkeys ADD COLUMN key_type_name text"},
                {"ALTER TABLE commonkeys ADD COLUMN model TEXT",
                "ALTER TABLE commonkeys ADD COLUMN extra_flag TEXT",
                "ALTER TABLE commonkeys ADD COLUMN sdk_version TEXT",
                "ALTER TABLE commonkeys ADD COLUMN device_id TEXT",
                "ALTER TABLE commonkeys ADD COLUMN min_admin_pwd TEXT"}};
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: upgrading 5 to 9 drops key_report (5 < 6), then runs rows 1 to 4, which
        // recreate key_report and add the key_flag, key_type_name and last five columns. From
        // version 4, the passwords are migrated first and row 0 is included.
        if (oldVersion >= 4) {
            if (oldVersion == 4) {
                migrateKeyPasswords(db);
            }

            if (oldVersion < 6) {
                dropReportTable(db);
            }
            String[][] sqls = upgradeSqls();
            // The loop stops before newVersion - 4, so the last row run is the step into
            // newVersion; a newVersion past the array's rows throws
            // ArrayIndexOutOfBoundsException.
            for (int i = oldVersion - 4, size = newVersion - 4; i < size; i++) {
                for (String sql : sqls[i]) {
                    db.execSQL(sql);
                }
            }
        } else {
            dropAllTables(db);
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
        onCreate(db);
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL(mContext.getString(AppResources.StringIds.drop_table_commonkeys));
        db.execSQL(mContext.getString(AppResources.StringIds.drop_table_key_report));
    }

    private void dropReportTable(SQLiteDatabase db) {
        db.execSQL(mContext.getString(AppResources.StringIds.drop_table_key_report));
    }

    /**
     * Re-keys pwd and indexkey on every row. The old key is the adapter address without colons
     * plus "0000". The new key is temp2, or, when temp2 is empty, the address plus twelve zeros,
     * which is then saved into temp2. Only the first six decrypted characters are kept, so a
     * shorter decrypted value throws.
     */
    private void migrateKeyPasswords(SQLiteDatabase db) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String mac = adapter.getAddress().replace(":", "");
        String pwd = mac + "0000";

        String device;

        String select = "SELECT _id, pwd, indexkey, temp2 FROM commonkeys;";
        Cursor cursor = db.rawQuery(select, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String text = cursor.getString(1);
                String index = cursor.getString(2);
                device = cursor.getString(3);

                if (TextUtils.isEmpty(device)) {
                    device = mac + "000000000000";
                }

                text = KeyDatabase.decryptSixDigits(text, pwd).substring(0, 6);
                text = KeyDatabase.encryptSixDigits(text, device);
                index = KeyDatabase.decryptSixDigits(index, pwd).substring(0, 6);
                index = KeyDatabase.encryptSixDigits(index, device);

                String stmt = "UPDATE commonkeys SET pwd=?, indexkey=?, temp2=? WHERE _id=?;";
                db.execSQL(stmt, new Object[]{text, index, device, id});
            }
            cursor.close();
        }
    }

    /**
     * Copies every row from the older file column by column as strings, all in one transaction,
     * and then deletes the file. If any step throws, endTransaction runs without the success mark
     * and none of the copied rows are kept.
     */
    private void importOldDatabase(SQLiteDatabase db) {
        File dbFile = new File(getDatabasePath(), "terminuskeys.db");

        if (!dbFile.exists() || !dbFile.isFile()) {
            return;
        }

        try {
            db.beginTransaction();
            SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(),
                    null, SQLiteDatabase.OPEN_READONLY);

            String sql = "SELECT * FROM commonkeys;";
            Cursor cursor = oldDb.rawQuery(sql, null);

            ContentValues values = new ContentValues(15);
            for (int i = 0, count = cursor.getColumnCount(); cursor.moveToNext(); ) {
                values.clear();
                for (i = 0; i < count; i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }

                db.insert("commonkeys", null, values);
            }
            db.setTransactionSuccessful();
            cursor.close();
            oldDb.close();
            dbFile.delete();
        } finally {
            db.endTransaction();
        }
    }

    public String getDatabasePath() {
        String dbPath;
        // "mounted" is the state Environment reports when external storage is available; otherwise
        // the path falls under the data directory.
        if (Environment.getExternalStorageState().equals("mounted")) {
            dbPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "TSL" + File.separator + "com.dorsario.lock" + File.separator;
        } else {
            dbPath = Environment.getDataDirectory().getAbsolutePath()
                    + File.separator + "TSL" + File.separator + "com.dorsario.lock/db/";
        }

        return dbPath;
    }
}
