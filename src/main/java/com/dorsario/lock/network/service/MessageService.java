/*
 * Declares the message sync call, which posts a message id and gets back a list of PushTypeBean.
 */
package com.dorsario.lock.network.service;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.jpush.PushTypeBean;

import java.util.ArrayList;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

public interface MessageService {

    /**
     * 同步消息
     * @param messageId 消息id
     * @return list of push bean
     */
    @FormUrlEncoded
    @POST("/Message/Sync")
    Observable<ApiResponse<ArrayList<PushTypeBean>>> syncMessages(@Field("id") String messageId);

    /**
     * Same path, field and return type as syncMessages, under another name.
     */
    @FormUrlEncoded
    @POST("/Message/Sync")
    Observable<ApiResponse<ArrayList<PushTypeBean>>> getPushMessages(@Field("id") String messageId);
}
