/*
 * Extends the ad record with amount, total amount, times and address strings read from JSON. In a
 * Parcel these four strings come after the inherited fields.
 */
package com.dorsario.lock.ad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RedPackageBean extends AdBean implements Parcelable {

    @SerializedName("Amount")
    public String amount;

    @SerializedName("TotalAmount")
    public String totalAmount;

    @SerializedName("Times")
    public String times;

    @SerializedName("URL")
    public String url;


    public RedPackageBean() {
    }

    /**
     * super(in) must run first, because writeToParcel writes the base fields before the four extra
     * strings; these reads follow that layout.
     */
    protected RedPackageBean(Parcel in) {
        super(in);
        amount = in.readString();
        totalAmount = in.readString();
        times = in.readString();
        url = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(amount);
        dest.writeString(totalAmount);
        dest.writeString(times);
        dest.writeString(url);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Hides AdBean.CREATOR. When a RedPackageBean is written with writeParcelable, the stored
     * class name points the reader here, so the four extra strings are read back too.
     */
    public static final Creator<RedPackageBean> CREATOR = new Creator<RedPackageBean>() {
        @Override
        public RedPackageBean createFromParcel(Parcel in) {
            return new RedPackageBean(in);
        }

        @Override
        public RedPackageBean[] newArray(int size) {
            return new RedPackageBean[size];
        }
    };
}
