/*
 * Firmware update information that Gson parses from short JSON keys ("I", "M", "T", "Ha", "Da",
 * "Uc") and that Android carries between components as a Parcelable. The parcel order is flag,
 * md5, type, update code, download address, then html address, which differs from the field
 * declaration order; both parcel methods follow it.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 更新说明的相关信息
 */
public class FirmwareBean implements Parcelable {
  /**
   * 标志是否有新的固件包(是否需要更新)
   * true：有新的固件包
   * false：没有新的固件包
   */
  @SerializedName("I")
  public boolean isUpdate = false;
  /**
   * 文件的md5值，用于校验
   */
  @SerializedName("M")
  public String md5;
  /**
   * 文件类型
   */
  @SerializedName("T")
  public int fileType;
  /**
   * Html更新说明的文件地址
   */
  @SerializedName("Ha")
  public String htmlAddress;
  /**
   * 文件的下载地址
   */
  @SerializedName("Da")
  public String downloadAddress;

  /**
   * Mapped from the "Uc" key and parcelled directly after fileType.
   */
  @SerializedName("Uc")
  public String updateCode;

  public FirmwareBean() {
  }

  /**
   * Follows writeToParcel's order rather than the field order above, so keep the two in step when
   * adding fields.
   */
  protected FirmwareBean(Parcel in) {
    isUpdate = in.readByte() != 0;
    md5 = in.readString();
    fileType = in.readInt();
    updateCode = in.readString();
    downloadAddress = in.readString();
    htmlAddress = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (isUpdate ? 1 : 0));
    dest.writeString(md5);
    dest.writeInt(fileType);
    dest.writeString(updateCode);
    dest.writeString(downloadAddress);
    dest.writeString(htmlAddress);
  }

  public static final Creator<FirmwareBean> CREATOR = new Creator() {
    public FirmwareBean readBean(Parcel in) {
      return new FirmwareBean(in);
    }

    public FirmwareBean[] newBeanArray(int size) {
      return new FirmwareBean[size];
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
