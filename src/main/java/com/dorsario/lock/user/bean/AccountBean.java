/*
 * Holds an account's balance, coupon count and score, with the JSON keys for Gson set by the
 * serialized names. It can be passed through an Android Parcel and rebuilt by the static creator.
 */
package com.dorsario.lock.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AccountBean implements Parcelable {

    @SerializedName("Balance")
    public double balance;
    @SerializedName("CouponCount")
    public int couponCount;
    @SerializedName("Score")
    public int score;

    public AccountBean() {
    }

    /**
     * Reads fields in the same order that writeToParcel writes them, balance first and then coupon
     * count, so the two methods must change together.
     */
    protected AccountBean(Parcel in) {
        balance = in.readDouble();
        couponCount = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel has no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(balance);
        dest.writeInt(couponCount);
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<AccountBean> CREATOR = new Parcelable.Creator<AccountBean>() {
        @Override
        public AccountBean createFromParcel(Parcel in) {
            return new AccountBean(in);
        }

        @Override
        public AccountBean[] newArray(int size) {
            return new AccountBean[size];
        }
    };
}
