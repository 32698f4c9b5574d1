/*
 * Describes one authorization on a lock as delivered in JSON: who granted it and to whom, its time
 * window, its type and state, display and grouping settings, and two bit-field ints. Gson fills
 * the fields by their serialized names. The Parcelable half lets an instance pass between Android
 * components by writing each field into a Parcel and reading it back in the same order.
 */
package com.dorsario.lock.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 代表这把锁的授权
 */
public class LockAuth implements Parcelable {

    @SerializedName("Id")
    @Expose
    public String id;

    @Expose
    @SerializedName("Cipher")
    public String cipher;

    @Expose
    @SerializedName("UserFromMobile")
    public String userFromMobile;

    @Expose
    @SerializedName("UserNameFrom")
    public String userFromName;

    @Expose
    @SerializedName("CountryCode")
    public String countryCode;

    @Expose
    @SerializedName("UserTo")
    public String userTo;

    @Expose
    @SerializedName("UserNameTo")
    public String userToName;

    @Expose
    @SerializedName("Alias")
    public String alias;

    /**
     * Type, AuthType and State are plain ints; nothing in this class interprets or checks their
     * values.
     */
    @Expose
    @SerializedName("Type")
    public int type;

    @Expose
    @SerializedName("AuthType")
    public int authType;

    @Expose
    @SerializedName("State")
    public int state;

    /**
     * 生效时间
     */
    @Expose
    @SerializedName("StartTime")
    public long startTime;

    /**
     * 结束时间
     */
    @Expose
    @SerializedName("EndTime")
    public long endTime;

    /**
     * The false default is kept when a payload lacks IsShareable, because Gson builds the object
     * through the no-arg constructor.
     */
    @Expose
    @SerializedName("IsShareable")
    public boolean isShareable = false;

    @Expose
    @SerializedName("LockCode")
    public String lockCode;

    @Expose
    @SerializedName("CreateTime")
    public long createTime;

    @Expose
    @SerializedName("Sort")
    public int sort;

    /**
     * 是否显示
     */
    @Expose
    @SerializedName("IsShow")
    public int isShow;

    /**
     * 是否需要入住信息
     */
    @Expose
    @SerializedName("IsNeedCheckIn")
    public boolean isNeedCheckIn;

    @SerializedName("GroupId")
    public int groupId;

    @SerializedName("GroupName")
    public String groupName;

    @SerializedName("FeatureBits")
    public int featureBits;

    @SerializedName("FunctionBits")
    public int functionBits;

    @SerializedName("IsLimitOpen")
    public int IsLimitOpen;

    /**
     * Gson uses this constructor to create the object before it fills fields, which keeps
     * initializers such as isShareable = false in effect.
     */
    public LockAuth() {
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later value, for example reading a long
     * where an int was written.
     */
    protected LockAuth(Parcel in) {
        id = in.readString();
        cipher = in.readString();
        userFromMobile = in.readString();
        userFromName = in.readString();
        countryCode = in.readString();
        userTo = in.readString();
        userToName = in.readString();
        alias = in.readString();
        type = in.readInt();
        authType = in.readInt();
        state = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        // Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        isShareable = in.readByte() != 0;
        lockCode = in.readString();
        createTime = in.readLong();
        sort = in.readInt();
        isShow = in.readInt();
        isNeedCheckIn = in.readByte() != 0;
        groupId = in.readInt();
        groupName = in.readString();
        featureBits = in.readInt();
        functionBits = in.readInt();
        IsLimitOpen = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cipher);
        dest.writeString(userFromMobile);
        dest.writeString(userFromName);
        dest.writeString(countryCode);
        dest.writeString(userTo);
        dest.writeString(userToName);
        dest.writeString(alias);
        dest.writeInt(type);
        dest.writeInt(authType);
        dest.writeInt(state);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // Each write here must match a read at the same position in the Parcel constructor.
        dest.writeByte((byte) (isShareable ? 1 : 0));
        dest.writeString(lockCode);
        dest.writeLong(createTime);
        dest.writeInt(sort);
        dest.writeInt(isShow);
        dest.writeByte((byte) (isNeedCheckIn ? 1 : 0));
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeInt(featureBits);
        dest.writeInt(functionBits);
        dest.writeInt(IsLimitOpen);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild a LockAuth from a Parcel or to
     * allocate arrays of them.
     */
    public static final Creator<LockAuth> CREATOR = new Creator<LockAuth>() {
        @Override
        public LockAuth createFromParcel(Parcel in) {
            return new LockAuth(in);
        }

        @Override
        public LockAuth[] newArray(int size) {
            return new LockAuth[size];
        }
    };
}
