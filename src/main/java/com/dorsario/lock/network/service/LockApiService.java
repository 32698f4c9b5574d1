/*
 * Declares the Retrofit interface for the lock app's server calls. It covers password, code and
 * third-party login, registration and account binding, verification codes, push registration,
 * notices and feedback, and smart lock devices with their logs, settings, one-time passwords and
 * authorized users. Every method is a form-encoded POST whose @Field names become the request body
 * keys. Each returns an RxJava Observable that ServiceManager's shared Retrofit instance builds,
 * and nothing is sent until it is subscribed. Most methods declare the ApiResponse envelope. The
 * closing region repeats existing endpoints under new names, some with bare data types, so one
 * server path can have up to four declarations that must change together.
 */
package com.dorsario.lock.network.service;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.login.bean.IsBind;
import com.dorsario.lock.login.bean.LoginBean;
import com.dorsario.lock.message.bean.NoticeBean;
import com.dorsario.lock.user.bean.UserInfoBean;
import com.dorsario.lock.user.smartdoor.bean.DeviceDetailBean;
import com.dorsario.lock.user.smartdoor.bean.PhotoInfoBean;
import com.dorsario.lock.user.smartdoor.bean.SmartDeviceBean;
import com.dorsario.lock.user.smartdoor.bean.SmartDoorDeviceLog;
import com.dorsario.lock.user.smartdoor.bean.SmartDoorUserBean;
import com.dorsario.lock.user.userinfo.bean.GuideUserinfoBean;
import com.dorsario.lock.utils.CollectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

public interface LockApiService {

    /**
     * 查询通知列表
     *
     * @param sendClassType 发布类型
     */
    @FormUrlEncoded
    @POST("PushAppMessage/FindPageList")
    Observable<ApiResponse<CollectionResult<NoticeBean>>> findNoticePage(
            @Field("PageIndex") int pageIndex,
            @Field("PageSize") int pageSize,
            @Field("SendClassType") int sendClassType,
            @Field("IsRead") int isRead,
            @Field("SendType") int sendType
    );

    /**
     * 验证码登录
     */
    @FormUrlEncoded
    @POST("V3/User/LoginCode")
    Observable<ApiResponse<LoginBean>> loginByCode(@Field("Phone") String loginName, @Field("Code") String code, @Field("CountryCode") String countryCode);

    /**
     * 登录调用
     *
     * @param loginName  手机号码
     * @param password   密码
     * @param countryCode 国家区号
     * @param registrationId 推送设备id
     */
    @FormUrlEncoded
    @POST("/V2/User/Login")
    Observable<ApiResponse<LoginBean>> login(
            @Field("LoginName") String loginName,
            @Field("Password") String password,
            @Field("CountryCode") String countryCode,
            @Field("RegistrationId") String registrationId
    );

    /**
     * 验证验证码
     *
     * @param mobileNo   手机号码
     * @param countryCode 国家区号
     * @param type        调用此接口的类型
     */
    @FormUrlEncoded
    @POST("/V3/ValiCode/Check")
    Observable<ApiResponse<String>> checkValiCode(@Field("MobileNo") String mobileNo, @Field("CountryCode") String countryCode, @Field("Type") String type, @Field("Code") String code);

    /**
     * @param loginName 手机号码
     * @param password  密码
     * @param vailCode  验证码
     * @param countryCode 国家区号
     */
    @FormUrlEncoded
    @POST("/UserInfo/ForgetPwd")
    Observable<ApiResponse<String>> forgetPassword(@Field("LoginName") String loginName, @Field("Password") String password, @Field("Vailcode") String vailCode, @Field("CountryCode") String countryCode);

    /**
     * @param loginName 用户的手机号码
     * @param type      验证码类型
     */
    @FormUrlEncoded
    @POST("/V3/ValiCode/Get")
    Observable<ApiResponse<String>> getValiCode(@Field("MobileNo") String loginName, @Field("CountryCode") String countryCode, @Field("Type") String type);


