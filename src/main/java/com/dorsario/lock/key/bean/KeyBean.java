/*
 * Models one key with its server authorization data, lock identity, scan values and display
 * fields, and carries it between screens as a Parcelable. Feature queries go through hasFunction,
 * which tests a bit mask against one of the FUNCTION_ constants. difference tells list diffing
 * whether a row changed, and the three comparators order group keys and single keys. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorsario.lock.login.bean.LockAuth;
import com.dorsario.lock.utils.ListDiffUtils;

import java.util.Comparator;

/**
 * A key held on this phone: the local row of table key_list, filled from a LockAuth or a paired lock.
 * The support checks read the server's function bits (a paired lock's own bits, keyFlag, for a key
 * paired on this phone); bit 0 of flag is the check-in flag.
 */
public class KeyBean implements Parcelable, ListDiffUtils.Differentiable<KeyBean> {
    /**
     * Each constant is a single-bit mask tested with & in hasFunction. One value can hold several
     * of them; for example, 0x0A means remote and QR code.
     */
    public static final int FUNCTION_CHECK_IN = 0x01;
    public static final int FUNCTION_REMOTE = 0x02;
    public static final int FUNCTION_NFC_OPEN = 0x04;
    public static final int FUNCTION_QRCODE = 0x08;
    public static final int FUNCTION_FINGER = 0x10;
    public static final int FUNCTION_TALK = 0x20;
    public static final int FUNCTION_SHUANG_MO = 0x40;
    public static final int FUNCTION_ONCE_PASSWORD = 0x80;

    public String id;
    public String name;
    public int type;
    public String cipher;
    public boolean isShareable;
    public String mac;
    public boolean isTerminusKey;
    public int beaconRssi;
    public String version;
    public int keyFlag;
    public int authType;
    public long startTime;
    public long endTime;
    public long createTime;
    public String userFrom;
    public String userFromName;
    public int remoteSort;
    public int remoteState;
    public String remoteChipId;
    public int groupId;
    public String groupName;
    public int flag;
    public boolean isNeedCheckIn;
    public String houseId;
    public boolean isShow;
    public boolean isBLEDevice;
    public double latitude;
    public double longitude;
    public int IsLimitOpen;
    public int featureBits;
    public int functionBits;
    /** Scan signal, or a row state on the key-chain copy page. */
    public int rssi;
    public boolean keyChainProduct;

    public KeyBean() {
    }

    /** A key made from the server's authorization record. */
    public KeyBean(LockAuth auth) {
        id = auth.id;
        name = auth.alias;
        cipher = auth.cipher;
        isShareable = auth.isShareable;
        type = auth.type;
        authType = auth.authType;
        startTime = auth.startTime;
        endTime = auth.endTime;
        userFrom = auth.userFromMobile;
        userFromName = auth.userFromName;
        remoteSort = auth.sort;
        remoteState = auth.state;
        remoteChipId = auth.lockCode;
        createTime = auth.createTime;
        // Any nonzero isShow counts as shown, whether it is 1 or 2.
        isShow = auth.isShow != 0;
        isNeedCheckIn = auth.isNeedCheckIn;
        groupId = auth.groupId;
        groupName = auth.groupName;
        featureBits = auth.featureBits;
        functionBits = auth.functionBits;
        IsLimitOpen = auth.IsLimitOpen;
    }

    /** A key paired on this phone keeps the lock's own bits in keyFlag; a server key has functionBits and flag. */
    private boolean hasFunction(int bit) {
        // The | is evaluated before the ternary, so a server key tests functionBits | flag
        // together. For example, functionBits 0x08 and flag 0x02 give 0x0A: remote and QR code are
        // supported, but NFC (0x04) is not. When isTerminusKey is set, only keyFlag is read.
        return ((isTerminusKey ? keyFlag : functionBits | flag) & bit) != 0;
    }

    /** Gate keys: group (5) and building (95) keys. */
    public boolean isGate() {
        return type == 5 || type == 95;
    }

    public boolean isSupportRemote() {
        return hasFunction(FUNCTION_REMOTE);
    }

    public boolean isSupportNfcOpen() {
        return hasFunction(FUNCTION_NFC_OPEN);
    }

    public boolean isSupportQrcode() {
        return hasFunction(FUNCTION_QRCODE);
    }

    public boolean isSupportFinger() {
        return hasFunction(FUNCTION_FINGER);
    }

    public boolean isSupportTalk() {
        return hasFunction(FUNCTION_TALK);
    }

    public boolean isSupportShuangMo() {
        return hasFunction(FUNCTION_SHUANG_MO);
    }

    public boolean isOncePassword() {
        return hasFunction(FUNCTION_ONCE_PASSWORD);
    }

