/*
 * Groups a lock's device details, a user's authorization and that user's identity into one object
 * read from JSON through SerializedName keys and passed as a Parcel. The outer writeToParcel nests
 * each part with writeParcelable, which records the part's class so readParcelable can rebuild it
 * with the given class loader, and each nested class then writes its own fields. AuthInfo in turn
 * carries a list of AuthTime windows written as a typed list. Every read sequence must mirror its
 * write sequence exactly.
 */
package com.dorsario.lock.user.smartdoor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The only constructors read from a Parcel, so instances come either from the CREATORs or from a
 * JSON library that builds objects without calling a constructor.
 */
public class SmartDoorUserBean implements Parcelable {
    @SerializedName(value = "DeviceInfo")
    public DeviceInfo DeviceInfo;
    @SerializedName(value = "AuthInfo")
    public AuthInfo AuthInfo;
    @SerializedName(value = "UserInfo")
    public UserInfo UserInfo;


    /**
     * Each read uses the nested type's class loader to resolve the class name stored by
     * writeParcelable; a part written as null comes back as null, so any of these three fields can
     * be null.
     */
    protected SmartDoorUserBean(Parcel in) {
        DeviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        AuthInfo = in.readParcelable(AuthInfo.class.getClassLoader());
        UserInfo = in.readParcelable(UserInfo.class.getClassLoader());
    }

    public static final Creator<SmartDoorUserBean> CREATOR = new Creator<SmartDoorUserBean>() {
        @Override
        public SmartDoorUserBean createFromParcel(Parcel in) {
            return new SmartDoorUserBean(in);
        }

        @Override
        public SmartDoorUserBean[] newArray(int size) {
            return new SmartDoorUserBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parts go in the order DeviceInfo, AuthInfo, UserInfo; changing it without changing
        // the constructor breaks unparceling.
        dest.writeParcelable(DeviceInfo, flags);
        dest.writeParcelable(AuthInfo, flags);
        dest.writeParcelable(UserInfo, flags);
    }


    /**
     * Lock device data; every field is a String, including FunctionBits and BlueSignl, so nothing
     * here checks or converts their content.
     */
    public static class DeviceInfo implements Parcelable {
        /**
         * DeviceId : MJ5T17060001
         * Mac :
         * Secret : <secret>
         * Cipher :
         * Location : 3号楼二单元
         * FunctionBits : 63
         * Type : 类型
         * Name : 门锁名字
         * BlueSignl : 蓝牙信号
         */
        @SerializedName(value = "DeviceId")
        public String DeviceId;
        @SerializedName(value = "Mac")
        public String Mac;
        @SerializedName(value = "Secret")
        public String Secret;
        @SerializedName(value = "Cipher")
        public String Cipher;
        @SerializedName(value = "Location")
        public String Location;
        /**
         * Stored as text even though the sample value is numeric; turning it into bits is left to
         * the code that reads it.
         */
        @SerializedName(value = "FunctionBits")
        public String FunctionBits;
        @SerializedName(value = "Type")
        public String Type;
        @SerializedName(value = "Name")
        public String Name;
        @SerializedName(value = "BlueSignl")
        public String BlueSignl;

        /**
         * Nine strings read in the same order writeToParcel writes them; null strings survive the
         * round trip as null.
         */
        protected DeviceInfo(Parcel in) {
            DeviceId = in.readString();
            Mac = in.readString();
            Secret = in.readString();
            Cipher = in.readString();
            Location = in.readString();
            FunctionBits = in.readString();
            Type = in.readString();
            Name = in.readString();
            BlueSignl = in.readString();
        }

        /**
         * This CREATOR is what readParcelable in the outer constructor calls after resolving the
         * stored class name.
         */
        public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
            @Override
            public DeviceInfo createFromParcel(Parcel in) {
                return new DeviceInfo(in);
            }

            @Override
            public DeviceInfo[] newArray(int size) {
                return new DeviceInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(DeviceId);
            dest.writeString(Mac);
            dest.writeString(Secret);
            dest.writeString(Cipher);
            dest.writeString(Location);
            dest.writeString(FunctionBits);
            dest.writeString(Type);
            dest.writeString(Name);
            dest.writeString(BlueSignl);
        }
    }

    /**
     * Authorization data: an id, a list of allowed time windows, and several integer counters and
     * flags taken as-is from JSON.
     */
    public static class AuthInfo implements Parcelable {
        @SerializedName(value = "AuthId")
        public String AuthId;
        /**
         * Each entry is an AuthTime window; it is written with writeTypedList, so a null list is
         * read back as null, not as an empty list.
         */
        @SerializedName(value = "Time")
        public List<AuthTime> Time;
        @SerializedName(value = "Times")
        public int Times;
        //当前用余授权次数
        @SerializedName(value = "UseTimes")
        public int UseTimes;
        @SerializedName(value = "TimeLimit")
        public int TimeLimit;
        @SerializedName(value = "NumberLimit")
        public int NumberLimit;
        @SerializedName(value = "IsSecond")
        public int IsSecond;

        protected AuthInfo(Parcel in) {
            AuthId = in.readString();
            // The list must be read right after AuthId and before the five ints, matching
            // writeToParcel.
            Time = in.createTypedArrayList(AuthTime.CREATOR);
            Times = in.readInt();
            UseTimes = in.readInt();
            TimeLimit = in.readInt();
            NumberLimit = in.readInt();
            IsSecond = in.readInt();
        }

        public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {
            @Override
            public AuthInfo createFromParcel(Parcel in) {
                return new AuthInfo(in);
            }

            @Override
            public AuthInfo[] newArray(int size) {
                return new AuthInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(AuthId);
            dest.writeTypedList(Time);
            dest.writeInt(Times);
            dest.writeInt(UseTimes);
            dest.writeInt(TimeLimit);
            dest.writeInt(NumberLimit);
            dest.writeInt(IsSecond);
        }
    }

    /**
     * One time window as a pair of long values, parcelled start first, then end.
     */
    public static class AuthTime implements Parcelable {
        @SerializedName(value = "StartTime")
        public long StartTime;
        @SerializedName(value = "EndTime")
        public long EndTime;

        protected AuthTime(Parcel in) {
            StartTime = in.readLong();
            EndTime = in.readLong();
        }

        /**
         * Used by createTypedArrayList in AuthInfo to rebuild each entry of the Time list.
         */
        public static final Creator<AuthTime> CREATOR = new Creator<AuthTime>() {
            @Override
            public AuthTime createFromParcel(Parcel in) {
                return new AuthTime(in);
            }

            @Override
            public AuthTime[] newArray(int size) {
                return new AuthTime[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(StartTime);
            dest.writeLong(EndTime);
        }
    }

    /**
     * User identity as a mobile number and a name, parcelled mobile first.
     */
    public static class UserInfo implements Parcelable {
        @SerializedName(value = "Mobile")
        public String Mobile;
        @SerializedName(value = "Name")
        public String Name;

        protected UserInfo(Parcel in) {
            Mobile = in.readString();
            Name = in.readString();
        }

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel in) {
                return new UserInfo(in);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Mobile);
            dest.writeString(Name);
        }
    }
}
