/*
 * Gson-mapped envelope for each server reply, plus a process-wide clock offset derived from its
 * RefreshTime field.
 */
package com.dorsario.component.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 所有数据都从该类中映射出来
 */
public class ApiResponse<Data> {
    /**
     * 系统响应的时间与服务器时间之偏差
     */
    private static long serverTimeOffset;

    @SerializedName("RefreshTime")
    public long refreshTime;


    @SerializedName("ErrorCode")
    public int errorCode;


    @SerializedName("Message")
    public String message;


    @SerializedName("Location")
    public String location;

    @SerializedName("Data")
    public Data data;

    public boolean isSuccess() {
        // Zero and positive codes count as success: 0 succeeds and -1 fails.
        return errorCode >= 0;
    }

    /**
     * 校正系统时间
     */
    public void syncServerTime() {
        if (refreshTime > 0) {
            // RefreshTime is treated as seconds. If the server is 5 s ahead of the device, the
            // offset becomes +5000 ms, which currentTimeMillis then adds. A non-positive value
            // leaves the previous offset in place.
            serverTimeOffset = refreshTime * 1000L - System.currentTimeMillis();
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + serverTimeOffset;
    }
}
