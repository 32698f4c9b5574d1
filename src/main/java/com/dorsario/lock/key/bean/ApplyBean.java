/*
 * An application record that Gson fills from JSON keys such as "CreateTime" and "State" and that
 * Android can pass between components as a Parcelable. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them (id, createTime, villageName, stateName, state), and
 * CREATOR rebuilds instances through that constructor.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 申请记录
 */
public class ApplyBean implements Parcelable {

  @SerializedName("CreateTime")
  public long createTime;
  @SerializedName("VillageName")
  public String villageName;
  @SerializedName("StateName")
  public String stateName;
  @SerializedName("Id")
  public String id;
  @SerializedName("State")
  public int state;

  public ApplyBean() {
  }

  /**
   * The read order must match writeToParcel exactly, because a field added to only one side shifts
   * every later read.
   */
  protected ApplyBean(Parcel in) {
    id = in.readString();
    createTime = in.readLong();
    villageName = in.readString();
    stateName = in.readString();
    state = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeLong(createTime);
    dest.writeString(villageName);
    dest.writeString(stateName);
    dest.writeInt(state);
  }

  public static final Creator<ApplyBean> CREATOR = new Creator() {
    public ApplyBean readBean(Parcel in) {
      return new ApplyBean(in);
    }

    public ApplyBean[] newBeanArray(int size) {
      return new ApplyBean[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
      return readBean(source);
    }

    @Override
    public Object[] newArray(int size) {
      return newBeanArray(size);
    }
  };
}
