/*
 * Generic Gson wrapper whose one list is filled from the JSON "DataList" array.
 */
package com.dorsario.lock.key.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KeyShareBean<T>{

    /**
     * 共用model
     */
    @SerializedName("DataList")
    public ArrayList<T> dataList;
}
