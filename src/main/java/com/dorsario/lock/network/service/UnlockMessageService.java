/*
 * Declares the call that marks unlock messages as read by posting three fields, S1 to S3, to
 * SetRead.
 */
package com.dorsario.lock.network.service;

import com.dorsario.component.bean.ApiResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

/**
 * 开锁相关消息api
 */
public interface UnlockMessageService {

    /**
     * 设置开锁信息为已读
     */
    @FormUrlEncoded
    @POST("/UnlockMessage/SetRead")
    Observable<ApiResponse<Object>> setMessageRead(@Field("S1") String s1,
                                                        @Field("S2") String s2,
                                                        @Field("S3") String s3);

    /**
     * Posts the same SetRead request as setMessageRead. Despite the name, it sends nothing else.
     */
    @FormUrlEncoded
    @POST("/UnlockMessage/SetRead")
    Observable<ApiResponse<Object>> syncMessages(@Field("S1") String s1, @Field("S2") String s2, @Field("S3") String s3);
}