    /**
     * 添加设备
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceAdd")
    Observable<ApiResponse<Map<String, String>>> addDevice(@Field("Mac") String mac, @Field("Password") String password, @Field("Original") String original,
                                                  @Field("Type") String type);

    /**
     * 消息删除接口
     * <p>
     * 参数：MessageId   消息Id
     */
    @FormUrlEncoded
    @POST("/V2/AppMessage/Delete")
    Observable<ApiResponse<String>> deleteMessage(@Field("MessageId") String messageId);

    /**
     * 登录后切换号码发送验证码
     *
     * @param mobileno    当前手机号码
     * @param countryCode 国家代码
     */
    @FormUrlEncoded
    @POST("/ValiCode/SwitchUserCode")
    Observable<ApiResponse<String>> switchUserCode(@Field("MobileNo") String mobileno, @Field("CountryCode") String countryCode);

    /**
     * 登录发送验证码
     *
     * @param mobileNo    手机号码
     * @param countryCode 国家代码
     */
    @FormUrlEncoded
    @POST("/ValiCode/LoginUserCode")
    Observable<ApiResponse<String>> loginUserCode(@Field("MobileNo") String mobileNo, @Field("CountryCode") String countryCode);

    /**
     * 忘记密码发送验证码
     *
     * @param mobileNo    手机号码
     * @param countryCode 国家代码
     */
    @FormUrlEncoded
    @POST("/ValiCode/ForgetPwdUserCode")
    Observable<ApiResponse<String>> forgetPwdUserCode(@Field("MobileNo") String mobileNo, @Field("CountryCode") String countryCode);

    /**
     * 获取设备信息
     *
     * @param mac 设备MAC地址
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceInfo")
    Observable<ApiResponse<DeviceDetailBean>> getDeviceInfo(@Field("Mac") String mac);

    /**
     * 删除设备
     *
     * @param mac 设备MAC地址
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceDelete")
    Observable<ApiResponse<Object>> deleteDevice(@Field("Mac") String mac);

    /**
     * @param mac 设备MAC地址
     */
    @FormUrlEncoded
    @POST("V3/Auth/UserInfo")
    Observable<ApiResponse<PhotoInfoBean>> getDeviceUserInfo(@Field("Mac") String mac);

    /**
     * @param mac 设备MAC地址
     */
    @FormUrlEncoded
    @POST("V3/Auth/Upgrade")
    Observable<ApiResponse<Object>> upgradeDevice(@Field("Mac") String mac);

    /**
     * 获取用户列表
     *
     * @param mac 设备MAC地址
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceAuth")
    Observable<ApiResponse<ArrayList<SmartDoorUserBean>>> getDeviceAuthUsers(@Field("Mac") String mac);

    /**
     * 获取当前设备的日志
     *
     * @param mac       设备MAC地址
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param pageSize  页大小
     * @param page      页索引
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceLog")
    Observable<ApiResponse<CollectionResult<SmartDoorDeviceLog>>> getDeviceLog(@Field("Mac") String mac, @Field("StartTime") long startTime,
                                                                      @Field("EndTime") long endTime, @Field("PageSize") int pageSize,
                                                                      @Field("Page") int page);

    /**
     * 第三方账号登录
     */
    @FormUrlEncoded
    @POST("/V2/User/OuterAccountLogin")
    Observable<ApiResponse<LoginBean>> outerAccountLogin(@Field("OpenID") String openId,
                                                @Field("AccessToken") String accessToken,
                                                @Field("RefreshToken") String refreshToken,
                                                @Field("ExpiresIn") int expiresIn,
                                                @Field("Scope") String scope,
                                                @Field("OutterAccountType") int outterAccountType,
                                                @Field("RegistrationId") String registrationId);

    /**
     * 第三方账号带验证码登录
     */
    @FormUrlEncoded
    @POST("/V2/User/ValiOuterAccountLogin")
    Observable<ApiResponse<LoginBean>> validateOuterAccountLogin(@Field("OpenID") String openId,
                                                        @Field("AccessToken") String accessToken,
                                                        @Field("RefreshToken") String refreshToken,
                                                        @Field("ExpiresIn") int expiresIn,
                                                        @Field("Scope") String scope,
                                                        @Field("OutterAccountType") int outterAccountType,
                                                        @Field("VailCode") String vailCode,
                                                        @Field("RegistrationId") String registrationId);

