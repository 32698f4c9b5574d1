/*
 * Holds one door-lock opening record, filled from JSON by the keys given in SerializedName and
 * sent between Android components as a Parcel. OpenType is expected to match one of the OPENTYPE_
 * constants. writeToParcel and the Parcel constructor handle the nine fields in one fixed order,
 * so adding or reordering a field needs the same change in both, or later fields are read into the
 * wrong slots.
 */
package com.dorsario.lock.user.smartdoor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 智能门锁开门记录
 */

public class SmartDoorDeviceLog implements Parcelable {
    //卡片开门
    public static final int OPENTYPE_CARD = 0;
    //临时密码开门
    public static final int OPENTYPE_ONETIME = 1;
    //远程开门
    public static final int OPENTYPE_APP_REMOTE = 2;
    //键盘开门
    public static final int OPENTYPE_KEYBORAD = 3;
    //人脸识别开门
    public static final int OPENTYPE_FACE = 4;
    //指纹识别开门
    public static final int OPENTYPE_FINGERPRINT = 5;
    //普通密码开门
    public static final int OPENTYPE_NORMAL_PWD = 6;
    //呼叫开门
    public static final int OPENTYPE_DTMF = 7;
    //蓝牙开门
    public static final int OPENTYPE_APP_BLUETOOTH = 8;

    /**
     * OpenType : 0
     * DeviceId : 1001
     * Mac :
     * Type : 0100
     * Name : 大门
     * Location : 大学城校区
     * Mobile :
     * Time : 1498549183000
     * Result : 1
     */

    @SerializedName(value = "OpenType")
    public int OpenType;
    @SerializedName(value = "DeviceId")
    public String DeviceId;
    @SerializedName(value = "Mac")
    public String Mac;
    @SerializedName(value = "Type")
    public String Type;
    @SerializedName(value = "Name")
    public String Name;
    @SerializedName(value = "Location")
    public String Location;
    @SerializedName(value = "Mobile")
    public String Mobile;
    /**
     * Kept as a long because values such as the sample 1498549183000 exceed the int range.
     */
    @SerializedName(value = "Time")
    public long Time;
    @SerializedName(value = "Result")
    public int Result;

    /**
     * Reads in the exact order writeToParcel writes: one int, six strings, one long, one int.
     */
    protected SmartDoorDeviceLog(Parcel in) {
        OpenType = in.readInt();
        DeviceId = in.readString();
        Mac = in.readString();
        Type = in.readString();
        Name = in.readString();
        Location = in.readString();
        Mobile = in.readString();
        Time = in.readLong();
        Result = in.readInt();
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel; it must stay public
     * static final and named CREATOR.
     */
    public static final Creator<SmartDoorDeviceLog> CREATOR = new Creator<SmartDoorDeviceLog>() {
        @Override
        public SmartDoorDeviceLog createFromParcel(Parcel in) {
            return new SmartDoorDeviceLog(in);
        }

        @Override
        public SmartDoorDeviceLog[] newArray(int size) {
            return new SmartDoorDeviceLog[size];
        }
    };

    @Override
    public String toString() {
        // Numeric fields are wrapped in quotes too, so they print like text values, e.g.
        // OpenType='2'.
        return "SmartDoorDeviceLog{" +
                "OpenType='" + OpenType + '\'' +
                ", DeviceId='" + DeviceId + '\'' +
                ", Mac='" + Mac + '\'' +
                ", Type='" + Type + '\'' +
                ", Name='" + Name + '\'' +
                ", Location='" + Location + '\'' +
                ", Mobile='" + Mobile + '\'' +
                ", Time='" + Time + '\'' +
                ", Result='" + Result + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout that the constructor above depends
        // on.
        dest.writeInt(OpenType);
        dest.writeString(DeviceId);
        dest.writeString(Mac);
        dest.writeString(Type);
        dest.writeString(Name);
        dest.writeString(Location);
        dest.writeString(Mobile);
        dest.writeLong(Time);
        dest.writeInt(Result);
    }
}
