/*
 * Describes a device by id, MAC and name, with a list of child devices of the same type, and moves
 * the whole tree across Android Parcels. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and the nested list is written and read recursively through CREATOR.
 */
package com.dorsario.lock.user.smartdoor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * @description 智能设备
 */

public class SmartDeviceBean implements Parcelable {
    private String Id, Mac, Name;
    /**
     * May be null when unset; callers reading through getSubDeviceList get an empty list instead.
     */
    private ArrayList<SmartDeviceBean> SubDeviceList;//子硬件 若没有则是空数组

    protected SmartDeviceBean(Parcel in) {
        Id = in.readString();
        Mac = in.readString();
        Name = in.readString();
        SubDeviceList = in.createTypedArrayList(SmartDeviceBean.CREATOR);
    }

    public static final Creator<SmartDeviceBean> CREATOR = new Creator<SmartDeviceBean>() {
        @Override
        public SmartDeviceBean createFromParcel(Parcel in) {
            return new SmartDeviceBean(in);
        }

        @Override
        public SmartDeviceBean[] newArray(int size) {
            return new SmartDeviceBean[size];
        }
    };

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getMac() {
        return Mac;
    }

    public void setMac(String mac) {
        Mac = mac;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public ArrayList<SmartDeviceBean> getSubDeviceList() {
        // Returns a fresh empty list when the field is null, so adding to that result stores
        // nothing in this object.
        return SubDeviceList == null ? new ArrayList<SmartDeviceBean>() : SubDeviceList;
    }

    public void setSubDeviceList(ArrayList<SmartDeviceBean> subDeviceList) {
        SubDeviceList = subDeviceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Mac);
        dest.writeString(Name);
        dest.writeTypedList(SubDeviceList);
    }
}
