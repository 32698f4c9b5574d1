/*
 * Describes a shared house location: village, building, floor and house ids and names, read by
 * Gson from capitalised JSON keys. All six fields pass through a Parcel as strings. They are
 * written and read in one fixed order: village id and name, house id and name, floor, then
 * building. An unparcelled copy therefore carries every field.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShareRecordPublicBean implements Parcelable{

    @SerializedName("BuildingName")
    public String buildingName;
    @SerializedName("FloorName")
    public String floorName;
    @SerializedName("HouseId")
    public String houseId;
    @SerializedName("HouseName")
    public String houseName;
    @SerializedName("VillageId")
    public String villageId;
    @SerializedName("VillageName")
    public String villlageName;

    public ShareRecordPublicBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence in step with the Parcel constructor. Every field is a plain string,
        // so reordering only one side silently swaps values between fields rather than failing.
        dest.writeString(this.villageId);
        dest.writeString(this.villlageName);
        dest.writeString(this.houseId);
        dest.writeString(this.houseName);
        dest.writeString(this.floorName);
        dest.writeString(this.buildingName);
    }

    protected ShareRecordPublicBean(Parcel in) {
        this.villageId = in.readString();
        this.villlageName = in.readString();
        this.houseId = in.readString();
        this.houseName = in.readString();
        this.floorName = in.readString();
        this.buildingName = in.readString();
    }

    public static final Creator<ShareRecordPublicBean> CREATOR = new Creator<ShareRecordPublicBean>() {
        @Override
        public ShareRecordPublicBean createFromParcel(Parcel source) {
            return new ShareRecordPublicBean(source);
        }

        @Override
        public ShareRecordPublicBean[] newArray(int size) {
            return new ShareRecordPublicBean[size];
        }
    };
}
