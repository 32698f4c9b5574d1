/*
 * Holds one family member as Gson reads it from a server reply, and carries it between screens as
 * a Parcelable.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A family member of a house or lock that keys can be shared with.
 */
public class KeyFamilyBean implements Parcelable {
    /**
     * Gson maps the JSON keys Id, Name, MobileNo and PhotoUrl onto these fields; a key missing
     * from the reply leaves its field null.
     */
    @SerializedName("Id")
    public String id;
    @SerializedName("Name")
    public String name;
    @SerializedName("MobileNo")
    public String phone;
    @SerializedName("PhotoUrl")
    public String photoUrl;

    public KeyFamilyBean() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; changing only one side
     * scrambles the fields.
     */
    protected KeyFamilyBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        phone = in.readString();
        photoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(photoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyFamilyBean> CREATOR = new Creator<KeyFamilyBean>() {
        @Override
        public KeyFamilyBean createFromParcel(Parcel in) {
            return new KeyFamilyBean(in);
        }

        @Override
        public KeyFamilyBean[] newArray(int size) {
            return new KeyFamilyBean[size];
        }
    };
}
