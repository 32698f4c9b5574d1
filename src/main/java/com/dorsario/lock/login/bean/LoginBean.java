/*
 * Carries the logged-in user's profile and session token from the login JSON reply. Gson fills the
 * fields by serialized name, and Parcelable support moves the whole record between Android
 * components field by field in a fixed order.
 */
package com.dorsario.lock.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 登录
 */
public class LoginBean implements Parcelable {

    @SerializedName("Id")
    public String id;

    /**
     * 用户真实姓名
     */
    @SerializedName("Name")
    public String name;

    /**
     * 用户年龄
     */
    @SerializedName("Age")
    public int age;

    @SerializedName("Sex")
    public int sex;

    /**
     * The JSON "Balance" value lands in lockMoney as a double, so fractional amounts keep their
     * decimal part.
     */
    @SerializedName("Balance")
    public double lockMoney;
    /**
     * 手机号
     */
    @SerializedName("MobileNo")
    public String phoneNumber;
    /**
     * 头像url
     */
    @SerializedName("PhotoUrl")
    public String photoUrl;
    /**
     * 用户昵称
     */
    @SerializedName("Nickname")
    public String nickName;

    /**
     * The explicit 0 equals the int default, so a reply without TotalMilliseconds leaves it at 0.
     */
    @SerializedName("TotalMilliseconds")
    public int totalMilliseconds = 0;

    /**
     * 登录成功后返回给客户端的，用于以后的信息交互
     */
    @SerializedName("Token")
    public String token;

    public LoginBean() {
    }

    /**
     * Read order must mirror writeToParcel exactly: two strings, two ints, a double, three
     * strings, an int, then the token string. Any mismatch shifts every later value.
     */
    protected LoginBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        age = in.readInt();
        sex = in.readInt();
        lockMoney = in.readDouble();
        phoneNumber = in.readString();
        photoUrl = in.readString();
        nickName = in.readString();
        totalMilliseconds = in.readInt();
        token = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeInt(sex);
        dest.writeDouble(lockMoney);
        dest.writeString(phoneNumber);
        dest.writeString(photoUrl);
        dest.writeString(nickName);
        dest.writeInt(totalMilliseconds);
        dest.writeString(token);
    }

    public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel in) {
            return new LoginBean(in);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };
}
