/*
 * Declares calls outside the app's own API: the WeChat OAuth code-for-token exchange and the
 * WeChat user info lookup, plus a version check on the app server. The WeChat methods carry full
 * URLs, so they reach that host whatever base URL the Retrofit instance has. The token exchange is
 * declared under two names and the user info lookup under three.
 */
package com.dorsario.lock.network.service;

import com.squareup.okhttp.ResponseBody;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.bean.VersionUpdateBean;
import com.dorsario.lock.login.bean.WXUserinfoBean;

import retrofit.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

/**
 * 外部api
 */
public interface ExternalApi {

    /**
     * Returns the raw ResponseBody, so the caller must read and parse the token JSON itself.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<ResponseBody> getWeixinAccessToken(@Query("appid") String appId,
                                                              @Query("secret") String secret,
                                                              @Query("code") String code,
                                                              @Query("grant_type") String grant_type);

    /**
     * Wrapped in Response so the caller also gets the HTTP status code and headers, not only the
     * parsed WXUserinfoBean.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<Response<WXUserinfoBean>> getWeixinUserInfo(@Query("openid") String openId,
                                                            @Query("access_token") String accessToken);

    /**
     * Retrofit rejects a FormUrlEncoded method that has no Field, so a placeholder field is sent.
     */
    @FormUrlEncoded
    @POST("V3/AppVer/CheckVer")
    Observable<ApiResponse<VersionUpdateBean>> checkVersion(@Field("empty_post_void_filed") String emptyField);

    //微信：用code换取access_token，获取用户信息
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<ResponseBody> validateLogin(@Query("appid") String appId, @Query("secret") String secret,
                                           @Query("code") String code, @Query("grant_type") String grantType);

    /**
     * Same request and type as getWeixinUserInfo and getWXUserInfo.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<Response<WXUserinfoBean>> fetchWeChatUserInfo(@Query("openid") String openId, @Query("access_token") String accessToken);

    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<Response<WXUserinfoBean>> getWXUserInfo(@Query("openid") String openId, @Query("access_token") String accessToken);
}
