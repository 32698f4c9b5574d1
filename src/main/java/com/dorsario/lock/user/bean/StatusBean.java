/*
 * Carries one integer status, read from the JSON key NoDisturb, and passes it through a Parcel as
 * a single int.
 */
package com.dorsario.lock.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StatusBean implements Parcelable {
    /**
     * The field name differs from its JSON key, so Gson matches on NoDisturb and not on status.
     */
    @SerializedName("NoDisturb")
    public int status;


    protected StatusBean(Parcel in) {
        status= in.readInt();
    }

    public static final Creator<StatusBean> CREATOR = new Creator<StatusBean>() {
        @Override
        public StatusBean createFromParcel(Parcel in) {
            return new StatusBean(in);
        }

        @Override
        public StatusBean[] newArray(int size) {
            return new StatusBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
    }
}
