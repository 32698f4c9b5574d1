/*
 * Holds one label record, filled by Gson from the JSON keys named in the SerializedName
 * annotations and passed between Android components as a Parcelable. CREATOR is the hook Android
 * uses to rebuild instances from a parcel, and it delegates to the parcel constructor.
 */
package com.dorsario.lock.user.userinfo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GuideLabelBean implements Parcelable {
    @SerializedName("Id")
    public String id;
    @SerializedName("LabelName")
    public String labelName;
    @SerializedName("Size")
    public float labelsize;
    @SerializedName("IsCenter")
    public int isCenter;

    public GuideLabelBean() {
    }

    /**
     * Reads id, labelName, labelsize and isCenter in the same order writeToParcel writes them;
     * changing the order on one side only shifts every later field.
     */
    protected GuideLabelBean(Parcel in) {
        this.id = in.readString();
        this.labelName = in.readString();
        this.labelsize = in.readFloat();
        this.isCenter = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.labelName);
        dest.writeFloat(this.labelsize);
        dest.writeInt(this.isCenter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuideLabelBean> CREATOR = new Creator<GuideLabelBean>() {
        @Override
        public GuideLabelBean createFromParcel(Parcel source) {
            return new GuideLabelBean(source);
        }

        @Override
        public GuideLabelBean[] newArray(int size) {
            return new GuideLabelBean[size];
        }
    };

    @Override
    public String toString() {
        // Debug text only; fields are joined as they are, so a null id or labelName prints as
        // "null".
        return "[  id = " + this.id + " labelName = " + labelName + " labelsize = " + this.labelsize + " isCenter = " + this.isCenter + " ]";
    }
}