    /**
     * 用户的登录绑定接口
     *
     * @param loginName      登录名字
     * @param password       登录密码
     * @param countryCode    国家区号
     * @param nickName       用户昵称
     * @param photoUrl       头像地址
     * @param sex            性别
     * @param openID         第三方账号OpenID
     * @param accessToken    第三方账号AccessToken
     * @param refreshToken   第三方账号RefreshToken
     * @param expiresIn      第三方账号ExpiresIn
     * @param scope          第三方账号Scope
     * @param outterAccount  第三方账号的类型
     * @param registrationId 推送的RegistrationId
     */
    @FormUrlEncoded
    @POST("/V2/User/LoginBind")
    Observable<ApiResponse<LoginBean>> loginBind(
            @Field("LoginName") String loginName,
            @Field("Password") String password,
            @Field("CountryCode") String countryCode,
            @Field("NickName") String nickName,
            @Field("PhotoUrl") String photoUrl,
            @Field("Sex") int sex,
            @Field("OpenID") String openID,
            @Field("AccessToken") String accessToken,
            @Field("RefreshToken") String refreshToken,
            @Field("ExpiresIn") int expiresIn,
            @Field("Scope") String scope,
            @Field("OutterAccountType") int outterAccount,
            @Field("RegistrationId") String registrationId);

    /**
     * 用户的注册绑定接口
     *
     * @param loginName      登录名称
     * @param password       登录密码
     * @param vailCode       验证码
     * @param countryCode    国家区号
     * @param nickName       用户昵称
     * @param photoUrl       头像地址
     * @param sex            性别
     * @param openID         第三方账号OpenID
     * @param accessToken    第三方账号AccessToken
     * @param refreshToken   第三方账号RefreshToken
     * @param expiresIn      第三方账号ExpiresIn
     * @param scope          第三方账号Scope
     * @param outterAccount  第三方账号的类型
     * @param registrationId 推送的RegistrationId
     */
    @FormUrlEncoded
    @POST("/V2/User/RegisterBind")
    Observable<ApiResponse<LoginBean>> registerBind(
            @Field("LoginName") String loginName,
            @Field("Password") String password,
            @Field("Vailcode") String vailCode,
            @Field("CountryCode") String countryCode,
            @Field("NickName") String nickName,
            @Field("PhotoUrl") String photoUrl,
            @Field("Sex") int sex,
            @Field("OpenID") String openID,
            @Field("AccessToken") String accessToken,
            @Field("RefreshToken") String refreshToken,
            @Field("ExpiresIn") int expiresIn,
            @Field("Scope") String scope,
            @Field("OutterAccountType") int outterAccount,
            @Field("RegistrationId") String registrationId);

    /**
     * 注册
     *
     * @param loginName      登录名字
     * @param password       登录密码
     * @param vailCode       验证码
     * @param countryCode    国家区号
     * @param registrationId 推送设备id
     */
    @FormUrlEncoded
    @POST("/V2/User/Register")
    Observable<ApiResponse<LoginBean>> registerAccount(
            @Field("LoginName") String loginName,
            @Field("Password") String password,
            @Field("VailCode") String vailCode,
            @Field("CountryCode") String countryCode,
            @Field("RegistrationId") String registrationId
    );

    /**
     * 带验证码登录
     *
     * @param loginName      登录名字
     * @param password       登录密码
     * @param vailCode       验证码
     * @param countryCode    国家区号
     * @param registrationId 推送设备id
     */
    @FormUrlEncoded
    @POST("/V2/User/ValiLogin")
    Observable<ApiResponse<LoginBean>> validateLogin(
            @Field("LoginName") String loginName,
            @Field("Password") String password,
            @Field("VailCode") String vailCode,
            @Field("CountryCode") String countryCode,
            @Field("RegistrationId") String registrationId
    );


