/*
 * Holds one family-or-employee key record as Gson fills it from the JSON keys named in
 * SerializedName, and passes it between Android components as a Parcelable. CREATOR calls the
 * Parcel constructor, which must read the fields in the exact order and types that writeToParcel
 * wrote them.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A key shared with a family member or employee of a house. state: 0 or 1 = valid, other values = revoked.
 */
public class KeyInvitedEmployFamilyBean implements Parcelable {
    @SerializedName("Id")
    public String id;
    @SerializedName("HouseName")
    public String houseName;
    @SerializedName("TargetUserName")
    public String targetUserName;
    @SerializedName("TargetMobileNo")
    public String targetMobileNo;
    @SerializedName("State")
    public int state;
    @SerializedName("CreateTime")
    public long createTime;

    public KeyInvitedEmployFamilyBean() {
    }

    /**
     * Reads id, houseName, targetUserName, targetMobileNo, state and createTime in that order. A
     * new field must go in at the same position here and in writeToParcel, or every later value is
     * read from the wrong bytes.
     */
    protected KeyInvitedEmployFamilyBean(Parcel in) {
        id = in.readString();
        houseName = in.readString();
        targetUserName = in.readString();
        targetMobileNo = in.readString();
        state = in.readInt();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(houseName);
        dest.writeString(targetUserName);
        dest.writeString(targetMobileNo);
        dest.writeInt(state);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyInvitedEmployFamilyBean> CREATOR = new Creator<KeyInvitedEmployFamilyBean>() {
        @Override
        public KeyInvitedEmployFamilyBean createFromParcel(Parcel in) {
            return new KeyInvitedEmployFamilyBean(in);
        }

        @Override
        public KeyInvitedEmployFamilyBean[] newArray(int size) {
            return new KeyInvitedEmployFamilyBean[size];
        }
    };
}
