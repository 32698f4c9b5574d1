/*
 * Wraps a scanned Bluetooth device with its signal strength and, at construction, derives a door
 * category and a display name from that device. Beans order by RSSI, count as equal when their
 * device addresses match, and parcel every field, storing the category as its enum ordinal or -1
 * for null.
 */
package com.dorsario.lock.key.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorsario.baselib.util.AppContextHolder;
import com.dorsario.lock.library.util.Utils;

/**
 * 蓝牙设备
 */

public class DeviceBean implements Parcelable, Comparable<DeviceBean> {
  /**
   * 设备蓝牙对象
   */
  public BluetoothDevice device;
  /**
   * 蓝牙信号强度
   */
  public int rssi = -1;
  /**
   * 是否已经配对
   */
  public boolean isBounded = false;
  /**
   * 是否是基于BLE
   */
  public boolean isBLEDevice = false;
  /**
   * 蓝牙门禁类型
   */
  public KeyType deviceType;
  /**
   * 蓝牙名称
   */
  public String bluetoothName;

  /**
   * 枚举蓝牙门禁类型
   */
  public enum KeyType {
    /**
     * 小区门
     */
    VILLAGE,
    /**
     * 家门
     */
    FAMILY,
    /**
     * 公司门
     */
    COMPANY,
    DISUO,
    VILLAGE_PUBLIC,
    HOTEL,
    ELEVATOR_IN,
    TAlk,
    OTHER,
    /**
     * Add new constants after the existing ones: parcels store the ordinal, so reordering the list
     * would change what previously written values decode to.
     */
    FK
  }

  /**
   * Both constructors must set device before calling type() and name(), because both of those read
   * it.
   */
  public DeviceBean(BluetoothDevice device, int rssi) {
    this.device = device;
    this.rssi = rssi;
    deviceType = type();
    bluetoothName = name();
  }

  public DeviceBean(BluetoothDevice device, int rssi, boolean isBounded) {
    this.device = device;
    this.rssi = rssi;
    this.isBounded = isBounded;
    deviceType = type();
    bluetoothName = name();
  }

  /**
   * The checks run in a fixed order and the first true one decides, so a device that several
   * checks accept gets the earliest category, for example company before family. A village door
   * whose name passes Utils.hasPrefix002 becomes FK instead of VILLAGE, and a device that matches
   * nothing falls back to OTHER.
   */
  private KeyType type() {
    if (Utils.isCompanyDoor(device, AppContextHolder.getContext())) {
      return KeyType.COMPANY;
    }
    if (Utils.isFamilyDoor(device, AppContextHolder.getContext())) {
      return KeyType.FAMILY;
    }
    if (Utils.isVillageDoor(device, AppContextHolder.getContext())) {
      if (Utils.hasPrefix002(device.getName())) {
        return KeyType.FK;
      }
      return KeyType.VILLAGE;
    }
    if (Utils.isDsDoor(device, AppContextHolder.getContext())) {
      return KeyType.DISUO;
    }
    if (Utils.isVillagePublicDoor(device, AppContextHolder.getContext())) {
      return KeyType.VILLAGE_PUBLIC;
    }
    if (Utils.isHotelDoor(device, AppContextHolder.getContext())) {
      return KeyType.HOTEL;
    }
    if (Utils.isElevatorInDoor(device, AppContextHolder.getContext())) {
      return KeyType.ELEVATOR_IN;
    }
    if (Utils.isTalkDoor(device, AppContextHolder.getContext())) {
      return KeyType.TAlk;
    }
    return KeyType.OTHER;
  }

  /**
   * Uses the MAC address when the advertised name is null or empty. A name of 5 to 15 characters
   * whose fifth character is 'G' has every 'G' replaced, so "ABCDG12" becomes "ABCD000CBF12".
   */
  private String name() {
    String name = device.getName();
    if (TextUtils.isEmpty(name)) {
      name = device.getAddress();
    } else {
      if (name.length() < 16 && name.length() > 4 && name.charAt(4) == 'G') {
        name = name.replace("G", "000CBF");
      }
    }
    return name;
  }

  protected DeviceBean(Parcel in) {
    device = in.readParcelable(BluetoothDevice.class.getClassLoader());
    rssi = in.readInt();
    isBounded = in.readByte() != 0;
    isBLEDevice = in.readByte() != 0;
    int tmpDeviceType = in.readInt();
    deviceType = tmpDeviceType == -1 ? null : KeyType.values()[tmpDeviceType];
    bluetoothName = in.readString();
  }

  /**
   * Returns the sign of the RSSI difference as -1, 0 or 1. With -80 against -60 the difference is
   * -20, which gives -1, so an ascending sort puts the weaker signal first.
   */
  @Override public int compareTo(DeviceBean another) {
    int result = rssi - another.rssi;
    if (result != 0) return result / Math.abs(result);
    return result;
  }

  @Override public boolean equals(Object obj) {
    return obj instanceof DeviceBean
        && ((DeviceBean) obj).device.getAddress().equals(device.getAddress());
  }

  /**
   * Uses only the address, matching equals, so two beans for the same device produce the same
   * hash.
   */
  @Override public int hashCode() {
    int code = 17;
    code = code + device.getAddress().hashCode() * 31;
    return code;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(device, 0);
    dest.writeInt(rssi);
    dest.writeByte((byte) (isBounded ? 1 : 0));
    dest.writeByte((byte) (isBLEDevice ? 1 : 0));
    dest.writeInt(deviceType == null ? -1 : deviceType.ordinal());
    dest.writeString(bluetoothName);
  }

  public static final Creator<DeviceBean> CREATOR = new Creator() {
    public DeviceBean readBean(Parcel in) {
      return new DeviceBean(in);
    }

    public DeviceBean[] newBeanArray(int size) {
      return new DeviceBean[size];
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
