/*
 * Describes one received-key entry as Gson maps it from the JSON names in SerializedName, and is
 * passed between Android components as a Parcelable. CREATOR rebuilds it through the Parcel
 * constructor, which relies on writeToParcel having written the same seven fields in the same
 * order.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A key received from another user. recodeType 2 or 3 = a house key.
 */
public class KeyReceivingLogBean implements Parcelable {
    @SerializedName("Id")
    public String id;
    @SerializedName("RecodeType")
    public int recodeType;
    @SerializedName("UserFromMobile")
    public String userFromMobile;
    @SerializedName("UserNameFrom")
    public String userFromName;
    @SerializedName("HouseName")
    public String houseName;
    @SerializedName("LockName")
    public String lockName;
    @SerializedName("CreateTime")
    public long createTime;

    public KeyReceivingLogBean() {
    }

    /**
     * recodeType is read second, as an int, right after id. Moving it in one method but not the
     * other would make it consume the first bytes of userFromMobile instead.
     */
    protected KeyReceivingLogBean(Parcel in) {
        id = in.readString();
        recodeType = in.readInt();
        userFromMobile = in.readString();
        userFromName = in.readString();
        houseName = in.readString();
        lockName = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(recodeType);
        dest.writeString(userFromMobile);
        dest.writeString(userFromName);
        dest.writeString(houseName);
        dest.writeString(lockName);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to unparcel the bean; newArray only sizes arrays for
     * bulk reads.
     */
    public static final Creator<KeyReceivingLogBean> CREATOR = new Creator<KeyReceivingLogBean>() {
        @Override
        public KeyReceivingLogBean createFromParcel(Parcel in) {
            return new KeyReceivingLogBean(in);
        }

        @Override
        public KeyReceivingLogBean[] newArray(int size) {
            return new KeyReceivingLogBean[size];
        }
    };
}
