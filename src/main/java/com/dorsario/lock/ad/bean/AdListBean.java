/*
 * Gson target for a response carrying a list of ads, a list of strings under a second location
 * key, and a start time.
 */
package com.dorsario.lock.ad.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * usermac 和 广告集合
 */

public class AdListBean {

    /**
     * Gson builds this class through its no-argument constructor, so the field initializers run.
     * Keys absent from the JSON therefore leave empty lists and a start time of 3.
     */
    @SerializedName("ADLocationInApp_1")
    public ArrayList<AdBean> ads = new ArrayList<>();

    @SerializedName("ADLocationInApp_2")
    public ArrayList<String> macs = new ArrayList<>();

    @SerializedName("StartADTime")
    public int startADTime = 3;


    @Override
    public String toString() {
        return "UserADList{" +
                "ads=" + ads +
                ", macs=" + macs +
                ", StartADTime=" + startADTime +
                '}';
    }
}
