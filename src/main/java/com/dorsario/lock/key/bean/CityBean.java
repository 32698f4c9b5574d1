/*
 * A city entry that Gson parses and Parcels carry, with a lazily derived first letter used for
 * alphabetic grouping. getSortLetter turns the first character of the name into pinyin with the
 * pinyinhelper library and caches the uppercased first letter in sortLetter, or "#" when that
 * letter is not A–Z. Because sortLetter is also parcelled, a cached letter survives the trip.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class CityBean implements Parcelable {
  @SerializedName("Id")
  public String id;
  @SerializedName("Name")
  public String name;
  @SerializedName("IsApplyWithoutLock")
  public boolean canApply;
  @SerializedName("Latitude")
  public double latigude;//纬度
  @SerializedName("Longitude")
  public double longitude;//经度
  /**
   * Filled lazily by getSortLetter or restored from a parcel, and stays null while name is empty.
   */
  public String sortLetter;

  public CityBean() {
  }

  protected CityBean(Parcel in) {
    id = in.readString();
    name = in.readString();
    canApply = in.readByte() != 0;
    latigude = in.readDouble();
    longitude = in.readDouble();
    sortLetter = in.readString();
  }

  private void getSort(String name) {
    if (TextUtils.isEmpty(name)) return;
    String pinyin = com.github.promeg.pinyinhelper.Pinyin.toPinyin(name.charAt(0));
    String sort = pinyin.substring(0, 1).toUpperCase();
    if (sort.matches("[A-Z]")) {
      sortLetter = sort;
    } else {
      sortLetter = "#";
    }
  }

  /**
   * Computes the letter once and caches it. For example, pinyin "bei" gives "b", which uppercases
   * to "B" and matches [A-Z]. An empty or null name returns null without caching anything, so
   * later calls try again once a name is set.
   */
  public String getSortLetter() {
    if (sortLetter == null) {
      if (TextUtils.isEmpty(name)) return null;
      String pinyin = com.github.promeg.pinyinhelper.Pinyin.toPinyin(name.charAt(0));
      String sort = pinyin.substring(0, 1).toUpperCase();
      if (sort.matches("[A-Z]")) {
        sortLetter = sort;
      } else {
        sortLetter = "#";
      }
    }
    return sortLetter;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeByte((byte) (canApply ? 1 : 0));
    dest.writeDouble(latigude);
    dest.writeDouble(longitude);
    dest.writeString(sortLetter);
  }

  public static final Creator<CityBean> CREATOR = new Creator() {
    public CityBean readBean(Parcel in) {
      return new CityBean(in);
    }

    public CityBean[] newBeanArray(int size) {
      return new CityBean[size];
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
