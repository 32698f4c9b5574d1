/*
 * Holds an uploaded file's URL and key as Gson reads them from JSON, and lets them pass between
 * Android components as a Parcelable.
 */
package com.dorsario.lock.network.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UploadBean implements Parcelable {

    @SerializedName("FileUrl")
    public String fileUrl;

    @SerializedName("FileKey")
    public String fileKey;

    public UploadBean() {
    }

    /**
     * Reads in the exact order writeToParcel writes, URL then key; changing one side without the
     * other swaps the two values.
     */
    protected UploadBean(Parcel in) {
        fileUrl = in.readString();
        fileKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileUrl);
        dest.writeString(fileKey);
    }

    public static final Creator<UploadBean> CREATOR = new Creator<UploadBean>() {
        @Override
        public UploadBean createFromParcel(Parcel in) {
            return new UploadBean(in);
        }

        @Override
        public UploadBean[] newArray(int size) {
            // The returned array holds only nulls until it is filled.
            return new UploadBean[size];
        }
    };
}
