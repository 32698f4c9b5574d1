/*
 * Represents one village key shared as family, which Gson fills from the SerializedName keys and
 * which is passed between components as a Parcelable. state is a String here, unlike the int state
 * of KeyInvitedEmployFamilyBean, so code that checks it must compare string values such as "-1".
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A village key shared as family. state stays "-1" when the JSON has none.
 */
public class ShareRecordPublicAsFamilyBean implements Parcelable {
    @SerializedName("Id")
    public String id;
    @SerializedName("CreateTime")
    public long createTime;
    @SerializedName("PhotoUrl")
    public String photoUrl;
    /**
     * The "-1" default only applies to instances built through the no-argument constructor. The
     * Parcel constructor overwrites it with whatever was written, including null.
     */
    @SerializedName("State")
    public String state = "-1";
    @SerializedName("UserNameTo")
    public String userToName;
    @SerializedName("UserTo")
    public String userToMobile;
    @SerializedName("VillageName")
    public String villageName;

    public ShareRecordPublicAsFamilyBean() {
    }

    /**
     * The order is id, createTime, photoUrl, state, then the three name fields; it must mirror
     * writeToParcel.
     */
    protected ShareRecordPublicAsFamilyBean(Parcel in) {
        id = in.readString();
        createTime = in.readLong();
        photoUrl = in.readString();
        state = in.readString();
        userToName = in.readString();
        userToMobile = in.readString();
        villageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(createTime);
        dest.writeString(photoUrl);
        dest.writeString(state);
        dest.writeString(userToName);
        dest.writeString(userToMobile);
        dest.writeString(villageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareRecordPublicAsFamilyBean> CREATOR = new Creator<ShareRecordPublicAsFamilyBean>() {
        @Override
        public ShareRecordPublicAsFamilyBean createFromParcel(Parcel in) {
            return new ShareRecordPublicAsFamilyBean(in);
        }

        @Override
        public ShareRecordPublicAsFamilyBean[] newArray(int size) {
            return new ShareRecordPublicAsFamilyBean[size];
        }
    };
}
