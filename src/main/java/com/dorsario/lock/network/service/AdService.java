/*
 * Declares the Retrofit endpoints for ads. They fetch an ad for an in-app slot and a lock, fetch
 * the user's ad list, and report ad statistics. Every method posts a form body and returns an
 * Observable of the server's ApiResponse envelope. Only three paths are used: GetAD, GetUserADList
 * and Statistical. GetAD and Statistical are each reached through more than one method name.
 */
package com.dorsario.lock.network.service;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.ad.bean.AdBean;
import com.dorsario.lock.ad.bean.AdListBean;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import com.dorsario.lock.ad.bean.OpenDoorAdBean;
import rx.Observable;

/**
 * 广告相关接口
 */
public interface AdService {

    /**
     * 获取广告
     * @param adPosition 广告位置
     * @param lockId     锁ID
     * @param lockType   锁类型
     * @param macAddress Mac地址
     * @return 广告内容
     */
    @POST("/Advertisement/GetAD")
    @FormUrlEncoded
    Observable<ApiResponse<AdBean>> getAd(@Field("ADLocationInApp") int adPosition,
                                                    @Field("LockId") String lockId,
                                                    @Field("LockType") int lockType,
                                                    @Field("MacAddress") String macAddress);

    /**
     * 获取用户的广告列表
     */
    @POST("/Advertisement/GetUserADList")
    @FormUrlEncoded
    Observable<ApiResponse<AdListBean>> getUserAdList(@Field("empty_post_void_filed") int emptyField);

    /**
     * 广告统计
     * @param adPosition 广告位置
     * @param adId 广告id
     * @param type 统计类型
     */
    @FormUrlEncoded
    @POST("/Advertisement/Statistical")
    Observable<ApiResponse<Object>> reportStatistics(@Field("ADLocationInApp") int adPosition,
                                                        @Field("ADId") String adId,
                                                        @Field("Type") int type);

    /**
     * Sends the same path and the same four fields as getAd. Only the type the Data payload is
     * read into differs: OpenDoorAdBean instead of AdBean.
     */
    @POST("/Advertisement/GetAD")
    @FormUrlEncoded
    Observable<ApiResponse<OpenDoorAdBean>> getOpenDoorAd(@Field("ADLocationInApp") int adPosition, @Field("LockId") String lockId,
                                                   @Field("LockType") int lockType, @Field("MacAddress") String macAddress);

    /**
     * Identical request to reportStatistics, with the same path, fields and field names, so the
     * server cannot tell which of the two methods was called.
     */
    @FormUrlEncoded
    @POST("/Advertisement/Statistical")
    Observable<ApiResponse<Object>> reportAdEvent(@Field("ADLocationInApp") int adPosition, @Field("ADId") String adId, @Field("Type") int type);

    /**
     * A third name for the Statistical request, sending the same three fields as reportStatistics
     * and reportAdEvent.
     */
    @FormUrlEncoded
    @POST("/Advertisement/Statistical")
    Observable<ApiResponse<Object>> reportAd(@Field("ADLocationInApp") int adPosition, @Field("ADId") String adId, @Field("Type") int type);
}
