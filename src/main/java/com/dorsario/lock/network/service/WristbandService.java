/*
 * Declares the wristband data calls: fetching data for a timestamp and uploading a reading with
 * type, number and device id. Each request is declared twice, once returning the ApiResponse
 * envelope and once returning the payload type directly.
 */
package com.dorsario.lock.network.service;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.bracelet.bean.BraceletDataBean;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

public interface WristbandService {

    /**
     * 获取手环数据
     */
    @FormUrlEncoded
    @POST("V3/Wristband/GetData")
    Observable<ApiResponse<BraceletDataBean>> getWristbandData(@Field("Timestamp") long timestamp);

    /**
     * 数据同步服务器
     */
    @FormUrlEncoded
    @POST("V3/Wristband/UploadData")
    Observable<ApiResponse<String>> uploadWristbandData(@Field("Timestamp") long timestamp, @Field("Type") int type,
                                                          @Field("Num") String num, @Field("DeviceId") String deviceId);

    /**
     * Same request as getWristbandData, with BraceletDataBean declared without the envelope.
     */
    @FormUrlEncoded
    @POST("V3/Wristband/GetData")
    Observable<BraceletDataBean> getBraceletData(@Field("Timestamp") long timestamp);

    /**
     * Same four fields as uploadWristbandData; Num is sent as a string and the timestamp as its
     * decimal text.
     */
    @FormUrlEncoded
    @POST("V3/Wristband/UploadData")
    Observable<String> uploadBraceletData(@Field("Timestamp") long timestamp, @Field("Type") int type,
                                          @Field("Num") String num, @Field("DeviceId") String deviceId);
}
