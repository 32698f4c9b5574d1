package com.dorsario.lock.community.visitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the fields from the "Name" and "CountryCode" keys, and the object can also travel
 * between screens as a Parcelable.
 */
public class CountryCodeBean implements Parcelable {
    @SerializedName("Name")
    public String name;

    @SerializedName("CountryCode")
    public String countryCode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: name first, then
        // countryCode.
        dest.writeString(this.name);
        dest.writeString(this.countryCode);
    }

    public CountryCodeBean() {
    }

    public CountryCodeBean(String name, String code) {
        this.name = name;
        this.countryCode = code;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; changing one order without the
     * other swaps the values.
     */
    protected CountryCodeBean(Parcel in) {
        this.name = in.readString();
        this.countryCode = in.readString();
    }

    public static final Parcelable.Creator<CountryCodeBean> CREATOR = new Parcelable.Creator<CountryCodeBean>() {
        @Override
        public CountryCodeBean createFromParcel(Parcel source) {
            return new CountryCodeBean(source);
        }

        @Override
        public CountryCodeBean[] newArray(int size) {
            return new CountryCodeBean[size];
        }
    };
}
