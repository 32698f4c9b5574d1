/*
 * Declares the two label calls: setting the user's labels, which answers with updated UserInfoBean
 * data, and fetching the default labels as a list of GuideLabelBean.
 */
package com.dorsario.lock.network.service;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.user.bean.UserInfoBean;
import com.dorsario.lock.user.userinfo.bean.GuideLabelBean;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

/**
 * The label ids travel as the single string field LabelIdList, so the caller builds that one
 * value.
 */
public interface LabelService {

    /**
     * 设置标签
     *
     * @param labelIdList 标签IDs
     * @return 用户信息
     */
    @POST("/UserInfo/SetLabel")
    @FormUrlEncoded
    Observable<ApiResponse<UserInfoBean>> setUserLabel(@Field("LabelIdList") String labelIdList);

    /**
     * 获取默认的标签列表
     *
     * @param emptyField 随便传个value
     * @return GuideLabelBean
     */
    @POST("V3/ZhiMaWu/GetDefaultLabel")
    @FormUrlEncoded
    Observable<ApiResponse<List<GuideLabelBean>>> getDefaultLabel(@Field("empty_post_void_filed") String emptyField);
}
