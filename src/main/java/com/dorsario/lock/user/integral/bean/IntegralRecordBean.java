/*
 * Holds one score record whose source type, date and score are all strings. Gson fills the fields
 * from the JSON keys named in the annotations. Parcelable lets an instance travel between Android
 * components by writing and reading the three strings in a fixed order.
 */
package com.dorsario.lock.user.integral.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IntegralRecordBean implements Parcelable {
    public static final Creator<IntegralRecordBean> CREATOR = new Creator<IntegralRecordBean>() {
        @Override
        public IntegralRecordBean createFromParcel(Parcel source) {
            return new IntegralRecordBean(source);
        }

        @Override
        public IntegralRecordBean[] newArray(int size) {
            return new IntegralRecordBean[size];
        }
    };
    @SerializedName(value = "FromType")
    public String type;
    @SerializedName(value = "GetDate")
    public String date;
    @SerializedName(value = "Score")
    public String score;

    /**
     * Reads type, date and score in exactly the order writeToParcel writes them. Changing one
     * order without the other swaps field values silently.
     */
    protected IntegralRecordBean(Parcel in) {
        this.type = in.readString();
        this.date = in.readString();
        this.score = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.date);
        dest.writeString(this.score);
    }
}
