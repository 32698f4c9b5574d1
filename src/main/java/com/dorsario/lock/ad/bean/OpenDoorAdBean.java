/*
 * Filled by Gson from the ADType and Details keys; details stays raw JSON until it is parsed.
 */
package com.dorsario.lock.ad.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The open-door ad of a key: its type (1 and 2 an image ad, 3 a red package), the details as
 * sent by the server, and the parsed details (AdBean or RedPackageBean) once loaded.
 */
public class OpenDoorAdBean {
    @SerializedName("ADType")
    public int adType;

    @SerializedName("Details")
    public JsonObject details;

    /**
     * Typed as Object so that it can hold either parsed details bean.
     */
    public Object extra;
}
