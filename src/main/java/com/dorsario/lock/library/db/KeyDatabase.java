/*
 * Stores paired lock keys in the commonkeys SQLite table through one process-wide instance that
 * holds a single writable database. insertKey replaces any row with the same address inside a
 * transaction, and readRow maps a row back to a PairLockResponse. The six-character secret and mac
 * index are padded to 16 characters and encrypted with Unit8 under a digit string. That digit
 * string comes from the row's temp2 key through hexToDigits. The admin password goes through
 * HexCipher with the same key. Most SQL text is loaded from string resources, so parameter order
 * must match those statements.
 */
package com.dorsario.lock.library.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.lock.library.AppResources.StringIds;
import com.dorsario.lock.library.response.OpenKeyResponse;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.HexCipher;
import com.dorsario.lock.library.util.Unit8;

import java.util.ArrayList;
import java.util.List;

public class KeyDatabase {
	private static KeyDatabase instance;

	/**
	 * Only the first caller's context is used. Later contexts are ignored.
	 */
	public static KeyDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (KeyDatabase.class) {
				if (instance == null) {
					instance = new KeyDatabase(context);
				}
			}
		}
		return instance;
	}

	private SQLiteDatabase database;

	private Context mCtx;
	private KeyDatabase(Context context) {
		// The application context is kept so that the long-lived singleton does not hold on to an
		// Activity.
		this.mCtx = context.getApplicationContext();
		DatabaseHelper databaseHelper = new DatabaseHelper(this.mCtx);
		this.database = databaseHelper
				.getWritableDatabase();
	}

	public void insertKey(String keyType, PairLockResponse lock) {
		String chipId = lock.getAddress();
		String impowerKey = lock.getUUID();
		String role = lock.isAdmin() ? "01" : "00";
		String macAddressIndex = lock.getMacAddressIndex();
		String finalMacAddressIndex = "";
		// The mac index is made exactly six characters so encryptSixDigits accepts it. Empty
		// becomes "000000", "A1F" becomes "000A1F", and "1234567" is cut to "123456".
		if (TextUtils.isEmpty(macAddressIndex)) {
			finalMacAddressIndex = "000000";
		} else {
			// 截取或左侧补0，保证为6位
			int modLen = 6;
			int macIndexLen = macAddressIndex.length();
			if (macIndexLen > modLen) {
				macAddressIndex = macAddressIndex.substring(0, modLen);
			} else {
				modLen = macIndexLen;
			}
			int distance = 6 - modLen;
			for (int i = 0; i < distance; i++) {
				finalMacAddressIndex += "0";
			}
			finalMacAddressIndex += macAddressIndex;
		}
		Log.i("TerminusKeysDB", "macAddressIndex="+finalMacAddressIndex);

		database.beginTransaction();
		try {
			// The old row is deleted inside the transaction. If the insert or encryptSixDigits
			// throws (for example, a secret that is not six space-free characters), the delete is
			// rolled back too.
			deleteById(chipId);

			String insertSql = mCtx.getString(StringIds.insert_table_commonkeys);
			Object[] param = {chipId,
					keyType,
					lock.getServerChipId(),
					lock.getImpowerId(),
					lock.getBattery(),
					lock.getCategory(),
					role,
					encryptSixDigits(lock.getSecret(), impowerKey),
					lock.getAuthorTimes(),
					lock.getLocalAuthorTimes(),
					encryptSixDigits(finalMacAddressIndex, impowerKey),
					lock.getTemp1(),
					impowerKey,
					lock.getFlag(),
					lock.getKeyTypeName(),
					lock.getModel(),
					lock.getExtraFlag(),
					lock.getSdkVersion(),
					lock.getDeviceId(),
					encryptAdminPassword(lock.getMinAdminPassword(), impowerKey)
			};
			database.execSQL(insertSql, param);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void updateKey(OpenKeyResponse lock) {

		database.beginTransaction();
		try {

			String sql = mCtx.getString(StringIds.update_table_commonkeys_open_door);
			// Order must match the placeholders in update_table_commonkeys_open_door.
			// getAuthorTimes is bound to both the fourth and the fifth placeholder, and the
			// address comes last.
			Object[] params = new Object[7];
			params[0] = lock.getImpowerId();
			params[1] = lock.getBattery();
			params[2] = lock.isAdmin() ? "01" : "00";
			params[3] = lock.getAuthorTimes();
			params[4] = lock.getAuthorTimes();
			params[5] = encryptAdminPassword(lock.getMinAdminPassword(), lock.getUUID());
			params[6] = lock.getAddress();
			database.execSQL(sql, params);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}


	/**
	 * 根据芯片Id修改密钥名称
	 *
	 * @param chipId  芯片Id
	 * @param keyName 修改成的密钥名称
	 */
	public void updateKeyName(String chipId, String keyName) {

		String sql = mCtx.getString(StringIds.update_table_commonkeys_modify_key_name);
		Object[] params = new Object[2];
		params[0] = keyName;
		params[1] = chipId;
		database.execSQL(sql, params);
	}

	/**
	 * @param chipId 芯片Id
	 * @param newPassword 6位数密码
	 */
	public void updatePassword(String chipId, String newPassword) {

		String sql_query = "SELECT temp2 FROM commonkeys WHERE _id = ?";
		String[] params_query = new String[1];
		params_query[0] = chipId;

		// The row must already exist. On a missing chipId, moveToFirst returns false and getString
		// throws. newPassword must be six characters without spaces, or encryptSixDigits throws.
		Cursor cursor = database.rawQuery(sql_query, params_query);
		cursor.moveToFirst();
		String impowerkey = cursor.getString(0);
		cursor.close();

		String sql = mCtx.getString(StringIds.update_table_commonkeys_modify_password);
		Object[] params = new Object[2];
		params[0] = encryptSixDigits(newPassword, impowerkey);
		params[1] = chipId;
		database.execSQL(sql, params);
	}


	public void updateLocalAuthorTimes(String chipId, int localAuthorTimes) {

		String sql = mCtx.getString(StringIds.update_table_commonkeys_modify_localauthortimes_name);
		Object[] params = new Object[2];
		params[0] = localAuthorTimes;
		params[1] = chipId;
		database.execSQL(sql, params);

	}


	public PairLockResponse findById(String chipId) {

		String sql_query = mCtx.getString(StringIds.query_by_id);
		String[] params_query = new String[1];
		params_query[0] = chipId;
		Cursor cursor = database.rawQuery(sql_query, params_query);
		PairLockResponse ret = null;
		// Returns null when no row matches. The cursor is closed on both paths, even when readRow
		// throws.
		if (cursor.moveToFirst()) {
			try {
				ret = readRow(cursor);
			} finally {
				cursor.close();
			}
		} else {
			cursor.close();
			ret = null;
		}

		return ret;
	}

	public void deleteById(String chipId) {

		String sql = mCtx.getString(StringIds.delete_by_id);

		Object[] params = new Object[1];
		params[0] = chipId;
		database.execSQL(sql, params);

	}

	public List<PairLockResponse> getAll(){

		String sql_query = "SELECT * FROM commonkeys";

		List<PairLockResponse> keyList = new ArrayList<PairLockResponse>();
		// If readRow throws partway through, the cursor is closed, the exception propagates, and
		// the transaction ends without being marked successful.
		database.beginTransaction();
		try {
			Cursor cursor = database.rawQuery(sql_query, null);
			try {
				while (cursor.moveToNext()){
					keyList.add(readRow(cursor));

				}
			} finally {
				cursor.close();
			}
			database.setTransactionSuccessful();
		}finally {
			database.endTransaction();
		}

		return keyList;
	}

	/**
	 * The _id column holds the address that insertKey used as chipId. The chipid column fills both
	 * chipId and serverChipId. key_type_name uses getColumnIndex rather than the throwing variant,
	 * unlike the other columns. A null or malformed pwd or indexkey makes decryptSixDigits throw.
	 */
	PairLockResponse readRow(Cursor cursor) {
		String impowerkey = cursor.getString(cursor.getColumnIndexOrThrow("temp2"));
		String mac = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

		PairLockResponse key = new PairLockResponse(mac);
		key.setChipId(cursor.getString(cursor.getColumnIndexOrThrow("chipid")));
		key.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		key.setServerChipId(cursor.getString(cursor.getColumnIndexOrThrow("chipid")));
		key.setImpowerId(cursor.getString(cursor.getColumnIndexOrThrow("impowerid")));
		key.setBattery(cursor.getInt(cursor.getColumnIndexOrThrow("bat")));
		key.setCategory(cursor.getString(cursor.getColumnIndexOrThrow("cate")));
		key.setIsAdmin(cursor.getString(cursor.getColumnIndexOrThrow("isadmin")));
		key.setSecret(decryptSixDigits(cursor.getString(cursor.getColumnIndexOrThrow("pwd")), impowerkey));
		key.setAuthorTimes(cursor.getInt(cursor.getColumnIndexOrThrow("authortimes")));
		key.setLocalAuthorTimes(cursor.getInt(cursor.getColumnIndexOrThrow("localauthortimes")));
		key.setMacAddressIndex(decryptSixDigits(cursor.getString(cursor.getColumnIndexOrThrow("indexkey")), impowerkey));
		key.setTemp1(cursor.getString(cursor.getColumnIndexOrThrow("temp1")));
		key.setFlag(cursor.getInt(cursor.getColumnIndexOrThrow("key_flag")));
		key.setImpowerKey(impowerkey);
		key.setKeyTypeName(cursor.getString(cursor.getColumnIndex("key_type_name")));
		key.setModel(cursor.getString(cursor.getColumnIndexOrThrow("model")));
		key.setExtraFlag(cursor.getInt(cursor.getColumnIndexOrThrow("extra_flag")));
		key.setSdkVersion(cursor.getString(cursor.getColumnIndexOrThrow("sdk_version")));
		key.setDeviceId(cursor.getString(cursor.getColumnIndexOrThrow("device_id")));
		key.setMinAdminPassword(decryptAdminPassword(cursor.getString(cursor.getColumnIndexOrThrow("min_admin_pwd")), impowerkey));
		return key;
	}

	/**
	 * 将六位数的字符串1-->16个字符
	 */
	static String encryptSixDigits(String password, String impowerkey) {
		String result = null;
		if (TextUtils.isEmpty(password) || password.length() != 6 || password.contains(" ")) {
			throw new RuntimeException("加密的字符串不能为空，不能包含空格并且长度要等于6： " + password);
		}

		// 密码加密
		int offset = 16 - password.length();
		for (int i = 0; i < offset; i++) {
			password = password + "0";
		}

		result = Unit8.encrypt(password.substring(0, 16),
				hexToDigits(impowerkey));
		return result;
	}


	/**
	 * Accepts only 16-character input and keeps the first six characters of the decrypted text,
	 * which reverses the zero padding from encryptSixDigits.
	 */
	static String decryptSixDigits(String password, String impowerkey) {
		String result = null;
		if (TextUtils.isEmpty(password) || password.length() != 16) {
			throw new RuntimeException("加密的字符串不能为空格,并且长度要等于16： " + password);
		}
		result = Unit8.decrypt(password,
				hexToDigits(impowerkey));

		// 只要前6位
		result = result.substring(0, 6);

		return result;
	}

	/**
	 * Maps each hex character to its value mod 9 and keeps the output the same length as the
	 * input. For example, "0A9F" gives 0, 10%9=1, 9%9=0 and 15%9=6, which makes "0106". A non-hex
	 * character throws NumberFormatException.
	 */
	static String hexToDigits(String hexStr) {

		String digkeysStr = "";
		for (int i = 0; i < hexStr.length(); i++) {
			String s = hexStr.substring(i, i + 1);
			int digit = Integer.parseInt(s, 16);
			if (digit != 0) {
				digit = digit % 9;
			}
			digkeysStr += digit;
		}

		return digkeysStr;

	}



	/**
	 * Callers pass the stored key here despite the parameter name. An empty or null password or
	 * key returns the password unchanged, so stored values may be unencrypted.
	 */
	static String encryptAdminPassword(String password, String impowerId) {
		if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(impowerId)) {
			password = HexCipher.encrypt(password, impowerId);
		}

		return password;
	}


	/**
	 * Same empty-input rule as encryptAdminPassword, so a value stored unencrypted also comes back
	 * unchanged.
	 */
	static String decryptAdminPassword(String password, String impowerId) {
		if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(impowerId)) {
			password = HexCipher.decrypt(password, impowerId);
		}

		return password;
	}
}
