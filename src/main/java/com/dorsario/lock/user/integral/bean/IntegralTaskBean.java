package com.dorsario.lock.user.integral.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a task id and its finish flag as ints, which Gson fills from TaskId and IsFinish. The
 * instance is parcelled as two ints so it can cross Android component boundaries.
 */
public class IntegralTaskBean implements Parcelable {
    public static final Creator<IntegralTaskBean> CREATOR = new Creator<IntegralTaskBean>() {
        @Override
        public IntegralTaskBean createFromParcel(Parcel source) {
            return new IntegralTaskBean(source);
        }

        @Override
        public IntegralTaskBean[] newArray(int size) {
            return new IntegralTaskBean[size];
        }
    };
    @SerializedName(value = "TaskId")
    public int taskId;
    @SerializedName(value = "IsFinish")
    public int isFinish;

    /**
     * Reads taskId, then isFinish, which is the same order writeToParcel writes them. Swapping
     * either side would exchange the two values.
     */
    protected IntegralTaskBean(Parcel in) {
        this.taskId = in.readInt();
        this.isFinish = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.taskId);
        dest.writeInt(this.isFinish);
    }
}
