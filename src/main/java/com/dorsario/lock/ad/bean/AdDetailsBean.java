package com.dorsario.lock.ad.bean;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

public class AdDetailsBean {

    @SerializedName("ADType")
    public int adType;//当前广告类型

    /**
     * Kept as a JsonObject; nothing in this class converts it.
     */
    @SerializedName("Details")
    public JsonObject details;// 详细信息

    public Object extra;
}
