/*
 * Helpers for a Bluetooth lock client. They build and classify advertised device names, recognise
 * supported locks by MAC prefix or an asset list, and map product type ids to localized labels.
 * Lock records read from KeyDatabase feed the hex payload builders. These split 64-character hex
 * strings into four 16-character blocks for Unit8 block encryption or decryption, under a key
 * fetched once from the native library and cached. The verify-code methods turn a stored secret,
 * chip id, auth id and counter into a row of digits, and generateVerifyCode writes the advanced
 * counter back.
 */
package com.dorsario.lock.library.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.crypto.ByteUtils;
import com.dorsario.lock.library.crypto.Crc16;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.domain.CipherKeyEntity;
import com.dorsario.lock.library.AppResources.DoorType;
import com.dorsario.lock.library.AppResources.StringIds;
import com.dorsario.lock.library.response.PairLockResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Pattern;

public class Utils {
    static {
        // Runs when the class is first used, before any native method can be called; if the
        // library cannot be loaded, the class fails to initialise and none of its methods are
        // usable.
        System.loadLibrary("native-lib");
    }

    /**
     * Filled lazily from the ble_device_name.txt asset by isInBleNameList, then reused for the
     * life of the process.
     */
    private static HashSet<String> bleNameSet;

    /**
     * Holds the native key after the first non-empty fetch, so later block operations skip the JNI
     * call.
     */
    private static String cachedRemoteKey;

    /**
     * Calls the native getter only while the cache is null or empty, so an empty result is fetched
     * again on every later call. Every Unit8 block call in this class takes its key from here.
     */
    private static String getRemoteKey() {
        if (TextUtils.isEmpty(cachedRemoteKey)) {
            cachedRemoteKey = getBlueRemoteKey("");
        }
        return cachedRemoteKey;
    }

