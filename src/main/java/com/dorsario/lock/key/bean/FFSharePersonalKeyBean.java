/*
 * A personal shared-key record holding a lock's type, alias, MAC address, key secret, lock code
 * and user id. Gson reads it from JSON, and Android passes it between components as a Parcelable.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 个人分享秘钥实体类
 */
public class FFSharePersonalKeyBean implements Parcelable {

  @SerializedName("LockType")
  public String lockType; // 锁类型
  @SerializedName("Alias")
  public String alias; // 锁别名
  @SerializedName("Mac")
  public String mac; // Mac地址
  /**
   * Its JSON key is the lowercase-initial "keySecret", unlike the capitalised keys of the other
   * fields, so payloads must use that exact spelling.
   */
  @SerializedName("keySecret")
  public String cipher; // 钥匙秘钥
  @SerializedName("LockCode")
  public String lockCode;
  @SerializedName("UserId")
  public String userId;

  public FFSharePersonalKeyBean() {

  }

  /**
   * Reads the six strings in the same order writeToParcel writes them, so change both sides
   * together.
   */
  protected FFSharePersonalKeyBean(Parcel in) {
    lockType = in.readString();
    alias = in.readString();
    mac = in.readString();
    cipher = in.readString();
    lockCode = in.readString();
    userId = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(lockType);
    dest.writeString(alias);
    dest.writeString(mac);
    dest.writeString(cipher);
    dest.writeString(lockCode);
    dest.writeString(userId);
  }

  public static final Creator<FFSharePersonalKeyBean> CREATOR = new Creator() {
    public FFSharePersonalKeyBean readBean(Parcel in) {
      return new FFSharePersonalKeyBean(in);
    }

    public FFSharePersonalKeyBean[] newBeanArray(int size) {
      return new FFSharePersonalKeyBean[size];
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
