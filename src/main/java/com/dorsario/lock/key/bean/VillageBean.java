/*
 * Models a residential village and its houses as parsed by Gson. It serves as a list group of
 * HouseBean items and as an item that ListDiffUtils can compare. Key totals come from the houses:
 * getKeyCount sums stored counts, while getAllKeys gathers KeyBean objects and falls back to
 * LockKeyDatabase for houses with none loaded. A Parcel carries every JSON field plus the local
 * recommend, chooseByUser and dataFingerprint values.
 */
package com.dorsario.lock.key.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorsario.lock.adapter.ItemGroup;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.utils.ListDiffUtils;

import java.util.ArrayList;
import java.util.List;

public class VillageBean implements Parcelable, ItemGroup<HouseBean>, ListDiffUtils.Differentiable<VillageBean> {

    @SerializedName("Id")
    public String id;
    @SerializedName("Name")
    public String name;
    /**
     * Latitude, longitude and type start at -1, which remains if the JSON omits the key.
     */
    @SerializedName("Latitude")
    public float latitude = -1;
    @SerializedName("Longitude")
    public float longitude = -1;
    @SerializedName("Address")
    public String address;
    @SerializedName("Type")
    public int type = -1;
    /**
     * Starts empty, so getKeyCount gives 0 and getAllKeys an empty list when no Houses key is
     * parsed.
     */
    @SerializedName("Houses")
    public ArrayList<HouseBean> houses = new ArrayList<>();
    @SerializedName("ProvinceName")
    public String provinceName;
    @SerializedName("CityName")
    public String cityName;
    @SerializedName("IsNeedCheckIn")
    public boolean isNeedCheckIn;
    @SerializedName("ContactNumber")
    public String contactNumber;

    public String recommend = "0"; //是否是推荐的小区
    public boolean chooseByUser; //用户是否选择了下一步按钮
    public String dataFingerprint;   //数据指纹

    public VillageBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field by field. The two booleans
        // travel as single bytes, 1 or 0, and are read back with != 0.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeFloat(this.latitude);
        dest.writeFloat(this.longitude);
        dest.writeString(this.provinceName);
        dest.writeString(this.cityName);
        dest.writeString(this.address);
        dest.writeString(this.contactNumber);
        dest.writeInt(this.type);
        // Pairs with createTypedArrayList(HouseBean.CREATOR) on the read side.
        dest.writeTypedList(this.houses);
        dest.writeByte(isNeedCheckIn ? (byte)1 : 0);
        dest.writeString(this.recommend);
        dest.writeByte(chooseByUser?(byte)1:(byte)0);
        dest.writeString(this.dataFingerprint);
    }

    protected VillageBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.latitude = in.readFloat();
        this.longitude = in.readFloat();
        this.provinceName = in.readString();
        this.cityName = in.readString();
        this.address = in.readString();
        this.contactNumber = in.readString();
        this.type = in.readInt();
        this.houses = in.createTypedArrayList(HouseBean.CREATOR);
        this.isNeedCheckIn = in.readByte() != 0;
        this.recommend = in.readString();
        this.chooseByUser = in.readByte() != 0;
        this.dataFingerprint = in.readString();
    }

    public static final Creator<VillageBean> CREATOR = new Creator<VillageBean>() {
        @Override
        public VillageBean createFromParcel(Parcel source) {
            return new VillageBean(source);
        }

        @Override
        public VillageBean[] newArray(int size) {
            return new VillageBean[size];
        }
    };

    /**
     * Sums each house's stored keyCount field rather than counting loaded KeyBean objects, so
     * houses with counts 2 and 3 give 5.
     */
    public int getKeyCount() {
        int keyCount = 0;
        for (int i = 0; i < houses.size(); i++) {
            keyCount += houses.get(i).keyCount;
        }

        return keyCount;
    }

    public ArrayList<KeyBean> getAllKeys() {
        ArrayList<KeyBean> keys = new ArrayList<>();

        for (int i = 0; i < houses.size(); i++) {
            // Uses a house's loaded keys when it has any. Otherwise it asks LockKeyDatabase for
            // the keys matching the house's keyIds and id.
            if (houses.get(i).keyBeanList != null && houses.get(i).keyBeanList.size() != 0) {
                keys.addAll(houses.get(i).keyBeanList);
            } else {
                keys.addAll(LockKeyDatabase.getInstance().findKeysInHouse(houses.get(i).keyIds,houses.get(i).id,true));
            }
        }

        return keys;
    }

    @Override public String getName() {
        return name;
    }

    @Override public List<HouseBean> getItems() {
        return houses;
    }

    @Override public Object getTag() {
        return null;
    }

    /**
     * Reports a change as soon as the ids differ. With equal ids, the two house lists go to
     * ListDiffUtils with the same calculate flag, and any non-empty result counts as a change.
     */
    @Override public boolean difference(VillageBean o, boolean calculate) {

        if (!o.id.equals(this.id)) {
            return true;
        }
        List result = ListDiffUtils.diff(o.houses, this.houses, calculate);
        return (result.size() > 0); //有变化
    }

}