    /**
     * 创建一次性密码
     *
     * @param mac 设备MAC地址
     */
    @FormUrlEncoded
    @POST("V3/Auth/OncePassword")
    Observable<ApiResponse<Object>> createOncePassword(@Field("Mac") String mac, @Field("StartTime") long startTime,
                                              @Field("ExpiredTime") long expiredTime, @Field("Password") String password,
                                              @Field("Mobile") String mobile, @Field("UserName") String userName,
                                              @Field("UseTimes") String useTimes);

    /**
     * 验证开锁密码
     *
     * @param mac      设备MAC地址
     * @param password 开锁密码
     */
    @FormUrlEncoded
    @POST("V3/Auth/CheckPassword")
    Observable<ApiResponse<String>> verifyDevicePassword(@Field("Mac") String mac, @Field("Password") String password);

    /**
     * 设备开关门
     *
     * @param mac 设备MAC地址
     * @param cmd 开关门指令
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceOpen")
    Observable<ApiResponse<Object>> openDevice(@Field("Mac") String mac, @Field("Cmd") String cmd);

    /**
     * 编辑设备名称
     *
     * @param mac        设备MAC地址
     * @param deviceName 设备名称
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceNameEdit")
    Observable<ApiResponse<Object>> editDeviceName(@Field("Mac") String mac, @Field("DeviceName") String deviceName);

    /**
     * 查询设备的通知开关，键为开关名，值为 "1"（开）或 "0"（关）
     *
     * @param mac 设备MAC地址
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceSetting")
    Observable<ApiResponse<Map<String, String>>> getDeviceSettings(@Field("Mac") String mac);

    /**
     * 设置设备的一个通知开关
     *
     * @param mac   设备MAC地址
     * @param key   开关名
     * @param value "1"（开）或 "0"（关）
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceSettingEdit")
    Observable<ApiResponse<Object>> setDeviceSetting(@Field("Mac") String mac, @Field("Key") String key, @Field("Value") String value);

    /**
     * 给智能门锁添加授权用户
     *
     * @param mac        设备MAC地址
     * @param mobile     被授权人手机号
     * @param name       被授权人名字
     * @param startTime  授权开始时间（秒）
     * @param endTime    授权结束时间（秒）
     * @param times      可用次数，0 表示不限次数
     * @param isSecond   1 表示临时授权（快捷钥匙）
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceAuthAdd")
    Observable<ApiResponse<Object>> addAuthorization(@Field("Mac") String mac, @Field("Mobile") String mobile,
                                                     @Field("Name") String name, @Field("StartTime") long startTime,
                                                     @Field("EndTime") long endTime, @Field("Times") int times,
                                                     @Field("IsSecond") int isSecond);

    /**
     * 设置用户基本信息
     * <p>
     * 参数：
     * birthDate  生日
     * gender     性别
     * nickName   昵称
     * nickId     昵称id
     */
    @FormUrlEncoded
    @POST("/UserInfo/SetBaseInfo")
    Observable<ApiResponse<UserInfoBean.BaseInfoBean>> updateBaseInfo(@Field("BirthDate") String birthDate,
                                                @Field("Gender") int gender,
                                                @Field("NickName") String nickName,
                                                @Field("NickId") String nickId);

    /**
     * 切换号码接口
     * <p>
     * 参数：CurrentMobileNo     当前手机号码
     * TargetMobileNo      新手机号码
     * Password            新手机密码
     * VailCode            新手机验证码
     */
    @FormUrlEncoded
    @POST("/UserInfo/Switch")
    Observable<ApiResponse<String>> switchUser(@Field("CurrentMobileNo") String currentMobileNo,
                                      @Field("TargetMobileNo") String targetMobileNo,
                                      @Field("Password") String password,
                                      @Field("VailCode") String vailCode,
                                      @Field("CountryCode") String countryCode);

    /**
     * 获取手机验证码
     */
    @FormUrlEncoded
    @POST("V3/User/GetCode")
    Observable<ApiResponse<Object>> getPhoneCode(@Field("Phone") String phone, @Field("CountryCode") String countryCode);

