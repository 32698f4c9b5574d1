/*
 * Declares the device info lookup, which sends a MAC address and a token. ApiClient builds this
 * service from its Retrofit instance.
 */
package com.dorsario.lock.network.service;

import com.dorsario.component.bean.ApiResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

/**
 * 开放的API
 */
public interface OpenApiService {

    @FormUrlEncoded
    @POST("/OpenApi/Device/Info")
    Observable<ApiResponse<Object>> getDeviceInfo(@Field("Mac") String macAddress, @Field("Token") String token);

    /**
     * Same request as getDeviceInfo, but the return type is a bare Object rather than ApiResponse.
     */
    @FormUrlEncoded
    @POST("/OpenApi/Device/Info")
    Observable<Object> queryDevice(@Field("Mac") String macAddress, @Field("Token") String token);
}
