/*
 * Holds one share record as seen from the visitor side, filled by Gson from capitalised JSON keys.
 * Only id and createTime pass through a Parcel. An unparcelled copy therefore has state back at
 * "-1" and every other field at null or 0.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShareRecordPublicAsVisitorBean implements Parcelable {

    @SerializedName("CreateTime")
    public long createTime;
    @SerializedName("EndTime")
    public long endTime;
    @SerializedName("Id")
    public String id;
    @SerializedName("IsPassword")
    public int isPassword;
    @SerializedName("PhotoUrl")
    public String photoUrl;
    /**
     * When the JSON has no State key, the "-1" set by the initialiser remains, because the
     * no-argument constructor runs first.
     */
    @SerializedName("State")
    public String state= "-1";
    @SerializedName("UserFrom")
    public String userFrom;
    @SerializedName("UserNameTo")
    public String userToName;
    @SerializedName("UserTo")
    public String userToMobile;
    @SerializedName("VillageName")
    public String villageName;

    public ShareRecordPublicAsVisitorBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: id first, then
        // createTime.
        dest.writeString(this.id);
        dest.writeLong(this.createTime);
    }


    protected ShareRecordPublicAsVisitorBean(Parcel in) {
        this.id = in.readString();
        this.createTime = in.readLong();
    }

    public static final Parcelable.Creator<ShareRecordPublicAsVisitorBean> CREATOR = new Parcelable
        .Creator<ShareRecordPublicAsVisitorBean>() {
        @Override
        public ShareRecordPublicAsVisitorBean createFromParcel(Parcel source) {
            return new ShareRecordPublicAsVisitorBean(source);
        }

        @Override
        public ShareRecordPublicAsVisitorBean[] newArray(int size) {
            return new ShareRecordPublicAsVisitorBean[size];
        }
    };
}
