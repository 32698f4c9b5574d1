/*
 * Holds one advertisement's id, image address, target address and pixel size. Gson fills these
 * from JSON through the serialized names. The record also moves between Android components as a
 * Parcelable, with an optional decoded bitmap that travels only through the Parcel.
 */
package com.dorsario.lock.ad.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 广告信息
 */

public class AdBean implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("ImageURL")
    public String ImageURL;
    @SerializedName("ADURL")
    public String ADURL;
    @SerializedName("Width")
    public int Width;
    @SerializedName("Height")
    public int Height;
    /**
     * Transient, so Gson neither reads nor writes it, while the Parcel path still carries it; a
     * null bitmap is written and read back as null.
     */
    public transient Bitmap mBitmap;


    public AdBean() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. RedPackageBean depends on this order,
     * because it reads its own fields right after calling this constructor.
     */
    protected AdBean(Parcel in) {
        id = in.readString();
        ImageURL = in.readString();
        ADURL = in.readString();
        Width = in.readInt();
        Height = in.readInt();
        mBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ImageURL);
        dest.writeString(ADURL);
        dest.writeInt(Width);
        dest.writeInt(Height);
        dest.writeParcelable(mBitmap, flags);
    }

    public static final Creator<AdBean> CREATOR = new Creator<AdBean>() {
        @Override
        public AdBean createFromParcel(Parcel in) {
            return new AdBean(in);
        }

        @Override
        public AdBean[] newArray(int size) {
            return new AdBean[size];
        }
    };

}