    /** True when the other version of this key differs in what the key lists show or use. */
    @Override
    public boolean difference(KeyBean other, boolean calculate) {
        // Only id, cipher, name, type, startTime, endTime and isShow count. A change only in mac,
        // rssi, the bit fields or createTime is not a difference. TextUtils.equals treats two
        // nulls as equal.
        return !TextUtils.equals(id, other.id) || !TextUtils.equals(cipher, other.cipher)
                || !TextUtils.equals(name, other.name) || type != other.type
                || startTime != other.startTime || endTime != other.endTime || isShow != other.isShow;
    }

    /** The MAC without colons, e.g. "8CDE52000001". */
    public String getNoColonMac() {
        // A null MAC stays null instead of throwing.
        return mac == null ? null : mac.replace(":", "");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a single field out of place
     * shifts every later read. Each boolean travels as one byte, and any nonzero byte reads as
     * true.
     */
    protected KeyBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        cipher = in.readString();
        isShareable = in.readByte() != 0;
        mac = in.readString();
        isTerminusKey = in.readByte() != 0;
        beaconRssi = in.readInt();
        version = in.readString();
        keyFlag = in.readInt();
        authType = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        createTime = in.readLong();
        userFrom = in.readString();
        userFromName = in.readString();
        remoteSort = in.readInt();
        remoteState = in.readInt();
        remoteChipId = in.readString();
        groupId = in.readInt();
        groupName = in.readString();
        flag = in.readInt();
        isNeedCheckIn = in.readByte() != 0;
        houseId = in.readString();
        isShow = in.readByte() != 0;
        isBLEDevice = in.readByte() != 0;
        latitude = in.readDouble();
        longitude = in.readDouble();
        IsLimitOpen = in.readInt();
        featureBits = in.readInt();
        functionBits = in.readInt();
        rssi = in.readInt();
        keyChainProduct = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the Parcel constructor at the same
        // position.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(cipher);
        dest.writeByte((byte) (isShareable ? 1 : 0));
        dest.writeString(mac);
        dest.writeByte((byte) (isTerminusKey ? 1 : 0));
        dest.writeInt(beaconRssi);
        dest.writeString(version);
        dest.writeInt(keyFlag);
        dest.writeInt(authType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(createTime);
        dest.writeString(userFrom);
        dest.writeString(userFromName);
        dest.writeInt(remoteSort);
        dest.writeInt(remoteState);
        dest.writeString(remoteChipId);
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeInt(flag);
        dest.writeByte((byte) (isNeedCheckIn ? 1 : 0));
        dest.writeString(houseId);
        dest.writeByte((byte) (isShow ? 1 : 0));
        dest.writeByte((byte) (isBLEDevice ? 1 : 0));
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(IsLimitOpen);
        dest.writeInt(featureBits);
        dest.writeInt(functionBits);
        dest.writeInt(rssi);
        dest.writeByte((byte) (keyChainProduct ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; getParcelable uses it to rebuild a KeyBean from a
     * bundle.
     */
    public static final Creator<KeyBean> CREATOR = new Creator<KeyBean>() {
        @Override
        public KeyBean createFromParcel(Parcel in) {
            return new KeyBean(in);
        }

        @Override
        public KeyBean[] newArray(int size) {
            return new KeyBean[size];
        }
    };

    private static int compareNames(KeyBean a, KeyBean b) {
        // A null name sorts as the empty string, so unnamed keys come first. compareTo is
        // case-sensitive, so "Zed" sorts before "apt".
        String n1 = a.name == null ? "" : a.name;
        String n2 = b.name == null ? "" : b.name;
        return n1.compareTo(n2);
    }

    /** Keys of one group in their server order (Sort), then by name. */
    public static class SortComparator implements Comparator<KeyBean> {
        @Override
        public int compare(KeyBean a, KeyBean b) {
            // A lower remoteSort comes first. Equal values fall back to the name, so two keys with
            // sort 2 named "B" and "A" put "A" first.
            int result = Integer.compare(a.remoteSort, b.remoteSort);
            return result != 0 ? result : compareNames(a, b);
        }
    }

    /** Group keys by group id, then in their server order. */
    public static class GroupKeyComparator implements Comparator<KeyBean> {
        @Override
        public int compare(KeyBean a, KeyBean b) {
            int result = Integer.compare(a.groupId, b.groupId);
            // For example, all groupId 1 rows come before any groupId 2 row; within one group the
            // SortComparator order applies.
            return result != 0 ? result : new SortComparator().compare(a, b);
        }
    }

    /** Single keys: newest first, then by name. */
    public static class KeyComparator implements Comparator<KeyBean> {
        @Override
        public int compare(KeyBean a, KeyBean b) {
            // The arguments are swapped so that the larger createTime, the newer key, comes first;
            // for example, 200 sorts before 100.
            int result = Long.compare(b.createTime, a.createTime);
            if (result != 0) {
                return result;
            }
            // Equal names, including two nulls, tie at 0 here; different names fall through to
            // compareNames.
            if (TextUtils.equals(a.name, b.name)) {
                return 0;
            }
            return compareNames(a, b);
        }
    }
}
