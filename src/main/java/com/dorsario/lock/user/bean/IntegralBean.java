/*
 * Wraps a score kept as a string, with Score as its JSON key, and passes it through a Parcel as
 * one string.
 */
package com.dorsario.lock.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IntegralBean implements Parcelable {

    public  @SerializedName("Score") String score;

    /**
     * The only constructor declared reads the single string that writeToParcel writes.
     */
    protected IntegralBean(Parcel in) {
        score = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(score);
    }

    public static final Parcelable.Creator<IntegralBean> CREATOR = new Parcelable.Creator<IntegralBean>() {
        @Override
        public IntegralBean createFromParcel(Parcel in) {
            return new IntegralBean(in);
        }

        @Override
        public IntegralBean[] newArray(int size) {
            return new IntegralBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
