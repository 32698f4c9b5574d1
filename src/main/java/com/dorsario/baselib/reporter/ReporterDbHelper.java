/*
 * Creates and migrates the SQLite file behind the event queue and exposes the table and column
 * names that other classes use to build queries. A fresh install gets the full current table in
 * one statement. Upgrades from version 2 upward run stepwise ALTER statements, while any older or
 * downgraded database is dropped and rebuilt, losing the events stored in it.
 */
package com.dorsario.baselib.reporter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ReporterDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this triggers onUpgrade on existing installs, so a matching entry must be added to
     * getUpgradeSqls.
     */
    private static final int VERSION = 2;
    private static final String DATA_BASE_NAME = "reporter.db";

    public static final String TABLE_NAME = "tsl_reporter";
    public static final String _ID = BaseColumns._ID;
    public static final String Currenttime = "Currenttime";
    public static final String Longitude = "Longitude";
    public static final String Latitude = "Latitude";
    public static final String UserId = "UserId";
    public static final String Event = "Event";
    public static final String EventTag = "EventTag";
    public static final String Attribute = "Attribute";

    private Context mContext;

    public ReporterDbHelper(Context context) {
        super(context, DATA_BASE_NAME, null, VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        String createSql = getCreateSql();
        db.execSQL(createSql);
    }

    private static String getCreateSql() {
        // The create statement already includes Attribute, so a newly created table needs none of
        // the upgrade steps; a Temp column is created as well.
        return "CREATE table IF NOT EXISTS "
                + TABLE_NAME
                + " ("
                + _ID
                + " Integer PRIMARY KEY AUTOINCREMENT "
                + ","
                + Currenttime + " long " + ","
                + Longitude + " double" + ","
                + Latitude + " double" + ","
                + UserId + " text" + ","
                + Event + " text" + ","
                + EventTag + " text" + ","
                + Attribute + " text" + ","
                + "Temp text"
                + ")";
    }

    private static String[][] getUpgradeSqls() {
        // Entry k holds the statements that take the schema from version k+2 to k+3; entry 0 is
        // empty.
        return new String[][]{
                new String[]{},
                new String[]{
                        "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Attribute + " text"
                }
        };
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 2) {
            String[][] upgradeSqls = getUpgradeSqls();

            // Example: from 2 to 4, i runs 0 and 1 and both entries execute in order; from 2 to 2
            // nothing runs.
            for (int i = oldVersion - 2, j = newVersion - 2; i < j; i++) {
                String[] sqls = upgradeSqls[i];
                for (String sql : sqls) {
                    db.execSQL(sql);
                }
            }
        } else {
            // Versions below 2 have no upgrade path, so the table and its rows are discarded and
            // recreated.
            dropTable(db);
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades also discard every stored row.
        dropTable(db);
        onCreate(db);
    }

    private void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

}
