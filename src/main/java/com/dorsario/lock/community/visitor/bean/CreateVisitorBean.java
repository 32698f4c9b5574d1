package com.dorsario.lock.community.visitor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson maps the fields by the serialized names, and the fixed serialVersionUID keeps
 * Java-serialized copies readable after field changes.
 */
public class CreateVisitorBean implements Serializable {

    private static final long serialVersionUID = -8669690799295188138L;
    /**
     * 		登记人姓名
     */
    @SerializedName("Name")
    public String name;
    /**
     * 		登记人电话
     */
    @SerializedName("PhoneNum")
    public String phoneNum;
    /**
     * 		拜访人类型
     */
    @SerializedName("VisitorTypeList")
    public ArrayList<VisitorType> types;
    /**
     * 		被拜访人缩略地址
     */
    @SerializedName("AddressList")
    public ArrayList<KeyInfo> keys;

    /**
     * Non-static inner class: a KeyInfo instance holds a reference to its outer CreateVisitorBean,
     * and serializing it also writes that outer object.
     */
    public class KeyInfo implements Serializable {
        private static final long serialVersionUID = 3377988419489992320L;
        /**
         * 		楼栋Id
         */
        @SerializedName("Building_Id")
        public String buildId;
        /**
         * 		楼栋缩略地址
         */
        @SerializedName("address_1")
        public String address1;
        /**
         * 		楼层Id
         */
        @SerializedName("Floor_Id")
        public String floorId;
        /**
         * 		住房Id
         */
        @SerializedName("House_Id")
        public String houseId;
        /**
         * 		住房类型
         */
        @SerializedName("House_Type")
        public String houseType;
        /**
         * 		有效期
         */
        @SerializedName("KeyExpireTime")
        public String keyExpireTime;
        /**
         * 		钥匙分享最长天数
         */
        @SerializedName("KeyShareMaxDay")
        public String keyShareMaxDay;
        /**
         * 		房间缩略地址
         */
        @SerializedName("address_2")
        public String address2;
        /**
         * 		楼盘Id
         */
        @SerializedName("VIllage_Id")
        public String villageId;
        /**
         * 纬度
         */
        @SerializedName("Latitude")
        public double lat;
        /**
         * 经度
         */
        @SerializedName("Longitude")
        public double lon;

        /** 是否支持对讲 */
        public boolean supportTalk = true;
    }

    /**
     * Non-static inner class, so serialization also carries the enclosing CreateVisitorBean.
     */
    public class VisitorType implements Serializable{
        private static final long serialVersionUID = -6026688800769381775L;

        /**
         * 		显示值
         */
        @SerializedName("Value")
        public String value;
        /**
         * 		对应的key值
         */
        @SerializedName("key")
        public String key;
    }
}
