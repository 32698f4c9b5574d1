/*
 * A house record with its building, floor, admin and invitation flags, lock authorisations and key
 * list, read by Gson and sent through Parcels. As a ListDiffUtils.Differentiable, it counts as
 * changed against another house when their ids differ or when ListDiffUtils.diff reports any
 * change between their key lists. keyBeanList and keyIds have no SerializedName annotation, so
 * Gson maps them by their field names.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorsario.lock.login.bean.LockAuth;
import com.dorsario.lock.utils.ListDiffUtils;

import java.util.ArrayList;

public class HouseBean implements Parcelable, ListDiffUtils.Differentiable<HouseBean> {
  @SerializedName("Id")
  public String id;
  @SerializedName("Name")
  public String name;
  @SerializedName("BuildingId")
  public String buildingId;
  @SerializedName("BuildingName")
  public String buildingName;
  @SerializedName("FloorId")
  public String floorId;
  @SerializedName("FloorName")
  public String floorName;
  @SerializedName("IsInviting")
  public boolean isInviting = false;
  @SerializedName("IsAdmin")
  public boolean isAdmin = false;
  @SerializedName("KeyCount")
  public int keyCount = 0;
  /**
   * Null by default, and a null list survives parceling because writeTypedList and
   * createTypedArrayList carry null through.
   */
  @SerializedName("Keys")
  public ArrayList<LockAuth> keys = null;
  @SerializedName("Address")
  public String address;
  /**
   * This is the list that difference compares, not the annotated keys list; it is parcelled right
   * after keys.
   */
  public ArrayList<KeyBean> keyBeanList = null;
  public String keyIds;

  @SerializedName("HouseAuthType")
  public String HouseAuthType;
  /**
   * #每日入住时间
   */
  @SerializedName("CheckInTime")
  public long CheckInTime;

  /**
   * #每日退房时间
   */
  @SerializedName("CheckOutTime")
  public long CheckOutTime;
  /**
   * #邀请上限
   */
  @SerializedName("ApplyInviteDayLimit")
  public int ApplyInviteDayLimit;

  public HouseBean() {
  }

  /**
   * Reads all seventeen values in writeToParcel's order. The two typed lists need LockAuth.CREATOR
   * and KeyBean.CREATOR to match the element types that were written.
   */
  protected HouseBean(Parcel in) {
    id = in.readString();
    name = in.readString();
    buildingId = in.readString();
    buildingName = in.readString();
    floorId = in.readString();
    floorName = in.readString();
    isInviting = in.readByte() != 0;
    isAdmin = in.readByte() != 0;
    keyCount = in.readInt();
    keys = in.createTypedArrayList(LockAuth.CREATOR);
    keyBeanList = in.createTypedArrayList(KeyBean.CREATOR);
    address = in.readString();
    keyIds = in.readString();
    HouseAuthType = in.readString();
    CheckInTime = in.readLong();
    CheckOutTime = in.readLong();
    ApplyInviteDayLimit = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(buildingId);
    dest.writeString(buildingName);
    dest.writeString(floorId);
    dest.writeString(floorName);
    dest.writeByte((byte) (isInviting ? 1 : 0));
    dest.writeByte((byte) (isAdmin ? 1 : 0));
    dest.writeInt(keyCount);
    dest.writeTypedList(keys);
    dest.writeTypedList(keyBeanList);
    dest.writeString(address);
    dest.writeString(keyIds);
    dest.writeString(HouseAuthType);
    dest.writeLong(CheckInTime);
    dest.writeLong(CheckOutTime);
    dest.writeInt(ApplyInviteDayLimit);
  }

  /**
   * Returns true at once when the ids differ. Otherwise it returns true only when the diff list
   * has at least one entry, so two houses with the same id and identical keys report no change.
   * isSort is passed straight through to ListDiffUtils.diff.
   */
  @Override
  public boolean difference(HouseBean another, boolean isSort) {
    if (!another.id.equals(id)) return true;
    return ListDiffUtils.diff(another.keyBeanList, keyBeanList, isSort).size() > 0;
  }

  public static final Creator<HouseBean> CREATOR = new Creator() {
    public HouseBean readBean(Parcel in) {
      return new HouseBean(in);
    }

    public HouseBean[] newBeanArray(int size) {
      return new HouseBean[size];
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
