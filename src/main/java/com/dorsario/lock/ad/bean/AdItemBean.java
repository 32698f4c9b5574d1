/*
 * Plain data holder filled by Gson; each field is read from the JSON key named in its
 * SerializedName.
 */
package com.dorsario.lock.ad.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One ad of the ad list: the page it opens and the picture it shows.
 */
public class AdItemBean {
    @SerializedName("id")
    public String id;

    @SerializedName("ADType")
    public int adType;

    @SerializedName("ImageURL")
    public String imageUrl;

    @SerializedName("ADURL")
    public String adUrl;
}
