/*
 * Carries a user's name, birth date and id, filled by Gson from the Name, BirthDate and Id keys
 * and sent between Android components as a Parcelable. writeToParcel and the parcel constructor
 * must keep the same field order: all three fields are strings, so a swap would go undetected.
 */
package com.dorsario.lock.user.userinfo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GuideUserinfoBean implements Parcelable {
    @SerializedName(value = "Name")
    public String name;
    @SerializedName(value = "BirthDate")
    public String birthDate;
    @SerializedName(value = "Id")
    public String id;

    public GuideUserinfoBean() {
    }

    protected GuideUserinfoBean(Parcel in) {
        this.name = in.readString();
        this.birthDate = in.readString();
        this.id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.birthDate);
        dest.writeString(this.id);
    }

    public static final Creator<GuideUserinfoBean> CREATOR = new Creator<GuideUserinfoBean>() {
        @Override
        public GuideUserinfoBean createFromParcel(Parcel source) {
            return new GuideUserinfoBean(source);
        }

        @Override
        public GuideUserinfoBean[] newArray(int size) {
            return new GuideUserinfoBean[size];
        }
    };
}