    /**
     * 根据传入的字符串拼接出广播名称
     *
     * @param distributorId 代理商ID，11位数字时去掉首位，超过10字节截断，不足用#补齐
     * @param sn            4位编号，否则用####代替
     * @param isWifi        1对应"01"，2对应"00"，其他对应"0#"
     * @return 拼接后的字符串
     */
    public static String buildBroadcastName(Context context,String distributorId, String sn, int isWifi) {
        // Produces flag (2), serial (4), then the id padded or cut to 10 bytes. Example: id
        // "12345678901" matches eleven digits and loses its first, giving "2345678901"; with sn
        // "AB12" and isWifi 1 the result is "01AB122345678901". An id "ab" is padded to
        // "ab########".
        try {
            if (!TextUtils.isEmpty(distributorId)) {
                if (distributorId.matches("\\d{11}")) {
                    distributorId = distributorId.substring(1, 11);
                }
            } else {
                distributorId = KeyGenerator.getDefaultDistributorId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops whole characters from the end until the encoded length is at most 10 bytes, so a
        // multi-byte character is removed entirely and the padding below may then add several '#'.
        while (distributorId.getBytes().length > 10) { //超过10个字节要截断后面的
            distributorId = distributorId.substring(0, distributorId.length() - 1);
        }

        // Counts missing bytes, not characters, and is never negative after the trimming loop; one
        // '#' is appended per missing byte.
        int n = 10 - distributorId.getBytes().length;
        if (n >= 0) {
            for (int j = 0; j < n; j++) {
                distributorId += "#";
            }
        }

        // Any serial that is not exactly four characters, including null, becomes the placeholder,
        // so the id always starts at offset 6.
        if (TextUtils.isEmpty(sn) || sn.length() != 4) {
            sn = "####";
        }

        String result;
        switch (isWifi) {
            case 1:
                result = "01" + sn + distributorId;
                break;
            case 2:
                result = "00" + sn + distributorId;
                break;
            default:
                result = "0#" + sn + distributorId;
                break;
        }

        return result;
    }

    /**
     * Compares the first six characters of the MAC with colons removed, e.g. "AA:BB:CC:11:22:33"
     * gives "AABBCC". The set lookup is case-sensitive, so asset lines must use the same case as
     * the MAC. The asset is read only on the first call with a non-empty MAC.
     */
    public static boolean isInBleNameList(Context context, String mac) {
        boolean ret = false;
        if (!TextUtils.isEmpty(mac)) {
            if (null == bleNameSet) {
                try {
                    bleNameSet = Utils.readAssetSet(context, "ble_device_name.txt");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Needs at least six characters after removing colons, otherwise substring throws
            // StringIndexOutOfBoundsException.
            String bleMac = mac.replace(":", "").substring(0, 6);
            if (bleNameSet.contains(bleMac)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 判断设备是否支持,通过Mac地址
     */
    public static boolean isKnownLockMac(Context context, String mac) {
        // Prefix checks are case-sensitive and run in order. The asset list is consulted only when
        // no prefix matches, and only that path uses context. A null or empty MAC returns false
        // without reading the asset.
        return !TextUtils.isEmpty(mac) &&
                (mac.startsWith("8C:DE:52:") ||
                        mac.startsWith("80:") ||
                        mac.startsWith("7C:") ||
                        mac.startsWith("00:0C:BF") ||
                        mac.startsWith("34:81:F4") ||
                        mac.startsWith("BC:14:EF") ||
                        isInBleNameList(context, mac)//检测BLE设备
                );
    }

    /**
     * 是否属于普通设备，没有TSLc，也无版本号
     *
     * @param broadcastName 广播名称
     * @return 属于普通设备返回true
     */
    public static boolean isPlainName(String broadcastName) {
        // A null or empty name has neither tag, so it counts as plain and returns true.
        return !hasVersionTag(broadcastName) && !containsTslTag(broadcastName);
    }

    /**
     * 有没有版本号
     *
     * @param broadcastName 广播名
     * @return 含有返回true
     */
    public static boolean hasVersionTag(String broadcastName) {
        // Looks only at the second character, and the name must have at least three characters:
        // "1V2" is true, "AV" is false.
        return null != broadcastName && broadcastName.length() > 2 && broadcastName.charAt(1) == 'V';
    }


    /**
     * 是否含有TSLc字符串
     *
     * @param broadcastName 广播名字
     */
    public static boolean containsTslTag(String broadcastName) {
        // Case-sensitive substring test anywhere in the name.
        return !TextUtils.isEmpty(broadcastName) && broadcastName.contains("TSLc");
    }

    public static boolean hasPrefix002(String broadcastName) {
        // Case-sensitive prefix check; null or empty returns false.
        return !TextUtils.isEmpty(broadcastName) && broadcastName.startsWith("002");
    }


    public static boolean isVillageDoor(BluetoothDevice device, Context context) {
        // Each door check passes a string-array resource id from DoorType. The device counts as
        // that type when its name contains any string in that array.
        return matchesDeviceName(device, DoorType.village_door, context);
    }

    public static boolean isCompanyDoor(BluetoothDevice device, Context context) {
        return matchesDeviceName(device, DoorType.company_door, context);
    }

    public static boolean isFamilyDoor(BluetoothDevice device, Context context) {
        return matchesDeviceName(device, DoorType.family_door, context);
    }

    public static boolean isDsDoor(BluetoothDevice device, Context context) {
        return matchesDeviceName(device, DoorType.ds_door, context);
    }

    public static boolean isVillagePublicDoor(BluetoothDevice device, Context context) {
        return matchesDeviceName(device, DoorType.village_public_door, context);
    }

    public static boolean isHotelDoor(BluetoothDevice device, Context context) {
        return matchesDeviceName(device, DoorType.hotel_door, context);
    }

    public static boolean isElevatorInDoor(BluetoothDevice device, Context context) {
        return matchesDeviceName(device, DoorType.elevator_in_door, context);
    }

    public static boolean isTalkDoor(BluetoothDevice device, Context context) {
        return matchesDeviceName(device, DoorType.talk_door, context);
    }


    /**
     * Lowercases both sides and tests containment, so an array entry "door" would match a device
     * named "FrontDOOR-1". A device without a name returns false, and the first hit ends the loop.
     */
    private static boolean matchesDeviceName(BluetoothDevice device, int typeName, Context context) {
        boolean isTrueName = false;
        String deviceName = device.getName();
        if (!TextUtils.isEmpty(deviceName)) {
            String[] nameTypes = context.getResources().getStringArray(typeName);
            for (int i = 0; i < nameTypes.length; i++) {
                String s = deviceName.toLowerCase();
                if (!TextUtils.isEmpty(s) && s.contains(nameTypes[i].toLowerCase())) {
                    isTrueName = true;
                    break;
                }
            }
        }
        return isTrueName;
    }

    /**
     * Returns each trimmed, non-blank line once, since the set drops duplicates. The reader, and
     * with it the asset stream, is closed in the finally block even when reading fails, and any
     * IOException reaches the caller. Bytes are decoded with the platform default charset.
     */
    public static HashSet<String> readAssetSet(Context context, String assetName) throws IOException {
        HashSet<String> set = new HashSet<>();
        BufferedReader bufferedReader = null;
        String line;
        try {
            InputStream is = context.getAssets().open(assetName);
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    set.add(line);
                }
            }
        } finally {
            if (bufferedReader != null)
                bufferedReader.close();
        }
        return set;
    }

    public static String getDeviceTypeName(String productConfigTypeId, Context context) {
        String deviceTypeName;
        if (LockManager.isDebug()) {
            Log.d("BluetoothGatt", "Before Parse Result:" + productConfigTypeId);
        }
        int parseResult = 0;
        //查找完全匹配的:
        if (Pattern.compile("[0-9]*").matcher(productConfigTypeId).matches()) {
            parseResult = Integer.valueOf(productConfigTypeId);
        } else if (Pattern.compile("[a-zA-Z]").matcher(productConfigTypeId).matches()) {
            // Reached only when the whole id is a single letter, which is read as hex: "b" gives
            // 11 and the access-control label, while a letter past F makes parseInt throw. Any
            // other id, such as "0D", leaves parseResult at 0 and gets the home label.
            parseResult = Integer.parseInt(productConfigTypeId, 16);//十六进制。
        }

        if (LockManager.isDebug()) {
            Log.d("BluetoothGatt", "Parse Result:" + parseResult);
        }

        // Unlisted numbers such as 2, 3, 7 or 12 fall to the default case, where debug builds show
        // the raw id instead of the unknown-type label.
        switch (parseResult) {
            case 0:
                deviceTypeName = context.getString(StringIds.device_cate_home);
                break;
            case 1:
                deviceTypeName = context.getString(StringIds.motorcycle);
                break;
            case 4:
                deviceTypeName = context.getString(StringIds.safe_deposit_box);
                break;
            case 5:
                deviceTypeName = context.getString(StringIds.device_cate_office);
                break;
            case 6:
                deviceTypeName = context.getString(StringIds.key_cate_village);
                break;
            case 8:
                deviceTypeName = context.getString(StringIds.talk_control);
                break;
            case 9:
                deviceTypeName = context.getString(StringIds.key_cate_gate);
                break;
            case 10:
                deviceTypeName = context.getString(StringIds.key_cate_garage);
                break;
            case 11:
                deviceTypeName = context.getString(StringIds.access_control);
                break;
            case 13:
                deviceTypeName = context.getString(StringIds.key_cate_hotel);
                break;
            default:
                deviceTypeName = LockManager.isDebug() ? productConfigTypeId :
                        context.getString(StringIds.unknown_type);
                break;
        }
        return deviceTypeName;
    }

    /**
     * 解密64位的设备信息字符串
     *
     * @param encodeKey 64位加密字符串
     * @return 返回对象
     */
    public static CipherKeyEntity decodeDeviceInfo(String encodeKey) {
        // Rejects anything but exactly 64 characters without spaces. Each 16-character quarter is
        // decrypted separately with the cached native key and the plaintexts are joined, so the
        // offsets below need the joined text to be at least 50 characters.
        if (TextUtils.isEmpty(encodeKey) || encodeKey.contains(" ") || encodeKey.length() != 64) {
            throw new IllegalArgumentException("解密的字符串不能为空，不能包含空格并且长度要等于64 ： " + encodeKey);
        }
        String s1, s2, s3, s4;
        s1 = encodeKey.substring(0, 16);
        s2 = encodeKey.substring(16, 32);
        s3 = encodeKey.substring(32, 48);
        s4 = encodeKey.substring(48, 64);

        String result1 = Unit8.decryptBlock(s1, getRemoteKey());
        String result2 = Unit8.decryptBlock(s2, getRemoteKey());
        String result3 = Unit8.decryptBlock(s3, getRemoteKey());
        String result4 = Unit8.decryptBlock(s4, getRemoteKey());

        String finalResult = result1 + result2 + result3 + result4;
        // The first 12 characters become a MAC by inserting a colon after every pair, e.g.
        // "AABBCCDDEEFF" gives "AA:BB:CC:DD:EE:FF".
        String device_mac = finalResult.substring(0, 2) + ":" + finalResult.substring(2, 4) + ":" + finalResult.substring(4, 6) + ":" + finalResult.substring(6, 8) + ":" + finalResult.substring(8, 10) + ":" + finalResult.substring(10, 12);
        // Plaintext layout: key 12–36, secret 36–42, realityKey 42–48, authTimes 48–50; anything
        // after 50 is ignored.
        String secret = finalResult.substring(36, 42);
        String key = finalResult.substring(12, 36);
        String realityKey = finalResult.substring(42, 48);
        String authTimes = finalResult.substring(48, 50);
        // Two hex digits become a decimal string, e.g. "0A" becomes "10" and "FF" becomes "255".
        authTimes = String.valueOf(Integer.parseInt(authTimes, 16));
        return new CipherKeyEntity(device_mac, secret, key, realityKey, authTimes);
    }

    /**
     * Decrypts a 64-character cipher the same way as decodeDeviceInfo, rebuilds a 64-character
     * plaintext with the command type inserted, and re-encrypts it block by block with the same
     * key. Bad input throws RuntimeException here rather than IllegalArgumentException.
     */
    public static String convertCipher(String encodeResult, int lockCmdType) {
        if (TextUtils.isEmpty(encodeResult) || encodeResult.contains(" ") || encodeResult.length() != 64) {
            throw new RuntimeException("解密的字符串不能为空，不能包含空格并且长度要等于64 ： " + encodeResult);
        }
        String s1, s2, s3, s4;
        s1 = encodeResult.substring(0, 16);
        s2 = encodeResult.substring(16, 32);
        s3 = encodeResult.substring(32, 48);
        s4 = encodeResult.substring(48, 64);

        String result1 = Unit8.decryptBlock(s1, getRemoteKey());
        String result2 = Unit8.decryptBlock(s2, getRemoteKey());
        String result3 = Unit8.decryptBlock(s3, getRemoteKey());
        String result4 = Unit8.decryptBlock(s4, getRemoteKey());

        String finalResult = result1 + result2 + result3 + result4;
        // Keeps the MAC (0–12) and the 24 characters at 12–36, and takes the secret from 44–50 and
        // the date field from 50–56, so the decrypted text must be at least 56 characters.
        String newLockMac = finalResult.substring(0, 12);
        String newSecret = finalResult.substring(44, 50);
        String validDate = finalResult.substring(50, 56);

        // Lengths 12 + 24 + 6 + 6 + 2 + 14 make exactly 64 when lockCmdType is 0–255, e.g. 7 is
        // written "07". A larger or negative value gives more hex digits and pushes the trailing
        // zeros past the 64 characters that are encrypted.
        String temp = newLockMac + finalResult.substring(12, 36) + newSecret + validDate + String.format("%02X", lockCmdType) + "00000000000000";

        String mS1, mS2, mS3, mS4;
        mS1 = temp.substring(0, 16);
        mS2 = temp.substring(16, 32);
        mS3 = temp.substring(32, 48);
        mS4 = temp.substring(48, 64);

        String mResult1 = Unit8.encryptBlock(mS1, getRemoteKey());
        String mResult2 = Unit8.encryptBlock(mS2, getRemoteKey());
        String mResult3 = Unit8.encryptBlock(mS3, getRemoteKey());
        String mResult4 = Unit8.encryptBlock(mS4, getRemoteKey());
        return mResult1 + mResult2 + mResult3 + mResult4;
    }


    /**
     * 根据锁的mac地址拼接云端加密后的数据
     */
    public static String buildEncryptedPayload(Context context, String lockMac) {

        // A record for lockMac must exist in KeyDatabase, because its fields are read directly.
        PairLockResponse pairLockResponse = KeyDatabase.getInstance(context).findById(lockMac);
        String lockCategoryValue = String.valueOf(pairLockResponse.getLockCategoryValue());
        // A mac index that is missing or not six characters long becomes "000000", so this field
        // is always six characters.
        String deviceIndex = TextUtils.isEmpty(pairLockResponse.getMacAddressIndex()) || pairLockResponse.getMacAddressIndex().length() != 6 ? "000000" : pairLockResponse.getMacAddressIndex();
        lockMac = lockMac.replace(":", "");

        // Ten-digit timestamp in the device's default time zone, appended to the category field
        // below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
        String date = sdf.format(new Date(System.currentTimeMillis()));

        if (TextUtils.isEmpty(lockCategoryValue)) {
            lockCategoryValue = "0";
        }

        // A one-digit category gets a leading zero, e.g. 5 becomes "05" followed by the timestamp;
        // longer values are kept as they are.
        if (lockCategoryValue.length() == 1) {
            lockCategoryValue = "0" + lockCategoryValue + date;
        } else {
            lockCategoryValue = lockCategoryValue + date;
        }

        // The MAC without colons, UUID, secret, six-character index and category-plus-time are
        // joined and right-padded with '0' to 64 characters. If they already exceed 64, nothing is
        // added and only the first 64 characters are encrypted.
        String plaintext = lockMac + pairLockResponse.getUUID() + pairLockResponse.getSecret() + deviceIndex + lockCategoryValue;
        int start = plaintext.length();
        for (int i = 0; i < 64 - start; i++) {
            plaintext = plaintext + '0';
        }

        String s1, s2, s3, s4;
        s1 = plaintext.substring(0, 16);
        s2 = plaintext.substring(16, 32);
        s3 = plaintext.substring(32, 48);
        s4 = plaintext.substring(48, 64);

        String result1 = Unit8.encryptBlock(s1, getRemoteKey());
        String result2 = Unit8.encryptBlock(s2, getRemoteKey());
        String result3 = Unit8.encryptBlock(s3, getRemoteKey());
        String result4 = Unit8.encryptBlock(s4, getRemoteKey());

        return result1 + result2 + result3 + result4;
    }

    /**
     * 获取云端字符串的短标识
     */
    public static String getShortDeviceId(String lockData) {
        // A 16-character id is shortened to its first and last four characters, e.g.
        // "ABCDEFGH12345678" gives "ABCD5678". Anything else has its colons removed and yields its
        // last four characters, e.g. "AA:BB:CC:DD:EE:FF" gives "EEFF". Input that becomes empty
        // gives "TSL_", one left with one to three characters throws, and null throws at the
        // length check.
        if (lockData.length() == 16) {
            return lockData.substring(0, 4) + lockData.substring(lockData.length() - 4);
        } else {
            lockData = lockData.replace(":", "");
            if (TextUtils.isEmpty(lockData)) {
                return "TSL_";
            } else {
                return lockData.substring(lockData.length() - 4);
            }
        }
    }


    //检查是否可获得
    public static int generateVerifyCode(Context context, String macAddress, String[] mResult) {
        // Return codes: -2 no stored record, -3 local counter already 255 or more, -4 local
        // counter ten or more ahead of the confirmed count, -5 chip id or auth id missing, 0
        // success. On success mResult[0] holds the digits, each followed by three spaces, and
        // mResult[1] the remaining uses, so mResult needs at least two elements.
        if (mResult.length < 0) {
            return -1;
        }

        PairLockResponse response = KeyDatabase.getInstance(context).findById(macAddress);
        if (response == null) {
            return -2;
        }

        int localAuthCount = response.getLocalAuthCount();
        int authCount = response.getAuthCount();

        if (localAuthCount >= 255) {
            return -3;
        }

        if ((localAuthCount - authCount) >= 10) {
            return -4;
        }

        String secret = response.getSecret();
        // The counter never drops below 3 before incrementing: stored 0 to 3 all give 4, and
        // stored 7 gives 8. The -3 check keeps it within 4–255, at most three digits.
        int localAuthCount2 = (localAuthCount < 3 ? 3 : localAuthCount) + 1;
        String pairFlag = response.getChipId();
        String lockCategoryValueWithDate = response.getAuthId();

        if (pairFlag != null && lockCategoryValueWithDate != null) {
            pairFlag = pairFlag.toLowerCase();
            lockCategoryValueWithDate = lockCategoryValueWithDate.toLowerCase();
            // The secret must be all decimal digits, since each character is parsed as a number.
            // pwd gets four extra slots: three for the counter and one for the check digit.
            int secretLength = secret.length();
            int length = secretLength + 4;
            int pwd[] = new int[length];
            for (int i = 0; i < pwd.length; i++) {
                if (i < secretLength) {
                    pwd[i] = Short.parseShort("" + secret.charAt(i));
                } else {
                    pwd[i] = 0;
                }
            }
            // Writes the counter's decimal digits right-aligned into the three slots after the
            // secret: 8 fills only the last slot, 57 gives 5 and 7, and 123 gives 1, 2 and 3.
            // Unused slots stay 0.
            if (localAuthCount2 < 10) {
                pwd[secretLength + 2] = localAuthCount2;
            } else if (localAuthCount2 >= 10 && localAuthCount2 < 100) {
                pwd[secretLength + 1] = localAuthCount2 / 10;
                pwd[secretLength + 2] = localAuthCount2 % 10;
            } else {
                pwd[secretLength] = localAuthCount2 / 100;
                pwd[secretLength + 1] = (localAuthCount2 % 100) / 10;
                pwd[secretLength + 2] = (localAuthCount2 % 100) % 10;
            }

            // Rotation distance 0–11 derived from the new counter, e.g. counter 8 rotates the
            // chip-id bytes right by 8 positions.
            int moveSteps = localAuthCount2 % 12;

            // Reads the chip id as hex byte pairs; an odd trailing character is ignored.
            int[] mac = new int[pairFlag.length() / 2];
            for (int i = 0; i < mac.length; i++) {
                mac[i] = Integer.parseInt("" + pairFlag.substring(i * 2, i * 2 + 2), 16);// 2位保证范围
            }

            rotateArray(mac, moveSteps);

            // Auth id bytes are added to the rotated chip-id bytes position by position modulo
            // 256, so the auth id must not have more bytes than the chip id.
            int[] authId = new int[lockCategoryValueWithDate.length() / 2];
            for (int i = 0; i < authId.length; i++) {
                authId[i] = Integer.parseInt("" + lockCategoryValueWithDate.substring(i * 2, i * 2 + 2), 16);// 2位保证范围
            }//转成数字

            for (int i = 0; i < authId.length; i++) {
                mac[i] = (mac[i] + authId[i]) & 0xFF;//把两个byte相加，最终还是保证了0-255
            }

            // Mixes each secret digit with the matching byte and reduces it modulo 9, so every
            // output digit is 0–8. The chip id must supply at least as many bytes as the secret
            // has digits.
            for (int i = 0; i < secret.length(); i++) {//把secret和mac地址还有id相加
                pwd[i] = (pwd[i] + mac[i]) & 0xFF;//把两个byte相加，最终还是保证了0-255
                pwd[i] = pwd[i] % 9;//取余数
            }

            // Check digit: XOR of every preceding slot, counter digits included, then modulo 9.
            // Since all slots are 0–9 the XOR stays below 16, e.g. 8 XOR 1 gives 9, which becomes
            // 0.
            pwd[pwd.length - 1] = 0;
            for (int i = 0; i < pwd.length - 1; i++) {
                pwd[pwd.length - 1] ^= pwd[i];
            }

            pwd[pwd.length - 1] = pwd[pwd.length - 1] % 9;//取余数

            String strTmp = "";

            for (int i = 0; i < pwd.length; i++) {
                strTmp += pwd[i] + "   ";
            }

            // The counter is saved before returning, so each successful call consumes one code and
            // the next call yields a different one.
            KeyDatabase.getInstance(context).updateLocalAuthorTimes(macAddress, localAuthCount2);

            mResult[0] = strTmp;
            // Uses the counter from before this call: stored 7 with 3 confirmed gives "6".
            mResult[1] = String.valueOf(10 - (localAuthCount - authCount));

            return 0;
        }

        return -5;
    }

    /**
     * Follows the digit steps of generateVerifyCode, but mixes in the chip-id bytes unrotated and
     * without adding the auth-id bytes. It applies no counter limits and does not save the
     * counter, so repeated calls return the same string until the stored counter changes. Returns
     * null when the record, chip id or auth id is missing.
     */
    public static String computeShortCode(Context context, String macAddress) {
        PairLockResponse response = KeyDatabase.getInstance(context).findById(macAddress);
        if (response == null) {
            return null;
        }

        String secret = response.getSecret();
        int localAuthCount = response.getLocalAuthCount();
        localAuthCount = localAuthCount < 3 ? 3 : localAuthCount;
        int localAuthCount2 = localAuthCount + 1;
        String pairFlag = response.getChipId();
        String lockCategoryValueWithDate = response.getAuthId();

        if (pairFlag == null || lockCategoryValueWithDate == null) {
            return null;
        }

        pairFlag = pairFlag.toLowerCase();
        lockCategoryValueWithDate = lockCategoryValueWithDate.toLowerCase();
        int secretLength = secret.length();
        int length = secretLength + 4;
        int pwd[] = new int[length];
        for (int i = 0; i < pwd.length; i++) {
            if (i < secretLength) {
                pwd[i] = Short.parseShort("" + secret.charAt(i));
            } else {
                pwd[i] = 0;
            }
        }
        if (localAuthCount2 < 10) {
            pwd[secretLength + 2] = localAuthCount2;
        } else if (localAuthCount2 >= 10 && localAuthCount2 < 100) {
            pwd[secretLength + 1] = localAuthCount2 / 10;
            pwd[secretLength + 2] = localAuthCount2 % 10;
        } else {
            pwd[secretLength] = localAuthCount2 / 100;
            pwd[secretLength + 1] = (localAuthCount2 % 100) / 10;
            pwd[secretLength + 2] = (localAuthCount2 % 100) % 10;
        }

        int[] mac = new int[pairFlag.length() / 2];
        for (int i = 0; i < mac.length; i++) {
            mac[i] = Integer.parseInt("" + pairFlag.substring(i * 2, i * 2 + 2), 16);// 2位保证范围
        }


        int[] authId = new int[lockCategoryValueWithDate.length() / 2];
        for (int i = 0; i < authId.length; i++) {
            authId[i] = Integer.parseInt("" + lockCategoryValueWithDate.substring(i * 2, i * 2 + 2), 16);// 2位保证范围
        }//转成数字

        for (int i = 0; i < secret.length(); i++) {//把secret和mac地址相加
            pwd[i] = (pwd[i] + mac[i]) & 0xFF;//把两个byte相加，最终还是保证了0-255
            pwd[i] = pwd[i] % 9;//取余数
        }

        pwd[pwd.length - 1] = 0;
        for (int i = 0; i < pwd.length - 1; i++) {
            pwd[pwd.length - 1] ^= pwd[i];
        }

        pwd[pwd.length - 1] = pwd[pwd.length - 1] % 9;//取余数

        String strTmp = "";

        // Only the first six slots are emitted; with a six-digit secret these are just the mixed
        // secret digits, without the counter and check slots. pwd needs six slots, so the secret
        // must have at least two digits.
        for (int i = 0; i < 6; i++) {
            strTmp += pwd[i] + "   ";
        }

        return strTmp;
    }

    /**
     * 旋转数组
     */
    private static void rotateArray(int[] nums, int k) {
        // Rotates right by k, one position at a time, costing k times the array length moves.
        // [1,2,3,4] with k=1 becomes [4,1,2,3], and k equal to the length restores the original
        // order. An empty array with k above 0 throws.
        int temp = 0;
        for (int i = 0; i < k; i++) {
            temp = nums[nums.length - 1];
            for (int j = nums.length - 1; j > 0; j--) {
                nums[j] = nums[j - 1];
            }
            nums[0] = temp;
        }
    }

    /**
     * The stored record for mac must exist. The key is the secret twice plus its first four
     * characters, 16 characters for a six-character secret. The plaintext is 42 characters plus
     * the secret, exactly 48 for a six-character secret, so three blocks are encrypted; a shorter
     * secret makes the third substring throw. The tail is "0000", then "FF" when isOpenLu is true
     * or "20" otherwise, then ten zeros.
     */
    public static String buildUnlockCommand(Context context, String mac, boolean isOpenLu) {

        PairLockResponse response = KeyDatabase.getInstance(context).findById(mac);
        String secret = response.getSecret();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddhh");
        // Eight-digit stamp, written twice into the plaintext.
        String date = sdf.format(new Date(System.currentTimeMillis()));//时间

        String plaintext = "9" + secret + "000000000" + date + "000000000" + date + "0000007";

        String mResult1 = Unit8.encryptBlock(plaintext.substring(0, 16), secret + secret + secret.substring(0, 4));
        String mResult2 = Unit8.encryptBlock(plaintext.substring(16, 32), secret + secret + secret.substring(0, 4));
        String mResult3 = Unit8.encryptBlock(plaintext.substring(32, 48), secret + secret + secret.substring(0, 4));
        String mResult4 = "0000";
        String OpenClose = isOpenLu ? "FF" : "20";
        String last = "0000000000";
        return mResult1 + mResult2 + mResult3 + mResult4 + OpenClose + last;
    }

    /**
     * @param data           需要查找的数组
     * @param subData        查找的数组
     * @return dataIndex数组中第一次出现subData的索引号,未找到返回-1
     */
    public static int indexOfBytes(byte[] data, byte[] subData) {
        // Tries every start position and compares forward until a mismatch: searching {2,3} in
        // {1,2,3,2,3} returns 1. Null arrays or a pattern longer than the data return -1. An empty
        // pattern also returns -1, because the inner loop exits before reaching the match branch.
        int dataIndex = -1;

        if (null == data || null == subData || data.length < subData.length) {
            return dataIndex;
        }

        for (int i = 0; i <= data.length - subData.length;) {
            int m = i;
            while (true) {
                if (m >= subData.length + i) {
                    break;
                }

                if (subData[m - i] != data[m]) {
                    break;
                } else if (m == subData.length + i - 1) {
                    return i;
                } else {
                    m++;
                }
            }

            i++;
        }

        return dataIndex;
    }

    //Convert hex string to byte[]
    public static byte[] hexStringToBytes(String hexString) {
        // Each pair of hex digits, in either case, becomes one byte, e.g. "1aFF" gives {0x1A,
        // (byte)0xFF}. An odd-length string returns null. A non-hex character makes
        // Character.digit return -1, which the masks turn into an F nibble, so "G0" becomes
        // (byte)0xF0. Null input throws.
        byte[] bRet = new byte[hexString.length() / 2];

        if ((hexString.length() % 2) != 0) {
            bRet = null;
        } else {
            for (int i = 0; i < hexString.length() / 2; i++) {
                char c1 = hexString.charAt(i * 2 + 0);
                char c2 = hexString.charAt(i * 2 + 1);
                byte b = (byte) (((Character.digit(c1, 16) << 4) & 0xF0) | (Character.digit(c2, 16) & 0x0F));

                bRet[i] = (byte) (b & 0xFF);
            }
        }

        return bRet;
    }

    /**
     * Frame layout: two header bytes, payload length, command type, payload, then a CRC16 over all
     * preceding bytes stored in the last two bytes; a 3-byte payload gives a 9-byte frame.
     * commandType must be a decimal number string, and only its low byte is kept. Payloads over
     * 255 bytes likewise keep only the low byte of their length.
     */
    public static byte[] buildFrame(byte[] tmp,String commandType) {
        Log.i("BluetoothGatt", "genFrameData");
        //C:0X43  Y:0x59
        byte[] disFix = new byte[]{0x43, 0x59};
        byte cType = (byte) (Integer.valueOf(commandType) & 0xFF);
        int tmpLen = tmp.length;
        byte len = (byte) (tmpLen & 0xFF);
        int frameLen = tmpLen + 4 + 2;//帧头、长度、类型共4字节，CRC16占2字节
        byte[] frameData = new byte[frameLen];
        frameData[0] = disFix[0];
        frameData[1] = disFix[1];
        frameData[2] = len;
        frameData[3] = cType;
        System.arraycopy(tmp, 0, frameData, 4, tmpLen);
        int crc16 = Crc16.calculate(frameData, frameData.length - 2);
        Log.i("BluetoothGatt", "genFrameData: lenth:" + len);
        Log.i("BluetoothGatt", "genFrameData: Crc16:" + crc16);
        ByteConverter.putShort((short) (crc16 & 0XFFFF), frameData, frameData.length - 2);

        Log.i("BluetoothGatt", "frameData:" + ByteUtils.toHexString(frameData, frameData.length));
        return frameData;
    }

    /**
     * Lowercase hex, two characters per byte with the high nibble first, e.g. {0x1A, (byte)0xFF}
     * gives "1aff"; an empty array gives an empty string.
     */
    public static String encodeHexString(byte[] data) {
        final StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            sb.append(HEX_CHARS[(data[i] & 240) >>> 4]);
            sb.append(HEX_CHARS[data[i] & 15]);
        }
        return sb.toString();
    }

    /**
     * Declared after its users, which works because static fields are initialised during class
     * loading, before any static method runs.
     */
    private static final char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Comes from the library loaded in the static block and supplies the hex key that encryptHex
     * and decryptHex pass through KeyUtil.fromHex.
     */
    private static native String getAESHexString();

    private static native String getBlueRemoteKey(String str);

    /**
     * Fetches and converts the native key on every call, then passes it to HexCipher; the result
     * is logged under the TOTP tag only in debug mode.
     */
    public static String encryptHex(String hexString) {
        String encryptHexString = HexCipher.encrypt(hexString, KeyUtil.fromHex(getAESHexString()));
        if (LockManager.isDebug()) {
            Log.d("TOTP", "encryptHexString:" + encryptHexString);
        }
        return encryptHexString;
    }

    public static String decryptHex(String hexString) {
        // Uses the same native key source as encryptHex; the plaintext is logged only in debug
        // mode.
        String decryptHexString = HexCipher.decrypt(hexString, KeyUtil.fromHex(getAESHexString()));
        if (LockManager.isDebug()) {
            Log.d("TOTP", "decryptHexString:" + decryptHexString);
        }
        return decryptHexString;
    }
}
