/*
 * Holds the single "Registered" string from a JSON reply parsed by Gson and carries it across
 * Android Parcels, where the constructor and writeToParcel each move just that one string.
 */
package com.dorsario.lock.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IsBind implements Parcelable{
    @SerializedName("Registered")
    public String registered;

    /**
     * Only CREATOR calls this; a null registered is written and read back as null.
     */
    protected IsBind(Parcel in) {
        registered = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(registered);
    }

    public static final Creator<IsBind> CREATOR = new Creator<IsBind>() {
        @Override
        public IsBind createFromParcel(Parcel in) {
            return new IsBind(in);
        }

        @Override
        public IsBind[] newArray(int size) {
            return new IsBind[size];
        }
    };
}
