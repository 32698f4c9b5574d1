/*
 * Declares app-server calls for weather by city name and location, for creating a visitor password
 * for a house, and for cancelling a visitor invite. Two more names cover related requests. All
 * methods post form bodies; four return the ApiResponse envelope and requestVisitorPassword
 * returns its map bare.
 */
package com.dorsario.lock.network.service;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.weather.bean.Weather;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

/**
 * 天气和访客预约接口
 */
public interface WeatherVisitorService {

    /**
     * 获取天气
     * @param cityName 城市名称
     * @param location 城市经纬度
     * @return 天气
     */
    @POST("/Life/Weather")
    @FormUrlEncoded
    Observable<ApiResponse<Weather>> getWeather(@Field("CityName") String cityName,
                                                        @Field("Location") String location);

    /**
     * 生成分享口令
     */
    @POST("/VisitorInvite/PasswordShare")
    @FormUrlEncoded
    Observable<ApiResponse<Map<String,String>>> getPasswordShare(@Field("VillageId") String villageId,
                                                                         @Field("BuildingId") String buildingId,
                                                                         @Field("FloorId") String floorId,
                                                                         @Field("HouseId") String houseId);

    /**
     * 作废口令
     * @param shareId 分享的ID
     */
    @POST("/VisitorInvite/CancelInvite")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> cancelInvite(@Field("ShareId") String shareId);

    /**
     * Same path and four ids as getPasswordShare, but the Map is declared without the ApiResponse
     * envelope.
     */
    @POST("/VisitorInvite/PasswordShare")
    @FormUrlEncoded
    Observable<Map<String, String>> requestVisitorPassword(@Field("VillageId") String villageId, @Field("BuildingId") String buildingId,
                                                          @Field("FloorId") String floorId, @Field("HouseId") String houseId);

    /**
     * Posts to the family cancel path, not a visitor path, sending the same Id field as
     * LockService.cancelFamily.
     */
    @POST("/V2/Family/Cancel")
    @FormUrlEncoded
    Observable<ApiResponse<String>> revokePublicFamilyShare(@Field("Id") String id);
}
