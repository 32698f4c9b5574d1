/*
 * Carries version-update data that Gson decodes from short JSON keys, and passes it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same eight fields in the same order, because a Parcel is read by position, not by name.
 */
package com.dorsario.lock.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VersionUpdateBean implements Parcelable {

    @SerializedName("Cv")
    public String currentVersion;
    @SerializedName("I")
    public boolean isUpdate = false;
    @SerializedName("M")
    public String md5;
    @SerializedName("T")
    public int fileType;
    @SerializedName("Uc")
    public String updateCode;
    @SerializedName("Da")
    public String downloadAddress;
    @SerializedName("Ha")
    public String htmlAddress;
    @SerializedName("Description")
    public String description;

    public VersionUpdateBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding, removing or reordering a field
     * in one without the other shifts every later read.
     */
    protected VersionUpdateBean(Parcel in) {
        currentVersion = in.readString();
        isUpdate = in.readByte() != 0;
        md5 = in.readString();
        fileType = in.readInt();
        updateCode = in.readString();
        downloadAddress = in.readString();
        htmlAddress = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentVersion);
        // The flag is stored as a single byte, 1 for true and 0 for false, and the constructor
        // treats any nonzero byte as true.
        dest.writeByte((byte) (isUpdate ? 1 : 0));
        dest.writeString(md5);
        dest.writeInt(fileType);
        dest.writeString(updateCode);
        dest.writeString(downloadAddress);
        dest.writeString(htmlAddress);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<VersionUpdateBean> CREATOR = new Parcelable.Creator<VersionUpdateBean>() {
        @Override
        public VersionUpdateBean createFromParcel(Parcel in) {
            // Both Creator methods delegate to helpers, so unparceling always goes through the
            // protected Parcel constructor.
            return readFromParcel(in);
        }

        @Override
        public VersionUpdateBean[] newArray(int size) {
            return newBeanArray(size);
        }

        public VersionUpdateBean readFromParcel(Parcel in) {
            return new VersionUpdateBean(in);
        }

        public VersionUpdateBean[] newBeanArray(int size) {
            return new VersionUpdateBean[size];
        }
    };

}
