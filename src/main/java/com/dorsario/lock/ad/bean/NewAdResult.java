/*
 * Models an ad strategy response: an interval plus a list of ads. Each ad carries ids, titles,
 * image and video addresses, sizes, prices kept as strings, its ad slot, and start and end times.
 * Gson fills both levels from JSON using the serialized names, and both levels implement
 * Parcelable so a whole result can travel in a Bundle or Intent. The outer parcel holds the
 * interval, then the list. Parcel.writeList stores each NewAdBean through its own writeToParcel,
 * and readList rebuilds each one through NewAdBean.CREATOR.
 */
package com.dorsario.lock.ad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 新广告大策略的数据
 */

public class NewAdResult implements Parcelable{

    @SerializedName("IntervalTime")
    public int IntervalTime;


    @SerializedName("ADList")
    public List<NewAdBean> ADList;

    /**
     * Used by Gson and by code that builds a result by hand; ADList stays null until it is
     * assigned.
     */
    public NewAdResult() {
    }

    /**
     * Starts from a fresh ArrayList because readList appends into an existing list. The outer
     * class's loader also loads the nested NewAdBean, and readList uses that loader to find the
     * entry's CREATOR.
     */
    protected NewAdResult(Parcel in) {
        IntervalTime = in.readInt();
        ADList = new ArrayList<>();
        in.readList(ADList, NewAdResult.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in the Parcel constructor: interval first, then
        // the list.
        dest.writeInt(IntervalTime);
        dest.writeList(ADList);
    }

    public static final Creator<NewAdResult> CREATOR = new Creator<NewAdResult>() {
        @Override
        public NewAdResult createFromParcel(Parcel in) {
            return new NewAdResult(in);
        }

        @Override
        public NewAdResult[] newArray(int size) {
            return new NewAdResult[size];
        }
    };



    /**
     * One ad entry. Prices and currency stay strings exactly as received, and the two time fields
     * are longs copied from JSON with no unit conversion here.
     */
    public static class NewAdBean implements Parcelable {

        @SerializedName("RangeId")
        public String RangeId; //    (规则id)

        @SerializedName("ADId")
        public String ADId; //     (广告id)

        @SerializedName("ProjectId")
        public String ProjectId; //    (项目id)

        @SerializedName("ADTitle")
        public String ADTitle; //    (广告标题)

        @SerializedName("ProjectName")
        public String ProjectName; //   (项目名称)

        @SerializedName("ShowType")
        public String ShowType;

        @SerializedName("ImageURL")
        public String ImageURL; //    (图片地址)

        @SerializedName("ADWidth")
        public int ADWidth; //    (广告素材宽度)

        @SerializedName("ADHeight")
        public int ADHeight; //   (广告素材高度)

        @SerializedName("ADURL")
        public String ADURL; //    (广告跳转地址)

        @SerializedName("VideoURL")
        public String VideoURL; //    (视频广告地址)

        @SerializedName("PriceUnitShow")
        public String PriceUnitShow; //    (显示广告单价)

        @SerializedName("PriceUnitAccess")
        public String PriceUnitAccess; //    (打开广告单价)

        @SerializedName("BuyoutPrice")
        public String BuyoutPrice;

        @SerializedName("Currency")
        public String Currency; //  （币种）

        @SerializedName("LocationId")
        public int LocationId; //    广告位id
        @SerializedName("LocationName")
        public String LocationName; //  广告位名称

        @SerializedName("LocationWidth")
        public int LocationWidth; //  广告位素材宽度

        @SerializedName("LocationHeight")
        public int LocationHeight; //    广告位素材高度

        @SerializedName("StartTime")
        public long StartTime; //    广告开始时间（时间戳）

        @SerializedName("EndTime")
        public long EndTime; //    广告结束时间（时间戳）

        @SerializedName("Level")
        public String Level;


        public NewAdBean() {
        }

        /**
         * Reads twenty-two values in the exact order writeToParcel writes them. Strings, ints and
         * longs are interleaved, so a new field must go in at the same position in both methods,
         * or every later value shifts.
         */
        protected NewAdBean(Parcel in) {
            RangeId = in.readString();
            ADId = in.readString();
            ProjectId = in.readString();
            ADTitle = in.readString();
            ProjectName = in.readString();
            ShowType = in.readString();
            ImageURL = in.readString();
            ADWidth = in.readInt();
            ADHeight = in.readInt();
            ADURL = in.readString();
            VideoURL = in.readString();
            PriceUnitShow = in.readString();
            PriceUnitAccess = in.readString();
            BuyoutPrice = in.readString();
            Currency = in.readString();
            LocationId = in.readInt();
            LocationName = in.readString();
            LocationWidth = in.readInt();
            LocationHeight = in.readInt();
            // The two times use readLong to match writeLong; reading them as ints would misalign
            // Level, which follows them.
            StartTime = in.readLong();
            EndTime = in.readLong();
            Level = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(RangeId);
            dest.writeString(ADId);
            dest.writeString(ProjectId);
            dest.writeString(ADTitle);
            dest.writeString(ProjectName);
            dest.writeString(ShowType);
            dest.writeString(ImageURL);
            dest.writeInt(ADWidth);
            dest.writeInt(ADHeight);
            dest.writeString(ADURL);
            dest.writeString(VideoURL);
            dest.writeString(PriceUnitShow);
            dest.writeString(PriceUnitAccess);
            dest.writeString(BuyoutPrice);
            dest.writeString(Currency);
            dest.writeInt(LocationId);
            dest.writeString(LocationName);
            dest.writeInt(LocationWidth);
            dest.writeInt(LocationHeight);
            dest.writeLong(StartTime);
            dest.writeLong(EndTime);
            dest.writeString(Level);
        }

        /**
         * Parcel.readList in the outer class uses this to rebuild each list entry.
         */
        public static final Creator<NewAdBean> CREATOR = new Creator<NewAdBean>() {
            @Override
            public NewAdBean createFromParcel(Parcel in) {
                return new NewAdBean(in);
            }

            @Override
            public NewAdBean[] newArray(int size) {
                return new NewAdBean[size];
            }
        };
    }
}
