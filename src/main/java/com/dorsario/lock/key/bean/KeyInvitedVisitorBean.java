/*
 * Carries one visitor key record, which Gson fills from the JSON names in SerializedName;
 * startTime and endTime bound the key's window. It moves between Android components as a
 * Parcelable. CREATOR rebuilds it through the Parcel constructor, which reads the fields back in
 * the order writeToParcel writes them.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A key shared with a visitor for a time window (seconds).
 */
public class KeyInvitedVisitorBean implements Parcelable {
    @SerializedName("Id")
    public String id;
    @SerializedName("Memo")
    public String memo;
    @SerializedName("UserTo")
    public String userTo;
    @SerializedName("UserNameTo")
    public String userToName;
    @SerializedName("State")
    public int state;
    @SerializedName("CreateTime")
    public long createTime;
    @SerializedName("StartTime")
    public long startTime;
    @SerializedName("EndTime")
    public long endTime;

    public KeyInvitedVisitorBean() {
    }

    /**
     * The four strings come first, then state as an int and the three times as longs. Reading a
     * long where an int was written shifts every following value, so this list and writeToParcel
     * must stay aligned.
     */
    protected KeyInvitedVisitorBean(Parcel in) {
        id = in.readString();
        memo = in.readString();
        userTo = in.readString();
        userToName = in.readString();
        state = in.readInt();
        createTime = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(memo);
        dest.writeString(userTo);
        dest.writeString(userToName);
        dest.writeInt(state);
        dest.writeLong(createTime);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyInvitedVisitorBean> CREATOR = new Creator<KeyInvitedVisitorBean>() {
        @Override
        public KeyInvitedVisitorBean createFromParcel(Parcel in) {
            return new KeyInvitedVisitorBean(in);
        }

        @Override
        public KeyInvitedVisitorBean[] newArray(int size) {
            return new KeyInvitedVisitorBean[size];
        }
    };
}
