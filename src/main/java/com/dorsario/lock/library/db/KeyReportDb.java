/*
 * Keeps records in the key_report table, each made of a creation time, a result id and a text
 * payload. All work goes through one writable database that DatabaseHelper opens when the
 * singleton is first built. Reads return lists in three orders, and a batch delete runs inside a
 * single transaction.
 */
package com.dorsario.lock.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dorsario.lock.library.domain.DBKeyLogBean;
import com.dorsario.lock.library.LockManager;

import java.util.ArrayList;
import java.util.List;

public class KeyReportDb {

    /**
     * volatile, so a thread that passes the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile KeyReportDb instance = null;
    private SQLiteDatabase database;

    private KeyReportDb(Context context) {
        DatabaseHelper sqlHelper = new DatabaseHelper(context);
        this.database = sqlHelper.getWritableDatabase();
    }

    public static KeyReportDb getInstance(Context context) {
        if (instance == null) {
            synchronized(KeyDatabase.class) {
                if (instance == null) {
                    instance = new KeyReportDb(context);
                }
            }
        }

        return instance;
    }

    /**
     * r_id is left out so that AUTOINCREMENT assigns it on insert.
     */
    private ContentValues toContentValues(DBKeyLogBean bean) {
        ContentValues cv = new ContentValues();
        cv.put("create_time", bean.createTime);
        cv.put("result_id", bean.result);
        cv.put("r_data", bean.data);
        return cv;
    }

    /**
     * A failed insert is printed and swallowed, and the caller gets no signal.
     */
    public void insert(DBKeyLogBean logBean) {
        ContentValues cv = this.toContentValues(logBean);

        try {
            this.database.insert("key_report", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Newest first by r_id, at most limit rows; limit is an int concatenated straight into the
     * SQL.
     */
    public ArrayList<DBKeyLogBean> queryLatest(int limit) {
        String sql = "SELECT * FROM key_report ORDER BY r_id DESC LIMIT " + limit;
        return this.queryList(sql);
    }

    public ArrayList<DBKeyLogBean> queryByTime() {
        String sql = "select * from key_report order by create_time asc";
        return this.queryList(sql);
    }

    public ArrayList<DBKeyLogBean> queryByResult() {
        String sql = "select * from key_report order by result_id desc";
        return this.queryList(sql);
    }

    /**
     * Any query or read error is printed, and the rows collected so far are returned, so an empty
     * list can mean either no data or a failure. The cursor is closed in every case.
     */
    private ArrayList<DBKeyLogBean> queryList(String sql) {
        Cursor cursor = null;
        ArrayList<DBKeyLogBean> mKeyReports = new ArrayList<DBKeyLogBean>();
        try {
            cursor = this.database.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                DBKeyLogBean report = this.cursorToBean(cursor);
                mKeyReports.add(report);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mKeyReports;
    }

    private DBKeyLogBean cursorToBean(Cursor cursor) {
        DBKeyLogBean log = new DBKeyLogBean();
        // Columns are found by name, so the column order that SELECT * returns does not matter.
        log.recordId = cursor.getInt(cursor.getColumnIndex("r_id"));
        log.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        log.result = cursor.getInt(cursor.getColumnIndex("result_id"));
        log.data = cursor.getString(cursor.getColumnIndex("r_data"));

        return log;
    }

    /**
     * synchronized, so two batch deletes cannot run their transactions at the same time through
     * this instance. A SQLiteException ends the transaction without the success mark, so none of
     * that batch's deletes are kept. A null or empty list does nothing.
     */
    public synchronized void deleteRecords(List<DBKeyLogBean> logs) {
        if (logs != null && logs.size() > 0) {
            try {
                database.beginTransaction();
                for (int i = 0; i < logs.size(); i++) {
                    this.deleteById(logs.get(i).recordId);
                }
                database.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    private void deleteById(int rId) {
        String sql = "delete from key_report where r_id = " + rId;
        this.database.execSQL(sql);
        if (LockManager.isLogEnabled()) {
            Log.w("KeyReportDB", sql);
        }
    }
}
