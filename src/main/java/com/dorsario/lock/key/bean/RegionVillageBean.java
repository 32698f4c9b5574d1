/*
 * Holds the place a key application targets. It is filled from the server's JSON through the
 * SerializedName keys and then completed as the user picks a building, floor and house. Those
 * string fields stay null until something sets them. It is handed between pages as a Parcelable,
 * and the Parcel constructor must read its thirteen values in the order writeToParcel writes them.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A place to apply for a key at: a village (id, name, address, area), and, as the user picks them, its building, floor and house. applyWithPhone asks for the householder's phone.
 */
public class RegionVillageBean implements Parcelable {
    @SerializedName("Id")
    public String id;
    @SerializedName("Name")
    public String name;
    @SerializedName("Address")
    public String address;
    @SerializedName("AreaName")
    public String areaName;
    @SerializedName("IsApplyWithoutLock")
    public boolean isApplyWithoutLock;
    @SerializedName("BuildingId")
    public String buildingId;
    @SerializedName("BuildingName")
    public String buildingName;
    @SerializedName("FloorId")
    public String floorId;
    @SerializedName("FloorName")
    public String floorName;
    @SerializedName("HouseId")
    public String houseId;
    @SerializedName("HouseName")
    public String houseName;
    @SerializedName("ApplyWithPhone")
    public boolean applyWithPhone;
    @SerializedName("HouseholderPhone")
    public String householderPhone;

    public RegionVillageBean() {
    }

    /**
     * Null strings written by writeToParcel come back as null here, so unset building, floor or
     * house ids stay unset after unparcelling.
     */
    protected RegionVillageBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        areaName = in.readString();
        // Booleans travel through the parcel as one byte, 1 for true and 0 for false. Any non-zero
        // byte reads back as true.
        isApplyWithoutLock = in.readByte() != 0;
        buildingId = in.readString();
        buildingName = in.readString();
        floorId = in.readString();
        floorName = in.readString();
        houseId = in.readString();
        houseName = in.readString();
        // This must stay the twelfth value read, matching the second writeByte in writeToParcel;
        // householderPhone follows it.
        applyWithPhone = in.readByte() != 0;
        householderPhone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(areaName);
        dest.writeByte((byte) (isApplyWithoutLock ? 1 : 0));
        dest.writeString(buildingId);
        dest.writeString(buildingName);
        dest.writeString(floorId);
        dest.writeString(floorName);
        dest.writeString(houseId);
        dest.writeString(houseName);
        dest.writeByte((byte) (applyWithPhone ? 1 : 0));
        dest.writeString(householderPhone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegionVillageBean> CREATOR = new Creator<RegionVillageBean>() {
        @Override
        public RegionVillageBean createFromParcel(Parcel in) {
            return new RegionVillageBean(in);
        }

        @Override
        public RegionVillageBean[] newArray(int size) {
            return new RegionVillageBean[size];
        }
    };
}
