/*
 * Carries a stored key log between Android components as a Parcelable. The Parcel constructor
 * reads recordId, createTime, result and data in exactly the order writeToParcel writes them.
 * Changing the order or type in one requires the same change in the other, or fields are read from
 * the wrong offsets.
 */
package com.dorsario.lock.library.domain;

import android.os.Parcel;
import android.os.Parcelable;

/** A key log waiting in KeyReportDb for upload: when, the result code, and the log as JSON. */
public class DBKeyLogBean implements Parcelable {
    public int recordId;
    public long createTime;
    public int result;
    public String data;

    public DBKeyLogBean() {
    }

    /**
     * recordId is not set here and stays 0 until assigned.
     */
    public DBKeyLogBean(long createTime, int result, String data) {
        this.createTime = createTime;
        this.result = result;
        this.data = data;
    }

    protected DBKeyLogBean(Parcel in) {
        recordId = in.readInt();
        createTime = in.readLong();
        result = in.readInt();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordId);
        dest.writeLong(createTime);
        dest.writeInt(result);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the bean carries no file descriptors.
        return 0;
    }

    public static final Creator<DBKeyLogBean> CREATOR = new Creator<DBKeyLogBean>() {
        @Override
        public DBKeyLogBean createFromParcel(Parcel in) {
            return new DBKeyLogBean(in);
        }

        @Override
        public DBKeyLogBean[] newArray(int size) {
            return new DBKeyLogBean[size];
        }
    };
}