    /**
     * 检查token值
     * <p>
     * 参数：
     * Token 唯一标识，客户端调用方法时，需要传此参数
     * RegistrationId 推送设备id
     */
    @FormUrlEncoded
    @POST("/V2/User/TokenChecking")
    Observable<ApiResponse<Object>> checkToken(
            @Field("Token") String token,
            @Field("RegistrationId") String registrationId);

    /**
     * 根据用户身份和Token退出登录（离线退出）
     * <p>
     * 参数：
     * UserIdentity 用户身份
     * Token 唯一标识
     */
    @FormUrlEncoded
    @POST("/V2/User/Offline")
    Observable<ApiResponse<Object>> logoutOffline(
            @Field("UserIdentity") String userIdentity,
            @Field("Token") String token);

    /**
     * 密码检验
     * <p>
     * Password 密码
     */
    @FormUrlEncoded
    @POST("/V2/User/PasswordChecking")
    Observable<ApiResponse<String>> verifyPassword(@Field("Password") String password);

    /**
     * 免打扰设置
     * <p>
     * NoDisturb 免打扰设置值
     */
    @FormUrlEncoded
    @POST("/V3/UserSetting/Update")
    Observable<ApiResponse<Object>> updateUserSetting(@Field("NoDisturb") int noDisturb);

    /**
     * 提交反馈消息
     * <p>
     * 参数：
     * ContactInfo		联系方式
     * Content			反馈内容
     */
    @FormUrlEncoded
    @POST("/Feedback/CompleteFeedback")
    Observable<ApiResponse<Object>> completeFeedback(
            @Field("ContactInfo") String contactInfo,
            @Field("Content") String content);

    /**
     * 获取默认用户名
     */
    @FormUrlEncoded
    @POST("V3/User/GetDefaultName")
    Observable<ApiResponse<GuideUserinfoBean>> getDefaultName(@Field("empty_post_void_filed") int empty);

    /**
     * 检测手机是否已经被绑定
     *
     * @param countryCode 国家区号
     * @param mobile      手机号码
     * @param code        密码
     */
    @FormUrlEncoded
    @POST("/V3/User/PrepareForBind")
    Observable<ApiResponse<IsBind>> prepareForBind(
            @Field("CountryCode") String countryCode,
            @Field("MobileNo") String mobile,
            @Field("Password") String code
    );

    /**
     * 修改设备密码
     *
     * @param mac         设备MAC地址
     * @param oldPassword 老密码
     * @param vailCode    验证码
     * @param newPassword 新密码
     */
    @FormUrlEncoded
    @POST("V3/Auth/DevicePasswordEdit")
    Observable<ApiResponse<Object>> editDevicePassword(@Field("Mac") String mac, @Field("OldPassword") String oldPassword, @Field("Code") String vailCode, @Field("NewPassword") String newPassword);

    /**
     * 获取所有的手机码
     *
     * @param empty 形参 不传值
     */
    @FormUrlEncoded
    @POST("V3/CommonData/GetCountryCode")
    Observable<ApiResponse<ArrayList<CountryCodeBean>>> getCountryCodes(@Field("empty_post_void_filed") int empty);

    /**
     * 获取设备列表
     *
     * @param empty 形参 不传值
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceList")
    Observable<ApiResponse<List<SmartDeviceBean>>> getDeviceList(@Field("empty_post_void_filed") int empty);

    /**
     * 获取日志开关状态
     *
     * @param mac 设备mac地址
     */
    @FormUrlEncoded
    @POST("V3/Auth/GetLogSwitch")
    Observable<ApiResponse<Map<String, String>>> getLogSwitch(@Field("Mac") String mac);

    /**
     * 设置日志开关
     *
     * @param mac      设备mac地址
     * @param log      LogSwitch
     * @param sms      Doorbell
     * @param mail     Warning
     */
    @FormUrlEncoded
    @POST("V3/Auth/SetLogSwitch")
    Observable<ApiResponse<Object>> setLogSwitch(@Field("Mac") String mac, @Field("LogSwitch") String log,
                                                @Field("Doorbell") String sms, @Field("Warning") String mail);

