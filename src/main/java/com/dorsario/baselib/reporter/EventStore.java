/*
 * Persists analytics events in a local SQLite table and returns them oldest first for upload. One
 * process-wide instance opens a single writable database through ReporterDbHelper. insert turns an
 * event into a row, getRecentEvents and getCount read the queue, and removeUploaded deletes a sent
 * batch by id. Callers read a batch with getRecentEvents, upload it, and then pass that same list
 * to removeUploaded, because deletion uses the list's last id as a cutoff.
 */
package com.dorsario.baselib.reporter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于事件存储
 */
public class EventStore {

    private SQLiteDatabase database;
    /**
     * Marked volatile so the double-checked lock in getInstance cannot hand another thread a
     * partly built instance.
     */
    private static volatile EventStore instance;

    private EventStore(Context context) {
        database = new ReporterDbHelper(context).getWritableDatabase();
    }

    /**
     * Only the first call's context opens the database; later calls return the existing instance
     * and ignore their argument.
     */
    public static EventStore getInstance(Context context) {
        if (instance == null) {
            synchronized (EventStore.class) {
                if (instance == null)
                    instance = new EventStore(context);
            }
        }
        return instance;
    }

    private ContentValues toContentValues(ReportEvent evt) {
        ContentValues values = new ContentValues();

        values.put(ReporterDbHelper.Currenttime, evt.currentTime);
        values.put(ReporterDbHelper.Longitude, evt.longitude);
        values.put(ReporterDbHelper.Latitude, evt.latitude);
        values.put(ReporterDbHelper.UserId, evt.UserId);
        values.put(ReporterDbHelper.Event, evt.event);
        values.put(ReporterDbHelper.EventTag, evt.eventTag);
        // A null attribute is stored as an empty string, which readEvent treats as no attributes
        // and does not try to parse.
        values.put(ReporterDbHelper.Attribute, evt.attribute == null ? "" : evt.attribute.toString());

        return values;
    }

    /**
     * 记录一个事件
     *
     * @param event 事件
     */
    public void insert(ReportEvent event) {

        ContentValues values = toContentValues(event);

        try {
            // Insert failures are printed and dropped, so an event that cannot be written is lost
            // without the caller knowing.
            database.insert(ReporterDbHelper.TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取最早的count个埋点
     * @param count 读取的记录个数
     */
    public ArrayList<ReportEvent> getRecentEvents(int count) {
        // Ascending _ID means oldest first, so a count of 50 returns the 50 oldest rows; the count
        // is written straight into the SQL text.
        return queryEvents("SELECT * FROM " + ReporterDbHelper.TABLE_NAME + " ORDER BY " + ReporterDbHelper._ID + " ASC LIMIT " + count);
    }

    /**
     * 计算记录事件的总数
     */
    public int getCount(){
        Cursor cursor = null;
        int count = 0;
        try {
            // If the query fails, the error is printed and 0 is returned, which looks the same as
            // an empty table.
            cursor = database.rawQuery("select count(*) from " + ReporterDbHelper.TABLE_NAME, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
        }
        return count;
    }

    private ArrayList<ReportEvent> queryEvents(String sql) {
        Cursor cursor = null;
        ArrayList<ReportEvent> events = new ArrayList<>();
        try {
            cursor = database.rawQuery(sql, null);
            // A failure partway through ends the loop, but rows already read are still returned,
            // so the list can be shorter than the table.
            while (cursor.moveToNext()) {
                ReportEvent reportEvent = readEvent(cursor);
                events.add(reportEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return events;
    }

    private ReportEvent readEvent(Cursor cursor) {
        ReportEvent event = new ReportEvent();
        event.id = cursor.getInt(cursor.getColumnIndexOrThrow(ReporterDbHelper._ID));
        event.UserId = cursor.getString(cursor.getColumnIndexOrThrow(ReporterDbHelper.UserId));
        event.event = cursor.getString(cursor.getColumnIndexOrThrow(ReporterDbHelper.Event));
        event.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(ReporterDbHelper.Longitude));
        event.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(ReporterDbHelper.Latitude));
        event.currentTime = cursor.getLong(cursor.getColumnIndexOrThrow(ReporterDbHelper.Currenttime));
        event.eventTag = cursor.getString(cursor.getColumnIndexOrThrow(ReporterDbHelper.EventTag));
        String attribute = cursor.getString(cursor.getColumnIndexOrThrow(ReporterDbHelper.Attribute));
        // Malformed attribute JSON leaves attribute null but keeps the rest of the event.
        try{
            if(!TextUtils.isEmpty(attribute))
                event.attribute = new Gson().fromJson(attribute, JsonObject.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return event;
    }

    /**
     * 删除已上传的记录
     * @param uploaded 已上传的记录
     */
    public synchronized void removeUploaded(List<ReportEvent> uploaded) {
        if (uploaded != null && uploaded.size() > 0) {
            try {
                database.beginTransaction();
                // Every row with an id up to the list's last element is deleted, so the list must
                // be in ascending id order, as getRecentEvents returns it. For ids 7, 8, 9 the
                // cutoff is 9, which also removes any other row with an id of 9 or less.
                deleteUpTo(uploaded.get(uploaded.size() - 1).id);
                // Without this mark, endTransaction rolls the delete back, so a failed delete
                // leaves every row in place.
                database.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    //删除id小于或等于指定值的事件
    private void deleteUpTo(int id) {
        final String sql = "delete from " + ReporterDbHelper.TABLE_NAME + " where " + ReporterDbHelper._ID + " <= " + id;
        database.execSQL(sql);
    }

}
