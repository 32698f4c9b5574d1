/*
 * Stores door keys and the village and house tree behind them in one SQLite database, reached
 * through a lazily created singleton. Keys live in key_list, and the source column records where
 * each row came from: 1 for keys written from a pairing response, 2 or 4 for keys synced from an
 * authorization list, and 3 for keys saved under a house. Villages and houses share office_info; a
 * village row has a null parent_id and a house row has its village id in parent_id. Sync and
 * replace operations first mark or delete rows by source, then write the new rows, and the village
 * writes run inside transactions. Reads turn cursor rows into beans through the to*Bean helpers,
 * and house keys are merged with a JSON copy of each house's auth list kept in app preferences.
 */
package com.dorsario.lock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.JsonBridge;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.login.bean.LockAuth;
import com.dorsario.lock.nfclibrary.ConciseNfcKey;
import com.dorsario.lock.pass.domain.SearchOpenLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库交互
 */
public class LockKeyDatabase {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * reference to an instance that is only partly built.
     */
    private static volatile LockKeyDatabase instance;
    private final Context mContext;

    /**
     * Opened once in the constructor and held for the singleton's whole lifetime; every query and
     * write in this class goes through this one handle.
     */
    private SQLiteDatabase database;

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * a shorter-lived context; opening the writable database here means the first getInstance call
     * pays the open cost.
     */
    private LockKeyDatabase(Context context) {
        mContext = context.getApplicationContext();
        KeyDatabaseHelper mHelper = new KeyDatabaseHelper(mContext, "terminus.db", 11);
        database = mHelper.getWritableDatabase();
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from each building an instance. The
     * context comes from the application singleton, which must already exist.
     */
    public static LockKeyDatabase getInstance() {

        if (instance == null) {
            synchronized (LockKeyDatabase.class) {
                if (instance == null) {
                    instance = new LockKeyDatabase(TerminusApplication.getInstance().getBaseContext());
                }
            }
        }
        return instance;
    }

    public void release() {

    }

    /**
     * Returns the first open_log row for the mac, or null when there is no match or the query
     * throws. String.valueOf turns a null mac into the text null, so the query searches for that
     * text.
     */
    public SearchOpenLogBean findOpenLogByMac(String mac) {

        SearchOpenLogBean openLogBean = null;

        String sql = "select * from open_log where mac=?";
        Cursor cursor = null;

        try {

            cursor = database.rawQuery(sql, new String[]{String.valueOf(mac)});
            if (cursor.moveToNext()) {
                openLogBean = toOpenLogBean(cursor);
            }

        } catch (SQLException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return openLogBean;
    }

    /**
     * Maps one open_log row. Each named column must be present in the cursor; the select * in the
     * caller provides them.
     */
    private SearchOpenLogBean toOpenLogBean(Cursor cursor) {

        SearchOpenLogBean keyBean = new SearchOpenLogBean();
        keyBean.mac = cursor.getString(cursor.getColumnIndex("mac"));
        keyBean.name = cursor.getString(cursor.getColumnIndex("name"));
        keyBean.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        keyBean.lon = cursor.getDouble(cursor.getColumnIndex("lon"));
        keyBean.time = cursor.getLong(cursor.getColumnIndex("time"));

        return keyBean;
    }


    /**
     * Writes one house-scoped key (source 3) built from a server auth record and returns the new
     * rowid, or 0 when auth is null or the insert throws. groupId is stored in key_group, which
     * later links the key to its house; the coordinates are the village's.
     */
    public int insertAuthKey(LockAuth auth, String groupId, float latitude, float longitude) {

        int keyId = 0;

        if (auth != null) {

            android.content.ContentValues values = new android.content.ContentValues();
            values.put("id", auth.id);
            values.put("name", auth.alias);
            values.put("type", auth.type);
            values.put("source", 3);
            String ciper = auth.cipher;
            // Types above 90 keep their cipher in a converted form. The mac is then decoded from
            // the converted value, so both columns come from the same string.
            if (auth.type > 90) {
                ciper = Utils.convertCipher(auth.cipher, auth.type);
            }
            values.put("cipher", ciper);
            values.put("key_mac", Utils.decodeDeviceInfo(ciper).getMac());
            values.put("is_shareable", auth.isShareable);
            values.put("key_group", groupId);
            values.put("key_enalbe", 1);
            values.put("auth_type", auth.authType);
            values.put("start_time", auth.startTime);
            values.put("end_time", auth.endTime);
            values.put("user_from", auth.userFromMobile);
            values.put("user_from_name", auth.userFromName);
            values.put("sort", auth.sort);
            values.put("state", auth.state);
            values.put("lock_code", auth.lockCode);
            values.put("create_time", auth.createTime);
            values.put("is_show", auth.isShow);
            values.put("group_id", auth.groupId);
            values.put("group_name", auth.groupName);
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            values.put("IsLimitOpen", auth.IsLimitOpen);    //是否限制开锁
            // Bit 0 of flag carries the check-in requirement on top of functionBits; for example,
            // functionBits 6 with check-in gives 6 | 1 = 7. toKeyBean reads the bit back with flag
            // & 0x01.
            values.put("flag", auth.functionBits | (auth.isNeedCheckIn ? 1 : 0));

            try {
                // With CONFLICT_NONE a constraint failure throws instead of returning -1; the
                // catch then leaves keyId at 0.
                keyId = (int) database.insertWithOnConflict("key_list", null, values, SQLiteDatabase.CONFLICT_NONE);

            } catch (Throwable throwable) {

            }
        }

        return keyId;
    }



    /**
     * Inserts a key synced from the authorization list and returns its rowid, or -1 as returned by
     * SQLiteDatabase.insert when the insert fails. A null keyBean returns 0.
     */
    private int insertKeyBean(KeyBean keyBean) {

        int keyId = 0;

        if (keyBean != null) {
            // The mac is decoded from the unconverted cipher and also written back into keyBean,
            // so the caller's bean carries the mac afterwards.
            keyBean.mac = Utils.decodeDeviceInfo(keyBean.cipher).getMac();
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("id", keyBean.id);
            values.put("name", keyBean.name);
            values.put("type", keyBean.type);
            // authType 3 is stored as source 4 and every other authType as source 2. Only source 2
            // rows are touched by markKeysStale and deleteUnsyncedKeys during a sync.
            if (keyBean.authType == 3) {
                values.put("source", 4);
            } else {
                values.put("source", 2);
            }
            if (keyBean.type > 90) {
                values.put("cipher", Utils.convertCipher(keyBean.cipher, keyBean.type));
            } else {
                values.put("cipher", keyBean.cipher);
            }
            values.put("is_shareable", keyBean.isShareable);
            values.put("key_mac", keyBean.mac);
            values.put("key_enalbe", 1);
            // last_time is set only on insert; the list queries sort on it, newest first.
            values.put("last_time", System.currentTimeMillis());
            values.put("auth_type", keyBean.authType);
            values.put("start_time", keyBean.startTime);
            values.put("end_time", keyBean.endTime);
            values.put("user_from", keyBean.userFrom);
            values.put("user_from_name", keyBean.userFromName);
            values.put("sort", keyBean.remoteSort);
            values.put("state", keyBean.remoteState);
            values.put("lock_code", keyBean.remoteChipId);
            values.put("is_show", 1);
            values.put("create_time", keyBean.createTime);
            values.put("group_id", keyBean.groupId);
            values.put("group_name", keyBean.groupName);
            values.put("latitude", keyBean.latitude);
            values.put("longitude", keyBean.longitude);
            values.put("IsLimitOpen", keyBean.IsLimitOpen);    //是否限制开锁
            values.put("flag", keyBean.functionBits | (keyBean.isNeedCheckIn ? 1 : 0));

            try {
                keyId = (int) database.insert("key_list", null, values);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return keyId;
    }

    /**
     * Stores a key built from a pairing response as source 1 with an empty cipher. Such rows fall
     * outside every sync and clear pass, because those passes only touch sources 2 and 3.
     */
    public void insertRemoteKey(PairLockResponse response){

        ContentValues values = new ContentValues();
        values.put("key_mac", response.getDeviceMac());
        values.put("id", response.getChipId());
        values.put("name", response.getName());
        values.put("type", response.getLockCategoryValue());
        values.put("source", 1);
        values.put("cipher", "");
        values.put("is_shareable", 0);
        values.put("last_time", System.currentTimeMillis());
        values.put("key_enalbe", 1);
        values.put("is_show", 1);
        // auth_type -1, together with source 1, makes toKeyBean skip the authorization fields for
        // this row.
        values.put("auth_type", -1);
        values.put("key_flag", response.getFlag());

        // CONFLICT_REPLACE removes any row that clashes on a table constraint before inserting, so
        // pairing the same lock again overwrites the previous row instead of failing.
        database.insertWithOnConflict("key_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Syncs key_list with the server's list by mark and sweep. All source 2 rows are disabled,
     * each incoming auth either updates its row (re-enabling it) or is inserted enabled, and the
     * source 2 rows still disabled are then deleted. The total adds the rowid of each insert to
     * the row count of each update.
     */
    public int syncAuthList(List<LockAuth> dataList) {

        int insert = 0;

        // This must run before the loop; if it ran after, it would also disable the rows the loop
        // just wrote, and the sweep would delete them.
        markKeysStale(); // 将已有门授权锁信息 的状态改为无效

        if (dataList != null) {

            for (int i = 0; i < dataList.size(); i++) {
                LockAuth lockAuth = dataList.get(i);
                KeyBean keyBean = findKeyById(lockAuth.id);
                // 一个key属于授权或者分享时，授权方式变更的情况
                if (keyBean != null && keyBean.authType == lockAuth.authType) {
                    // The row is updated in place only when the stored authType matches. A changed
                    // authType, for example from authorization to sharing, goes to insertKeyBean
                    // instead.
                    insert += updateKeyBean(new KeyBean(lockAuth));
                } else {
                    insert += insertKeyBean(new KeyBean(lockAuth));
                }
            }
        }

        // Removes the source 2 rows the loop did not re-enable, which are the keys missing from
        // dataList. When dataList is null, every source 2 row is removed.
        deleteUnsyncedKeys();

        return insert;
    }

    /**
     * Updates every row with keyBean.id and returns the number of rows changed. name, key_mac,
     * last_time and the coordinates are left as they are, so a local rename survives a sync.
     */
    private int updateKeyBean(KeyBean keyBean) {
        int update = 0;

        android.content.ContentValues values = new android.content.ContentValues();
        values.put("type", keyBean.type);
        if (keyBean.authType == 3) {
            values.put("source", 4);
        } else {
            values.put("source", 2);
        }
        if (keyBean.type > 90) {
            values.put("cipher", Utils.convertCipher(keyBean.cipher, keyBean.type));
        } else {
            values.put("cipher", keyBean.cipher);
        }
        values.put("is_shareable", keyBean.isShareable);

        values.put("key_enalbe", 1);

        values.put("auth_type", keyBean.authType);
        values.put("start_time", keyBean.startTime);
        values.put("end_time", keyBean.endTime);
        values.put("user_from", keyBean.userFrom);
        values.put("user_from_name", keyBean.userFromName);
        values.put("sort", keyBean.remoteSort);
        values.put("state", keyBean.remoteState);
        values.put("lock_code", keyBean.remoteChipId);
        values.put("is_show", 1);
        values.put("create_time", keyBean.createTime);
        values.put("group_id", keyBean.groupId);
        values.put("group_name", keyBean.groupName);
        // Same bit 0 check-in packing as on insert.
        values.put("flag", keyBean.functionBits | (keyBean.isNeedCheckIn ? 1 : 0));

        try {
            update = database.update("key_list", values, "id=?", new String[]{String.valueOf(keyBean.id)});
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return update;
    }

    /**
     * Sweep step of syncAuthList: deletes the source 2 rows still marked disabled. execSQL returns
     * no count.
     */
    private int deleteUnsyncedKeys() {

        int isDeleted = 0;
        try {
            database.execSQL("delete from key_list where key_enalbe=0 and source = 2");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Deletes every row with this id, whatever its source or house, and returns the number of rows
     * deleted.
     */
    public int deleteKeyById(String id) {
        int isDeleted = 0;
        try {
            isDeleted = database.delete("key_list", "id=?", new String[]{String.valueOf(id)});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Deletes all keys for one lock mac across all sources and returns the count.
     */
    public int deleteKeysByMac(String mac) {
        int isDeleted = 0;
        try {
            isDeleted = database.delete("key_list", "key_mac=?", new String[]{String.valueOf(mac)});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Mark step of syncAuthList: disables every source 2 row so that only the rows the sync writes
     * again become enabled. The update is done with raw SQL, so the values map is not used.
     */
    private int markKeysStale() {
        int insertId = 0;
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("key_enalbe", 0);
        try {
            String sql = "update key_list " +
                    "set key_enalbe=0 " +
                    "where source=2";
            database.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * Renames every row that shares the id and returns the number of rows updated; a sync does not
     * overwrite the name afterwards.
     */
    public int renameKey(String id, String name) {
        int updateId = 0;

        android.content.ContentValues values = new android.content.ContentValues();
        values.put("name", name);
        try {
            updateId = database.update("key_list", values, "id=?", new String[]{String.valueOf(id)});
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return updateId;
    }

    /**
     * Returns one key for the mac from any source, or null. When several ids share the mac, which
     * one is returned depends on SQLite's row order.
     */
    public KeyBean findKeyByMac(String mac) {
        String sql = "select * from key_list where key_mac=? group by id";
        return querySingleKey(sql, String.valueOf(mac));
    }

    /**
     * Same lookup as findKeyByMac, limited to source 1 rows.
     */
    public KeyBean findTerminusKeyByMac(String mac) {
        String sql = "select * from key_list where key_mac=? and source=1 group by id";
        return querySingleKey(sql, String.valueOf(mac));
    }

    /**
     * Walks the enabled keys for an NFC mac and returns the first one that ConciseNfcKey.compareTo
     * ranks above lastKey, or null if none does. Calling it again with the returned key as lastKey
     * steps through the keys one at a time. Grouping by id gives one row per id.
     */
    public ConciseNfcKey findNfcKeyAfter(String nfcMac, ConciseNfcKey lastKey) {
        String sql = "select rowid,id,cipher,start_time,end_time,type,source,lock_code,is_show,auth_type from key_list "
                + "where key_mac=? and key_enalbe=1 group by id";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(nfcMac)});
        ConciseNfcKey next = null;
        // Each pass builds a candidate from the current row; a candidate that does not rank above
        // lastKey is cleared, so a loop that reaches the end without a break returns null.
        while (cursor.moveToNext()) {
            next = new ConciseNfcKey();
            // rowid is selected explicitly because select * would not include it; it sets the
            // candidate's rowId field.
            next.rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
            next.id = cursor.getString(cursor.getColumnIndex("id"));
            next.cipher = cursor.getString(cursor.getColumnIndex("cipher"));
            next.remoteChipId = cursor.getString(cursor.getColumnIndex("lock_code"));
            next.source = cursor.getInt(cursor.getColumnIndex("source"));
            next.type = cursor.getInt(cursor.getColumnIndex("type"));
            next.authType = cursor.getInt(cursor.getColumnIndex("auth_type"));
            next.isShow = cursor.getInt(cursor.getColumnIndex("is_show"));
            // The times are read with getInt, so they are limited to the 32-bit int range.
            next.startUseTime = cursor.getInt(cursor.getColumnIndex("start_time"));
            next.endUseTime = cursor.getInt(cursor.getColumnIndex("end_time"));

            // 排除最小的id,剩下的最小id
            if (next.compareTo(lastKey) > 0) {
                // Stops at the first candidate that passes, so the order the rows come back in
                // decides which key is chosen.
                break;
            }
            // 没有更大的钥匙时返回空
            next = null;
        }
        // Closed only on the normal path; this method has no try block.
        cursor.close();
        return next;
    }


    /**
     * Returns the key row with this id, or null when there is none or the query throws.
     * syncAuthList uses it to choose between update and insert.
     */
    public KeyBean findKeyById(String keyId) {

        KeyBean keyBean = null;

        String sql = "select * from key_list where id=? group by id";
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(keyId)});
            if (cursor.moveToNext()) {
                keyBean = toKeyBean(cursor);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return keyBean;
    }

    /**
     * Every key with type below 95, one row per id, newest last_time first.
     */
    public ArrayList<KeyBean> findNormalKeys() {
        String sql = "select * from key_list where type < 95 "
                + " group by id order by last_time desc";
        return queryKeyList(sql);
    }

    /**
     * Keys whose type is one of the four listed codes, one row per id, newest first.
     */
    public ArrayList<KeyBean> findSpecialKeys() {
        String sql = "select * from key_list where type in(0,6,96,97) group by id order by last_time desc";
        return queryKeyList(sql);
    }

    /**
     * Every visible key (is_show = 1), whatever its source or type.
     */
    public ArrayList<KeyBean> findVisibleKeys() {
        String sql = "select * from key_list where is_show = 1 group by id order by last_time desc";
        return queryKeyList(sql);
    }

    /**
     * Visible keys whose auth_type is 3, 1, 4 or -1; source 1 rows carry -1, so they are included.
     */
    public ArrayList<KeyBean> findVisibleAuthKeys() {

        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append("key_list").append(" where ")
                .append("auth_type").append(" in( ")
                .append(3).append(", ")
                .append(1).append(", ")
                .append(4).append(", ")
                .append(-1).append(") ").append(" and ")
                .append("is_show").append(" = 1").append(" group by ")
                .append("id").append(" order by ")
                .append("last_time").append(" desc ");
        return queryKeyList(sql.toString());
    }

    /**
     * Returns null when no types are given; otherwise it applies the same auth_type and visibility
     * filter as findVisibleAuthKeys, limited to the given types.
     */
    public ArrayList<KeyBean> findKeysByTypes(int... types) {
        ArrayList<KeyBean> ret = null;
        if (types != null && types.length != 0) {
            StringBuilder typeStr = new StringBuilder();
            // Joins the ints with commas; for example, (96, 97) becomes 96,97 and the clause
            // becomes type in(96,97).
            typeStr.append(types[0]);
            if (types.length > 1) {
                for (int i = 1; i < types.length; i++) {
                    typeStr.append("," + types[i]);
                }
            }

            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append("key_list").append(" where ")
                    .append("type").append(" in(").append(typeStr).append(") ").append(" and ")
                    .append("auth_type").append(" in( ")
                    .append(3).append(", ")
                    .append(1).append(", ")
                    .append(4).append(", ")
                    .append(-1).append(") ").append(" and ")
                    .append("is_show").append(" = 1").append(" group by ")
                    .append("id").append(" order by ")
                    .append("last_time").append(" desc ");
            ret = queryKeyList(sql.toString());
        }
        return ret;
    }

    /**
     * Like findKeysByTypes but with no auth_type filter, so any visible row of the given types
     * matches. Null or empty types return null.
     */
    public ArrayList<KeyBean> findShowKeysByTypes(int... types) {

        ArrayList<KeyBean> ret = null;

        if (types != null && types.length != 0) {

            StringBuilder typeStr = new StringBuilder();
            typeStr.append(types[0]);

            if (types.length > 1) {
                for (int i = 1; i < types.length; i++) {
                    typeStr.append("," + types[i]);
                }
            }

            String sql = "select * from key_list where type in(" + typeStr + ") "
                    + " and is_show = 1 " + " group by id order by last_time desc ";
            ret = queryKeyList(sql);
        }

        return ret;
    }

    /**
     * Maps every row of an argument-free query. The result is empty when nothing matches, and null
     * only if rawQuery throws before the list is created.
     */
    private ArrayList<KeyBean> queryKeyList(String sql) {

        ArrayList<KeyBean> list = null;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, null);
            list = new ArrayList<KeyBean>();

            while (cursor.moveToNext()) {
                list.add(toKeyBean(cursor));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Maps the first row of a bound query, or returns null when there is none or the query throws.
     */
    private KeyBean querySingleKey(String sql, String... args) {

        KeyBean ret = null;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, args);
            if (cursor.moveToNext()) {
                ret = toKeyBean(cursor);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }


    /**
     * Maps one key_list row. The authorization fields are read only for rows that are not source 1
     * and have authType of 0 or more; for other rows they keep KeyBean's defaults. Every named
     * column must be in the cursor, which select * guarantees.
     */
    private KeyBean toKeyBean(Cursor cursor) {
        KeyBean keyBean = new KeyBean();
        keyBean.id = cursor.getString(cursor.getColumnIndex("id"));
        keyBean.name = cursor.getString(cursor.getColumnIndex("name"));
        keyBean.type = cursor.getInt(cursor.getColumnIndex("type"));
        keyBean.cipher = cursor.getString(cursor.getColumnIndex("cipher"));
        if (cursor.getInt(cursor.getColumnIndex("is_shareable")) > 0) {
            keyBean.isShareable = true;
        }
        keyBean.mac = cursor.getString(cursor.getColumnIndex("key_mac"));
        // Only source 1 counts as a key written from a pairing response; sources 2, 3 and 4 leave
        // isTerminusKey false.
        int isTerminusKey = cursor.getInt(cursor.getColumnIndex("source"));
        if (isTerminusKey == 1) {
            keyBean.isTerminusKey = true;
        }

        keyBean.beaconRssi = cursor.getInt(cursor.getColumnIndex("key_beacon_rssi"));
        keyBean.version = cursor.getString(cursor.getColumnIndex("key_version"));
        keyBean.keyFlag = cursor.getInt(cursor.getColumnIndex("key_flag"));
        keyBean.authType = cursor.getInt(cursor.getColumnIndex("auth_type"));

        // Pairing rows store auth_type -1 and carry no authorization data, so they skip this
        // block.
        if (!keyBean.isTerminusKey && keyBean.authType >= 0) {  // 授权钥匙
            keyBean.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
            keyBean.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
            keyBean.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            keyBean.userFrom = (cursor.getString(cursor.getColumnIndex("user_from")));
            keyBean.userFromName = cursor.getString(cursor.getColumnIndex("user_from_name"));
            keyBean.remoteSort = cursor.getInt(cursor.getColumnIndex("sort"));
            keyBean.remoteState = cursor.getInt(cursor.getColumnIndex("state"));
            keyBean.remoteChipId = cursor.getString(cursor.getColumnIndex("lock_code"));
            keyBean.groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            keyBean.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
            keyBean.flag = cursor.getInt(cursor.getColumnIndex("flag")); //平台flag.包括是否需要进行考勤
            // Bit 0 of the stored flag becomes isNeedCheckIn; for example, flag 7 gives 7 & 1 = 1,
            // so it is true. If functionBits already had bit 0 set, this reads true as well.
            if ((keyBean.flag & 0x01) != 0) {
                keyBean.isNeedCheckIn = true;
            }
            // key_group holds the house id written by insertAuthKey; findVillageByKey uses it to
            // reach the village.
            keyBean.houseId = cursor.getString(cursor.getColumnIndex("key_group"));
        }

        if (cursor.getInt(cursor.getColumnIndex("is_show")) > 0) {
            keyBean.isShow = true;
        }

        // This field is not stored in the table; it is worked out again on every read from the mac
        // against the BLE name list.
        keyBean.isBLEDevice = Utils.isInBleNameList(mContext, keyBean.mac);
        keyBean.latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
        keyBean.longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
        keyBean.IsLimitOpen = cursor.getInt(cursor.getColumnIndex("IsLimitOpen"));

        return keyBean;
    }

    /**
     * Replaces all house-scoped keys (source 3) and the whole village tree with the given
     * villages. Returns the result of the last village written, or -1 when the list is null or
     * empty; in that case the existing data has still been cleared.
     */
    public int replaceVillages(List<VillageBean> villageList) {
        int ret = 0;
        //删除远程钥匙和小区
        clearRemoteData();

        // clearRemoteData runs in its own transaction, so an empty list leaves no villages and no
        // source 3 keys behind.
        if (villageList != null && villageList.size() != 0) {
            for (int i = 0; i < villageList.size(); i++) {
                VillageBean villageBean = villageList.get(i);
                ret = insertVillage(villageBean);
            }
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * Saves one village with its houses and their keys in one transaction and returns the
     * village's rowid, or 0 on failure. The village row gets no parent_id, which is how the
     * village queries find it.
     */
    public int insertVillage(VillageBean villageBean) {
        //小区信息
        int ret = 0;
        android.content.ContentValues values = new ContentValues();
        values.put("id", villageBean.id);
        values.put("name", villageBean.name);
        values.put("type", villageBean.type);
        values.put("v_lat", villageBean.latitude);
        values.put("v_log", villageBean.longitude);
        values.put("b_name", villageBean.provinceName);
        values.put("f_name", villageBean.cityName);
        values.put("v_address", villageBean.address);
        values.put("v_phone", villageBean.contactNumber);
        try {
            // Any exception before setTransactionSuccessful, for example a null houses list, makes
            // endTransaction roll back every house and key write made so far for this village.
            database.beginTransaction();
            //按照 从里到外 的顺序依次保存
            ret = insertHouses(villageBean.houses, villageBean.id, villageBean.latitude, villageBean.longitude);
            // Deleting the old row by id first makes re-saving a village replace its row instead
            // of adding a second one.
            deleteVillageById(villageBean.id);
            ret = (int) database.insert("office_info", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return ret;
    }

    /**
     * Writes each house and returns the result of the last one; the list must be non-null, and an
     * empty list returns 0.
     */
    public int insertHouses(List<HouseBean> houseBeans, String villageId, float latitude, float longitude) {

        int ret = 0;
        for (int i = 0; i < houseBeans.size(); i++) {
            HouseBean bean = houseBeans.get(i);
            ret = insertHouse(bean, villageId, latitude, longitude);
        }
        return ret;
    }

    /**
     * Stores one house under its village (parent_id) together with its key list, and returns the
     * house rowid. For houses, b_name and f_name hold the building and floor names; for villages,
     * the same columns hold the province and city names.
     */
    public int insertHouse(HouseBean bean, String villageId, float latitude, float longitude) {

        ContentValues values = new ContentValues();
        values.put("id", bean.id);
        values.put("name", bean.name);
        values.put("key_count", bean.keyCount);
        values.put("b_id", bean.buildingId);
        values.put("b_name", bean.buildingName);
        values.put("f_id", bean.floorId);
        values.put("f_name", bean.floorName);
        values.put("house_auth_type", bean.HouseAuthType);
        values.put("check_in_time", bean.CheckInTime);
        values.put("check_out_time", bean.CheckOutTime);
        values.put("apply_inviteday_limit", bean.ApplyInviteDayLimit);
        if (bean.isAdmin) {
            values.put("is_admin", 1);
        } else {
            values.put("is_admin", 0);
        }
        if (bean.isInviting) {
            values.put("is_inviting", 1);
        } else {
            values.put("is_inviting", 0);
        }
        values.put("v_address", bean.address);
        values.put("parent_id", villageId);

        // bean.keys must be non-null. With no keys, temp1 stays unset and findKeysInHouse later
        // returns an empty list for this house.
        if (bean.keys.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (LockAuth auth : bean.keys) {
                // Each id is quoted and any inner quotes are doubled, so ids containing commas or
                // quotes survive; for example, a"b and c are stored as "a""b","c". A null id is
                // written as the text null inside quotes.
                builder.append('"').append(auth.id == null ? null : auth.id.replace("\"", "\"\"")).append('"').append(",");
            }
            // Drops the trailing comma; the length is at least 3 here because the list is
            // non-empty.
            values.put("temp1", builder.substring(0, builder.length() - 1)); //去掉最后一个逗号
        }

        // Clears any earlier row for this house id before the insert below.
        deleteVillageById(bean.id); // 保存之前删除该房间的旧记录
        // The keys are saved before the house row; they are stored as source 3 with key_group set
        // to this house id.
        insertKeysForHouse(bean.keys, bean.id, latitude, longitude); // 保存该房间下的所有keys

        // insert returns -1 on failure rather than throwing, so a failed house row does not roll
        // back the enclosing transaction.
        return (int) database.insert("office_info", null, values);
    }

    /**
     * Caches the auth list as JSON in preferences under the house id, then replaces each key's
     * source 3 row for this house. Returns the last insertAuthKey result, or 0 for an empty list.
     */
    public int insertKeysForHouse(List<LockAuth> auth, String bid, float latitude, float longitude) {
        int ret = 0;

        // The cache is written only for a non-empty house id and a non-empty list, so an empty
        // list leaves any older cached JSON in place.
        if (!TextUtils.isEmpty(bid) && auth != null && !auth.isEmpty()) {
            String str = JsonBridge.getInstance().toJson(auth);
            AppPreferences.setStoredString(mContext, bid, str);
        }

        // auth must be non-null here; removing this house's old row for each id first stops a
        // repeated save from adding a duplicate.
        for (int i = 0; i < auth.size(); i++) {
            LockAuth key = auth.get(i);
            deleteKeysForHouse(bid, key.id);
            ret = insertAuthKey(key, bid, latitude, longitude);
        }
        return ret;
    }

    /**
     * Looks only at village rows (parent_id null). If several rows share the id, the last one read
     * wins. Its houses are loaded with invisible keys included.
     */
    public VillageBean findVillageById(String id) {

        VillageBean bean = null;

        String sql = "select * from office_info where parent_id is null and id=?";
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});

            // Houses are loaded only for the row that ends up returned, and also for any earlier
            // rows that are then overwritten.
            while (cursor.moveToNext()) {
                bean = toVillageBean(cursor);
                bean.houses = findHousesByVillage(bean.id, false);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Returns every village with its houses and keys; isOnlyVisible filters the keys, not the
     * houses. The result is empty, never null, when there are no villages or the query fails.
     */
    public ArrayList<VillageBean> findVillages(boolean isOnlyVisible) {
        ArrayList<VillageBean> villageBeanList = new ArrayList<VillageBean>();

        Cursor cursor = null;

        try {
            String sql = "select * from office_info where parent_id is null";
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                VillageBean bean = toVillageBean(cursor);
                bean.houses = findHousesByVillage(bean.id, isOnlyVisible);
                villageBeanList.add(bean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return villageBeanList;
    }

    /**
     * Lists the houses whose parent_id is the village id and loads each house's keys from the ids
     * in temp1.
     */
    public ArrayList<HouseBean> findHousesByVillage(String villageId, boolean isOnlyVisible) {

        ArrayList<HouseBean> houseBeanList = null;

        Cursor cursor = null;
        houseBeanList = new ArrayList<HouseBean>();

        String sql = "select * from office_info where parent_id = ?";

        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(villageId)});
            while (cursor.moveToNext()) {
                HouseBean bean = toHouseBean(cursor);
                bean.keyBeanList = findKeysInHouse(bean.keyIds, bean.id, isOnlyVisible);
                // keyCount is replaced by the number of keys actually loaded, so with
                // isOnlyVisible it counts only visible keys, not the value stored by insertHouse.
                bean.keyCount = bean.keyBeanList.size();

                houseBeanList.add(bean);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return houseBeanList;
    }

    /**
     * Finds a key's village in two steps: keyBean.houseId names a house row, and that row's
     * parent_id names the village. houseId is set only for rows toKeyBean treats as authorization
     * keys; otherwise the lookup runs with the text null.
     */
    public VillageBean findVillageByKey(KeyBean keyBean) {
        VillageBean villageBean = null;

        String sql = "select * from office_info "
                + "where id =(select parent_id from office_info where id = ?)";
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(keyBean.houseId)});
            if (cursor.moveToNext()) {
                villageBean = toVillageBean(cursor);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return villageBean;
    }

    /**
     * Maps a village row; b_name and f_name are read as province and city, matching insertVillage.
     */
    private VillageBean toVillageBean(Cursor cursor) {
        VillageBean villageBean = new VillageBean();
        villageBean.id = cursor.getString(cursor.getColumnIndex("id"));
        villageBean.name = cursor.getString(cursor.getColumnIndex("name"));
        villageBean.type = cursor.getInt(cursor.getColumnIndex("type"));
        villageBean.address = cursor.getString(cursor.getColumnIndex("v_address"));
        villageBean.latitude = cursor.getFloat(cursor.getColumnIndex("v_lat"));
        villageBean.longitude = cursor.getFloat(cursor.getColumnIndex("v_log"));
        villageBean.provinceName = cursor.getString(cursor.getColumnIndex("b_name"));
        villageBean.cityName = cursor.getString(cursor.getColumnIndex("f_name"));
        villageBean.contactNumber = cursor.getString(cursor.getColumnIndex("v_phone"));
        return villageBean;
    }

    /**
     * Maps a house row without its keys; callers fill keyBeanList from keyIds.
     */
    private HouseBean toHouseBean(Cursor cursor) {
        HouseBean houseBean = new HouseBean();
        houseBean.id = cursor.getString(cursor.getColumnIndex("id"));
        houseBean.name = cursor.getString(cursor.getColumnIndex("name"));
        houseBean.keyCount = cursor.getInt(cursor.getColumnIndex("key_count"));
        houseBean.buildingId = cursor.getString(cursor.getColumnIndex("b_id"));
        houseBean.buildingName = cursor.getString(cursor.getColumnIndex("b_name"));
        houseBean.floorId = cursor.getString(cursor.getColumnIndex("f_id"));
        houseBean.floorName = cursor.getString(cursor.getColumnIndex("f_name"));
        if (cursor.getInt(cursor.getColumnIndex("is_admin")) > 0) {
            houseBean.isAdmin = true;
        }
        if (cursor.getInt(cursor.getColumnIndex("is_inviting")) > 0) {
            houseBean.isInviting = true;
        }
        houseBean.address = cursor.getString(cursor.getColumnIndex("v_address"));

        // temp1 holds the quoted, comma-joined key ids written by insertHouse; splitKeyIds parses
        // it.
        houseBean.keyIds = cursor.getString(cursor.getColumnIndex("temp1"));

        houseBean.HouseAuthType = cursor.getString(cursor.getColumnIndex("house_auth_type"));
        houseBean.CheckInTime = cursor.getLong(cursor.getColumnIndex("check_in_time"));
        houseBean.CheckOutTime = cursor.getLong(cursor.getColumnIndex("check_out_time"));
        houseBean.ApplyInviteDayLimit = cursor.getInt(cursor.getColumnIndex("apply_inviteday_limit"));
        return houseBean;
    }

    /**
     * Deletes office_info rows by id; insertVillage uses it for village rows and insertHouse for
     * house rows.
     */
    private int deleteVillageById(String villageId) {

        int isDeleted = 0;

        try {
            isDeleted = database.delete("office_info", "id=?", new String[]{String.valueOf(villageId)});
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isDeleted;
    }

    // 删除房间下的指定钥匙
    public void deleteKeysForHouse(String houseId, String keyId) {
        // Only source 3 rows belonging to this house match, so the same key id saved under another
        // house, or synced as source 2, is kept.
        String sql = "delete from key_list where id = ?"
                + " and key_group = ?"
                + " and source = '3'";
        try {
            database.execSQL(sql, new Object[]{String.valueOf(keyId), String.valueOf(houseId)});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the villageId row and every key_list row whose key_group equals villageId, in one
     * transaction. When the village has exactly one house, the office_info row whose id is
     * village.id is also deleted. village.houses must be non-null.
     */
    public void deleteVillage(VillageBean village, String villageId) {

        String deleteVillage = "delete from office_info"
                + " where id" + " = ?";
        //删除小区下相应的keys
        String deleteKeys = "delete from key_list where " +
                "key_group = ?";

        try {
            database.beginTransaction();
            if (village.houses.size() == 1) {
                String deleteHouse = "delete from office_info"
                        + " where id" + " = ?";
                database.execSQL(deleteHouse, new Object[]{String.valueOf(village.id)});
            }
            database.execSQL(deleteVillage, new Object[]{String.valueOf(villageId)});
            // key_group is matched against villageId here, while insertAuthKey fills key_group
            // with a house id.
            database.execSQL(deleteKeys, new Object[]{String.valueOf(villageId)});
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Loads the keys whose ids are listed in keyIds and overlays each one with the matching record
     * from the auth list cached for keyGroup, if any. Fields the cache lacks, such as the
     * coordinates and IsLimitOpen, keep their database values. Rows come back in SQLite's order,
     * since there is no order by.
     */
    public ArrayList<KeyBean> findKeysInHouse(String keyIds, String keyGroup, boolean isOnlyVisible) {
        String authStr = AppPreferences.getStoredString(mContext, keyGroup);

        ArrayList<KeyBean> houseBeanList = new ArrayList<KeyBean>();
        // With no cached JSON the list stays empty and the rows are returned exactly as stored.
        ArrayList<LockAuth> lockAuths = new ArrayList<>(); // 无缓存,默认为空
        if (!TextUtils.isEmpty(authStr)) {
            lockAuths.addAll((List<LockAuth>) JsonBridge.getInstance().fromJson(authStr, new TypeToken<ArrayList<LockAuth>>() {
            }.getType()));
        }

        Cursor cursor = null;

        // Builds one placeholder per id; for example, two ids give ?,? so the clause becomes id IN
        // (?,? ), with the values bound rather than pasted into the SQL.
        List<String> keyIdList = splitKeyIds(keyIds);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < keyIdList.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }

        String sql = "select * from key_list where id IN (" + placeholders + " )";
        if (isOnlyVisible) {
            sql = "select * from key_list where id IN (" + placeholders + " ) and is_show = 1";
        }
        try {
            // Checked before the query because IN () with no placeholders would be a syntax error;
            // the finally block still runs and finds the cursor null.
            if (keyIdList.isEmpty()) {
                return houseBeanList;
            }
            cursor = database.rawQuery(sql, keyIdList.toArray(new String[0]));
            while (cursor.moveToNext()) {
                KeyBean keyBean = toKeyBean(cursor);
                // Every cached record with this id is applied in turn, so if the cache holds
                // duplicates the last one wins.
                for (LockAuth auth : lockAuths) {
                    if (TextUtils.equals(auth.id, keyBean.id)){
                        keyBean = copyAuthToKey(auth, keyBean);
                    }
                }
                houseBeanList.add(keyBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return houseBeanList;
    }

    /**
     * Reverses the quoting done in insertHouse: a quote toggles quoted mode, a doubled quote
     * inside quotes yields one quote, a comma outside quotes ends an id, and whitespace outside
     * quotes is dropped. For example, "a""b" , "c" gives a"b and c. Null or empty input gives an
     * empty list.
     */
    private static List<String> splitKeyIds(String keyIds) {
        List<String> ids = new ArrayList<>();
        if (TextUtils.isEmpty(keyIds)) {
            return ids;
        }
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < keyIds.length(); i++) {
            char c = keyIds.charAt(i);
            if (c == '"') {
                // The look-ahead tells an escaped quote ("") apart from a closing quote; i++ skips
                // the second quote of the pair.
                if (quoted && i + 1 < keyIds.length() && keyIds.charAt(i + 1) == '"') {
                    current.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                ids.add(current.toString());
                current.setLength(0);
            } else if (quoted || !Character.isWhitespace(c)) {
                current.append(c);
            }
        }
        // The last id is added after the loop, so a trailing comma yields a final empty id.
        ids.add(current.toString());
        return ids;
    }

    /**
     * Overwrites the key's fields with the cached server record and returns the same bean. isShow
     * becomes true for any non-zero value.
     */
    private KeyBean copyAuthToKey(LockAuth auth, KeyBean bean) {

        bean.id = auth.id;
        bean.name = auth.alias;
        bean.cipher = auth.cipher;
        bean.isShareable = auth.isShareable;
        bean.type = auth.type;
        bean.authType = auth.authType;
        bean.startTime = auth.startTime;
        bean.endTime = auth.endTime;
        bean.userFrom = auth.userFromMobile;
        bean.userFromName = auth.userFromName;
        bean.remoteSort = auth.sort;
        bean.remoteState = auth.state;
        bean.remoteChipId = auth.lockCode;
        bean.createTime = auth.createTime;
        bean.isShow = auth.isShow != 0;
        bean.isNeedCheckIn = auth.isNeedCheckIn;
        bean.groupId = auth.groupId;
        bean.groupName = auth.groupName;
        bean.featureBits = auth.featureBits;
        bean.functionBits = auth.functionBits;

        return bean;
    }

    /**
     * Sets is_show to 1 or 0 for every row with this id. The flag is written into the SQL as a
     * digit, and the id is bound.
     */
    public void setKeyVisible(String keyId, boolean visible) {
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append("key_list").append(" set ")
                .append("is_show")
                .append(" = ").append(visible ? 1 : 0).append(" where ")
                .append("id")
                .append(" = ?");
        try {
            database.execSQL(sql.toString(), new Object[]{String.valueOf(keyId)});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes all synced and house keys (sources 2 and 3) and the whole village tree, keeping only
     * source 1 keys. It then posts KeyErrorResult on the event bus, whether or not the transaction
     * succeeded.
     */
    public void clearSyncedData() {
        try {
            database.beginTransaction();
            database.execSQL("delete from key_list where source in(3,2)");
            database.execSQL("delete from office_info");
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        EventBusHelper.getInstance().post(new KeyErrorResult());
    }

    /**
     * Like clearSyncedData but keeps source 2 keys and posts no event; replaceVillages calls it
     * before rewriting the tree.
     */
    private void clearRemoteData() {
        try {
            database.beginTransaction();
            database.execSQL("delete from key_list where source = 3");
            database.execSQL("delete from office_info");
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Visible keys with this group_id, one row per id, with no ordering; the int is written into
     * the SQL directly.
     */
    public ArrayList<KeyBean> findKeysByGroup(int groupId) {

        ArrayList<KeyBean> list = new ArrayList<KeyBean>();

        Cursor cursor = null;

        String sql = "select * from key_list"
                +" where group_id=" + groupId
                +" and is_show = 1 "
                + " group by id";
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                KeyBean keyBean = toKeyBean(cursor);
                list.add(keyBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the last house row with this id, or an empty HouseBean when none matches. It is null
     * only if the query throws before the bean is created. The keys are not loaded.
     */
    public HouseBean findHouseById(String houseId) {
        String sql = "select * from office_info where id = ?";
        Cursor cursor = null;
        HouseBean houseBean = null;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(houseId)});
            // Pre-filling a new bean lets callers skip a null check when the id is unknown.
            houseBean = new HouseBean();
            while (cursor.moveToNext()) {
                houseBean = toHouseBean(cursor);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return houseBean;
    }

    /**
     * Same lookup as findHouseById, but it also loads the house's visible keys and sets keyCount
     * to how many were found.
     */
    public HouseBean findHouseWithKeys(String groupId) {
        String sql = "select * from office_info where id = ?";
        Cursor cursor = null;
        HouseBean houseBean = null;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(groupId)});
            houseBean = new HouseBean();
            while (cursor.moveToNext()) {
                houseBean = toHouseBean(cursor);
                houseBean.keyBeanList = findKeysInHouse(houseBean.keyIds, houseBean.id, true);
                houseBean.keyCount = houseBean.keyBeanList.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return houseBean;
    }

    /**
     * Every key from all sources, one row per id, newest last_time first.
     */
    public ArrayList<KeyBean> getAllKeys() {
        String sql = "select * from key_list group by id order by last_time desc";
        return queryKeyList(sql);
    }

}