    /**
     * 取消授权用户
     *
     * @param mac     设备mac地址
     * @param authId  子账户id
     * @param mobile  用户手机号
     */
    @FormUrlEncoded
    @POST("V3/Auth/CancelUserAuth")
    Observable<ApiResponse<String>> cancelUserAuth(@Field("Mac") String mac, @Field("AuthId") String authId,
                                                @Field("Mobile") String mobile);

    /**
     * 授权用户
     *
     * @param mac        设备mac地址
     * @param startTime  开始时间
     * @param endTime    过期时间
     * @param times      次数
     * @param loginName  用户手机号
     * @param userId     用户id
     * @param username   用户姓名
     */
    @FormUrlEncoded
    @POST("V3/Auth/SetUserAuth")
    Observable<ApiResponse<Object>> setUserAuth(@Field("Mac") String mac, @Field("StartTime") long startTime,
                                            @Field("EndTime") long endTime, @Field("Times") String times,
                                            @Field("Mobile") String loginName, @Field("AuthId") String userId,
                                            @Field("UserName") String username);

    //region 调用方使用的接口（返回类型不是ApiResponse时，由ApiResponseCallAdapterFactory取出Data）
    @FormUrlEncoded
    @POST("/V2/User/Offline")
    Observable<ApiResponse<Object>> logout(@Field("UserIdentity") String userIdentity, @Field("Token") String token);

    @FormUrlEncoded
    @POST("/V2/User/TokenChecking")
    Observable<ApiResponse<Object>> bindPushId(@Field("Token") String token, @Field("RegistrationId") String registrationId);

    /**
     * Same path and keys as checkToken, but the envelope's type argument is Boolean, so Gson must
     * read the data as a boolean. Data that is an object or array cannot be converted, and the
     * Observable then emits an error instead of a value. A JSON null there yields a null Boolean,
     * so unboxing it straight into a boolean throws a NullPointerException.
     */
    @FormUrlEncoded
    @POST("/V2/User/TokenChecking")
    Observable<ApiResponse<Boolean>> submitPushToken(@Field("Token") String token, @Field("RegistrationId") String registrationId);

    /**
     * A fourth copy of the TokenChecking request, identical to bindPushId down to the Object data
     * type. Only the method name differs, so choosing between them has no effect on what the
     * server receives.
     */
    @FormUrlEncoded
    @POST("/V2/User/TokenChecking")
    Observable<ApiResponse<Object>> uploadRegistrationId(@Field("Token") String token, @Field("RegistrationId") String registrationId);

    /**
     * Posts to /V2/User/LoginBind with the same thirteen keys, in the same parameter order, as
     * loginBind, so each argument lands in the same body key. Sex, ExpiresIn and OutterAccountType
     * are primitive ints and are always sent, even when 0. Any String argument that is null is
     * dropped from the body.
     */
    @FormUrlEncoded
    @POST("/V2/User/LoginBind")
    Observable<ApiResponse<LoginBean>> bindAndLogin(@Field("LoginName") String loginName, @Field("Password") String password,
                                       @Field("CountryCode") String countryCode, @Field("NickName") String nickName,
                                       @Field("PhotoUrl") String photoUrl, @Field("Sex") int sex,
                                       @Field("OpenID") String openID, @Field("AccessToken") String accessToken,
                                       @Field("RefreshToken") String refreshToken, @Field("ExpiresIn") int expiresIn,
                                       @Field("Scope") String scope, @Field("OutterAccountType") int outterAccount,
                                       @Field("RegistrationId") String registrationId);

    /**
     * Like loginBind, this posts to /V2/User/LoginBind, not /V2/User/RegisterBind, with
     * loginBind's thirteen keys and no verification code key. registerBind is the declaration that
     * adds "Vailcode" to the same account and third-party fields. The server receives a login-bind
     * form from this method whichever flow calls it.
     */
    @FormUrlEncoded
    @POST("/V2/User/LoginBind")
    Observable<ApiResponse<LoginBean>> registerOuterAccount(@Field("LoginName") String loginName, @Field("Password") String password,
                                               @Field("CountryCode") String countryCode, @Field("NickName") String nickName,
                                               @Field("PhotoUrl") String photoUrl, @Field("Sex") int sex,
                                               @Field("OpenID") String openID, @Field("AccessToken") String accessToken,
                                               @Field("RefreshToken") String refreshToken, @Field("ExpiresIn") int expiresIn,
                                               @Field("Scope") String scope, @Field("OutterAccountType") int outterAccount,
                                               @Field("RegistrationId") String registrationId);

    /**
     * Same request as completeFeedback. The declared type is bare Object rather than
     * ApiResponse<Object>, so the emitted value is not an envelope and must not be cast to
     * ApiResponse.
     */
    @FormUrlEncoded
    @POST("/Feedback/CompleteFeedback")
    Observable<Object> sendFeedback(@Field("ContactInfo") String contactInfo, @Field("Content") String content);

    /**
     * Same request as updateUserSetting. NoDisturb is a primitive int, so it is always posted, and
     * the interface places no range on it.
     */
    @FormUrlEncoded
    @POST("/V3/UserSetting/Update")
    Observable<Object> updateNotification(@Field("NoDisturb") int noDisturb);

    /**
     * Same request as findNoticePage, with the five int keys in the same order, but it declares
     * CollectionResult<NoticeBean> directly. All five are primitives, so every key is always in
     * the body. IsRead or SendType cannot be left out, and a caller that wants no filter has to
     * pass whatever value the server treats that way.
     */
    @FormUrlEncoded
    @POST("PushAppMessage/FindPageList")
    Observable<CollectionResult<NoticeBean>> getNoticeList(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,
                                                           @Field("SendClassType") int sendClassType, @Field("IsRead") int isRead,
                                                           @Field("SendType") int sendType);

    /**
     * An exact copy of getNoticeList: the same path, parameter order and result type. Nothing here
     * fixes SendClassType, so any narrowing to one kind of notice comes only from the arguments
     * the caller passes.
     */
    @FormUrlEncoded
    @POST("PushAppMessage/FindPageList")
    Observable<CollectionResult<NoticeBean>> getSystemNotices(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,
                                                              @Field("SendClassType") int sendClassType, @Field("IsRead") int isRead,
                                                              @Field("SendType") int sendType);

    /**
     * Same request as getDeviceLog, but the parameter order here is page then pageSize, the
     * reverse of getDeviceLog. Both are ints, so swapped arguments still compile. For example,
     * getSmartDoorLogs(mac, s, e, 1, 20) posts Page=1 and PageSize=20, while getDeviceLog(mac, s,
     * e, 1, 20) posts PageSize=1 and Page=20. StartTime and EndTime are longs whose unit is not
     * fixed by this declaration.
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceLog")
    Observable<CollectionResult<SmartDoorDeviceLog>> getSmartDoorLogs(@Field("Mac") String mac, @Field("StartTime") long startTime,
                                                                     @Field("EndTime") long endTime, @Field("Page") int page,
                                                                     @Field("PageSize") int pageSize);

    /**
     * Same request as getDeviceAuthUsers, declaring the user list itself instead of the envelope.
     * Because the declared type is the concrete ArrayList, Gson builds an ArrayList for it.
     */
    @FormUrlEncoded
    @POST("V3/Auth/DeviceAuth")
    Observable<ArrayList<SmartDoorUserBean>> getSmartDoorUsers(@Field("Mac") String mac);

    /**
     * Same request as cancelUserAuth, with the String data declared directly. Mac, AuthId and
     * Mobile are all Strings, so a null argument drops that key from the body rather than sending
     * an empty value.
     */
    @FormUrlEncoded
    @POST("V3/Auth/CancelUserAuth")
    Observable<String> deleteAuthorization(@Field("Mac") String mac, @Field("AuthId") String authId, @Field("Mobile") String mobile);
    //endregion

}
