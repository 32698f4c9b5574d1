/*
 * Declares the app-server calls for door keys: visitor passwords, received and shared keys,
 * authorisations, family members, applications for a village, building or house, gates, remote
 * opening, Bluetooth data and key backup. Most paths are declared two or three times under
 * different names. Many of these copies send identical fields and differ only in name and in
 * whether the result is wrapped in ApiResponse or declared as a bare payload. Field names go out
 * exactly as written and their case differs between paths (id versus Id), so a copied field must
 * keep its casing.
 */
package com.dorsario.lock.network.service;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.ptr.adapter.PagedList;
import com.dorsario.lock.key.bean.ApplyBean;
import com.dorsario.lock.key.bean.CityBean;
import com.dorsario.lock.key.bean.FFSharePersonalKeyBean;
import com.dorsario.lock.key.bean.KeyFamilyBean;
import com.dorsario.lock.key.bean.KeyInvitedEmployFamilyBean;
import com.dorsario.lock.key.bean.KeyInvitedVisitorBean;
import com.dorsario.lock.key.bean.KeyReceivingLogBean;
import com.dorsario.lock.key.bean.KeyShareBean;
import com.dorsario.lock.key.bean.RegionVillageBean;
import com.dorsario.lock.key.bean.ShareRecordPublicAsFamilyBean;
import com.dorsario.lock.key.bean.ShareRecordPublicAsVisitorBean;
import com.dorsario.lock.key.bean.ShareRecordPublicBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.login.bean.LockAuth;
import com.dorsario.lock.user.bean.IntegralBean;

import java.util.ArrayList;
import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

/**
 * 锁相关操作服务器端接口
 */
public interface LockService {

    //region 访客：访客密码相关

    /**
     * 获取访客（口令）分享记录表
     */
    @POST("/Migrate/Visitor/InvitedList")
    @FormUrlEncoded
    Observable<ApiResponse<KeyShareBean<KeyInvitedVisitorBean>>> getVisitorInvitedList(@Field("PageIndex") int pageIndex,
                                                                                              @Field("PageSize") int pageSize,
                                                                                              @Field("UserFrom") String userFrom,
                                                                                              @Field("HouseId") String houseId);

    /**
     * 获取访客（口令）分享密码
     */
    @POST("/Migrate/Visitor/Inviting")
    @FormUrlEncoded
    Observable<ApiResponse<String>> inviteVisitor(@Field("userfrom") String userFrom,
                                                    @Field("userfrommobile") String phoneNumber,
                                                    @Field("usertos") String phoneNumbers,
                                                    @Field("countrycode") String countryCode,
                                                    @Field("starttime") long startTime,
                                                    @Field("endtime") long endTime,
                                                    @Field("id") String id,
                                                    @Field("alias") String alias);

    //endregion

    //region 收到的钥匙列表
    /**
     * 获取收到的钥匙列表
     */
    @POST("/V2/Lock/ReceiveLockList")
    @FormUrlEncoded
    Observable<ApiResponse<KeyShareBean<KeyReceivingLogBean>>> getReceivingLockList(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,@Field("UserToMobile") String phoneNumber,@Field("IsAccepted") boolean isAccepted);
    //endregion

    //region 小区申请列表
    /**
     * 获取小区申请列表
     */
    @POST("V2/Village/ApplyList")
    @FormUrlEncoded
    Observable<ApiResponse<KeyShareBean<ApplyBean>>> getApplyList(@Field("PageSize") int pageSize, @Field("PageIndex") int pageIndex);
    //endregion

    //region 授权列表

    /**
     * 获取钥匙授权列表
     */
    @POST("/V2/Auth/FindList")
    @FormUrlEncoded
    Observable<ApiResponse<KeyShareBean<LockAuth>>> getAuthList(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,@Field("LockCode") String key);

    /**
     * 获取个人授权列表
     */
    @POST("/V2/Auth/PrivateList")
    @FormUrlEncoded
    Observable<ApiResponse<List<LockAuth>>> getPrivateList(@Field("empty_post_void_filed") String emptyField);

    /**
     * 获取公共授权列表
     */
    @POST("/V3/Auth/PublicList")
    @FormUrlEncoded
    Observable<ApiResponse<List<VillageBean>>> getPublicList(@Field("empty_post_void_filed") String emptyField);

    /**
     * 获取过期授权列表
     */
    @POST("/V3/Auth/GetExpireList")
    @FormUrlEncoded
    Observable<ApiResponse<List<VillageBean>>> getExpireList(@Field("empty_post_void_filed") String emptyField);

    /**
     * 小区信息 申请小区
     */
    @POST("/V2/Village/GetInfoForApply")
    @FormUrlEncoded
    Observable<ApiResponse<RegionVillageBean>> getInfoForApply(@Field("VillageId") String villageId,
                                                                       @Field("BuildingId") String buildingId,
                                                                       @Field("FloorId") String floorId,
                                                                       @Field("HouseId") String houseId);
    /**
     * 获取钥匙列表
     */
    @POST("/V2/Lock/List")
    @FormUrlEncoded
    Observable<ApiResponse<KeyShareBean<LockAuth>>> getLockList(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,@Field("LockCode") String key);

    /**
     * 获取家庭成员列表
     */
    @POST("/V2/Family/FindPageList")
    @FormUrlEncoded
    Observable<ApiResponse<KeyShareBean<KeyInvitedEmployFamilyBean>>> getFamilyPage(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize, @Field("HouseId") String houseId);

    /**
     * 搜索项目列表
     */
    @POST("/V2/Village/GetList")
    @FormUrlEncoded
    Observable<ApiResponse<PagedList<RegionVillageBean>>> getVillageList(@Field("CityId") String cityId, @Field("KeyWord") String keyword, @Field("NextString") String nextString);
    //endregion

    //region 授权

    /**
     * 家庭授权
     */
    @POST("/V2/Family/Create")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> createFamily(
            @Field("usermobileno") String mobile,
            @Field("username") String username,
            @Field("userid") String userId,
            @Field("usertos") String usertos,
            @Field("countrycode") String countryCode,
            @Field("villageid") String villageid,
            @Field("villagename") String villagename,
            @Field("buildingid") String buildingId,
            @Field("buildingname") String buildingName,
            @Field("houseid") String houseid,
            @Field("housename") String housename,
            @Field("remark") String remark);


    /**
     * 业务授权
     */
    @POST("/V2/Auth/Do")
    @FormUrlEncoded
    Observable<ApiResponse<String>> doAuth(@Field("lockcode") String lockCode,
                                             @Field("userfrom") String from,
                                             @Field("userfrommobile") String fromMobile,
                                             @Field("usertos") String to,
                                             @Field("alias") String alias,
                                             @Field("countrycode") String code,
                                             @Field("starttime") long startTime,
                                             @Field("endtime") long endTime,
                                             @Field("cipher") String cipher,
                                             @Field("type") String type);

    /**
     * 复制钥匙
     */
    @POST("/V2/Lock/Copy")
    @FormUrlEncoded
    Observable<ApiResponse<String>> copyLock(@Field("userfrom") String from,
                                               @Field("usertos") String to,
                                               @Field("countrycode") String code,
                                               @Field("lockcode") String lockcode,
                                               @Field("cipher") String cipher,
                                               @Field("alias") String alias,
                                               @Field("locktype") String lockType);

    //endregion


    //region 删除授权和钥匙

    /**
     * 撤销对方的授权
     */
    @POST("/V2/Auth/TargetUndo")
    @FormUrlEncoded
    Observable<ApiResponse<String>> undoTargetAuth(@Field("id") String id,
                                                     @Field("userfrom") String userFrom);

    /**
     * 删除钥匙
     */
    @POST("/V2/Lock/Delete")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> deleteLock(@Field("userfrom") String from,@Field("id") String id);

    /**
     * Posts id and userfrom to Auth/Open and gets a String inside the envelope; verifyKey sends
     * the same request.
     */
    @POST("/V2/Auth/Open")
    @FormUrlEncoded
    Observable<ApiResponse<String>> openAuth(@Field("id") String id,@Field("userfrom") String userFrom);

    /**
     * 作废自己的授权
     */
    @POST("/V2/Auth/Undo")
    @FormUrlEncoded
    Observable<ApiResponse<String>> undoAuth(@Field("Id") String id,@Field("UserFrom") String userFrom);

    /**
     * 删除自己的授权
     */
    @POST("/V2/Auth/SourceDelete")
    @FormUrlEncoded
    Observable<ApiResponse<String>> deleteSourceAuth(@Field("Id") String id,@Field("UserFrom") String userFrom);

    /**
     * 作废自己的口令
     */
    @POST("/Migrate/Visitor/Undo")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> undoVisitor(@Field("Id") String id,@Field("UserFrom") String userFrom);

    /**
     * 删除自己的口令
     */
    @POST("/Migrate/Visitor/SourceDelete")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> deleteSourceVisitor(@Field("Id") String id,@Field("UserFrom") String userFrom);
    //endregion

    //region 远程开门
    @POST("V3/RemoteOpenDoor/Open")
    @FormUrlEncoded
    Observable<ApiResponse<String>> openRemoteDoor(@Field("MacAddress") String mac,@Field("OpenWord") String openWord);
    //endregion

    //region 获取实时授权码
    @POST("/V3/User/PersonCode")
    @FormUrlEncoded
    Observable<ApiResponse<String>> getPersonCode(@Field("LockType") String lockType, @Field("Alias") String alias, @Field("Mac") String mac,
                                                    @Field("keySecret") String keySecret, @Field("LockCode") String lockCode);

    //endregion

    //region 申请小区
    @POST("/V2/Village/Apply")
    @FormUrlEncoded
    Observable<ApiResponse<IntegralBean>> applyVillage(@Field("villageid") String villageId, @Field("buildingid") String buildingId,
                                                        @Field("floorid") String floorId, @Field("houseid") String houseId,
                                                        @Field("houseremark") String houseRemark, @Field("name") String name);

    /**
     * Like applyVillage, but sends PhonePart in place of a house remark and uses capitalised field
     * names. The parameter named regionId is the value sent as VillageId.
     */
    @POST("/V2/Village/ApplyWithHouseholderPhone")
    @FormUrlEncoded
    Observable<ApiResponse<IntegralBean>> applyVillageWithPhone(@Field("VillageId") String regionId, @Field("BuildingId") String buildingId,
                                                                        @Field("FloorId") String floor, @Field("HouseId") String houseId, @Field("PhonePart") String phonePart, @Field("Name") String name);

    //endregion

    //region 权限分享
    //获取分享token
    @POST("/V3/User/FaceShareToken")
    @FormUrlEncoded
    Observable<ApiResponse<String>> getFaceShareToken(@Field("Target") String target,
                                                @Field("VillageId") String vId,@Field("BuildingId") String bId,
                                               @Field("FloorId") String fId,@Field("HouseId") String hId,
                                                @Field("UserMobileNo")String userMobileNo,@Field("Type")String type);
    //检查token
    @POST("/V3/User/CheckFaceShareToken")
    @FormUrlEncoded
    Observable<ApiResponse<String>> checkFaceShareToken(@Field("Token") String token);
    //获取个人权限
    @POST("/V3/User/PersonGet")
    @FormUrlEncoded
    Observable<ApiResponse<FFSharePersonalKeyBean>> getPersonKey(@Field("Token") String token);

    //获取项目分享历史
    @POST("/V3/User/ProjectHistory")
    @FormUrlEncoded
    Observable<ApiResponse<List<ShareRecordPublicBean>>> getProjectHistory(@Field("empty_post_void_filed") String emptyField);

    //获取个人分享历史
    @POST("/V3/User/PrivateLog")
    @FormUrlEncoded
    Observable<ApiResponse<List<LockAuth>>> getPrivateLog(@Field("empty_post_void_filed") String emptyField);

    //获取家庭人员授权历史
    @POST("/V3/User/InviteHistory")
    @FormUrlEncoded
    Observable<ApiResponse<List<ShareRecordPublicAsFamilyBean>>> getInviteHistory(@Field("VillageId")String villageId);

    //获取口令历史
    @POST("/V3/User/PasswordHistory")
    @FormUrlEncoded
    Observable<ApiResponse<List<ShareRecordPublicAsVisitorBean>>> getPasswordHistory(@Field("VillageId")String villageId);

    //获取房屋家庭授权人员列表
    @POST("/V3/User/KeyFamily")
    @FormUrlEncoded
    Observable<ApiResponse<List<KeyFamilyBean>>> getKeyFamily(@Field("HouseId")String houseId);

    //获取某把锁的授权人员列表
    @POST("/V3/User/PersonKeyFamily")
    @FormUrlEncoded
    Observable<ApiResponse<List<KeyFamilyBean>>> getPersonKeyFamily(@Field("LockCode")String lockCode);

    //上传钥匙key值
    @POST("/V3/User/UploadLocalKeys")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> uploadLocalKeys(@Field("Keys")String keys);

    //下载钥匙key值
    @POST("/V3/User/DownloadLocalKeys")
    @FormUrlEncoded
    Observable<ApiResponse<String>> downloadLocalKeys(@Field("empty_post_void_filed")String emptyField);
    //endregion

    //获取蓝牙权限接口
    @POST("V3/User/GetBluetooth")
    @FormUrlEncoded
    Observable<ApiResponse<com.google.gson.JsonElement>> getBluetooth(@Field("Macs")String macs);

    //region 下载城市数据
    @POST("/V2/Region/Cities")
    @FormUrlEncoded
    Observable<ApiResponse<ArrayList<CityBean>>> getCities(@Field("empty_post_void_filed") int emptyField);
    //endregion

    //region 删除Gate

    @POST("/Gate/Delete")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> deleteGate(@Field("id") String id);

    //endregion

    //region 申请Gate

    @POST("/Gate/Apply")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> applyGate(@Field("id") String id);

    //endregion

    //region 申请小区相关动作
    //获取楼栋信息
    @POST("/VillageInfo/FindBuildingListById")
    @FormUrlEncoded
    Observable<ApiResponse<ArrayList<RegionVillageBean>>> getBuildingListById(@Field("villageid")String villageid);
    //获取房屋信息
    @POST("/VillageInfo/FindHouseListByBuilding")
    @FormUrlEncoded
    Observable<ApiResponse<ArrayList<RegionVillageBean>>> getHouseListByBuilding(@Field("BuildingId")String buildingId);
    //退出小区
    @POST("/V2/Village/Exit")
    @FormUrlEncoded
    Observable<ApiResponse<String>> exitVillage(@Field("houseid")String houseId);

    //家庭取消
    @POST("/V2/Family/Cancel")
    @FormUrlEncoded
    Observable<ApiResponse<String>> cancelFamily(@Field("Id")String id);
    //家庭删除
    @POST("/V2/Family/Delete")
    @FormUrlEncoded
    Observable<ApiResponse<String>> deleteFamily(@Field("Id")String id);
    //家庭接受邀请
    @POST("/V2/Family/Accept")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> acceptFamily(@Field("id")String id);
    //家庭拒绝邀请
    @POST("/V2/Family/Refused")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> refuseFamily(@Field("id")String id);
    //接受别人分享的钥匙
    @POST("/V2/Lock/Accept")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> acceptLockShare(@Field("Id") String id);
    //拒绝或退回别人分享的钥匙
    @POST("/V2/Lock/Refused")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> refuseLockShare(@Field("Id") String id);
    //删除一条领取记录
    @POST("/V2/Lock/DeleteReceiveLog")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> deleteReceivingLog(@Field("Id") String id);

    //endregion

    //region 调用方使用的接口（返回类型不是ApiResponse时，由ApiResponseCallAdapterFactory取出Data）
    //显示、隐藏钥匙
    @POST("/V2/Auth/Show")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> showKey(@Field("id") String id);

    /**
     * Counterpart of showKey: sends the same single lower-case id field, but to Auth/Hide.
     */
    @POST("/V2/Auth/Hide")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> hideKey(@Field("id") String id);

    //申请、删除Gate钥匙（类型95以上）
    @POST("/Gate/Apply")
    @FormUrlEncoded
    Observable<Object> addKey(@Field("id") String id);

    /**
     * Posts the same request as deleteGate, but the return type is a bare Object, so what the
     * Observable emits is decided by whichever registered call adapter accepts that type.
     */
    @POST("/Gate/Delete")
    @FormUrlEncoded
    Observable<Object> removeKey(@Field("id") String id);

    /**
     * Same request and return type as removeKey.
     */
    @POST("/Gate/Delete")
    @FormUrlEncoded
    Observable<Object> deleteKeyById(@Field("id") String id);

    //被授权人删除收到的钥匙
    @POST("/V2/Auth/TargetUndo")
    @FormUrlEncoded
    Observable<String> deleteKey(@Field("id") String id, @Field("userfrom") String userFrom);

    /**
     * Identical to deleteKey. Both send the request that undoTargetAuth sends but are declared to
     * emit a bare String.
     */
    @POST("/V2/Auth/TargetUndo")
    @FormUrlEncoded
    Observable<String> deleteUserKey(@Field("id") String id, @Field("userfrom") String userFrom);

    //退出房屋
    @POST("/V2/Village/Exit")
    @FormUrlEncoded
    Observable<String> deleteHouse(@Field("houseid") String houseId);

    //公共钥匙（小区列表）、过期钥匙
    @POST("/V3/Auth/PublicList")
    @FormUrlEncoded
    Observable<ApiResponse<List<VillageBean>>> getVillages(@Field("empty_post_void_filed") String emptyField);

    /**
     * Same request and type as getExpireList.
     */
    @POST("/V3/Auth/GetExpireList")
    @FormUrlEncoded
    Observable<ApiResponse<List<VillageBean>>> getExpiredKeys(@Field("empty_post_void_filed") String emptyField);

    //申请钥匙：城市、小区、楼栋、房屋
    @POST("/V2/Region/Cities")
    @FormUrlEncoded
    Observable<ApiResponse<ArrayList<CityBean>>> getAvailableCities(@Field("empty_post_void_filed") int emptyField);

    /**
     * Overloads getVillages by argument count: three strings select this GetList request, and one
     * string selects PublicList. It sends what getVillageList sends, with PagedList declared bare.
     */
    @POST("/V2/Village/GetList")
    @FormUrlEncoded
    Observable<PagedList<RegionVillageBean>> getVillages(@Field("CityId") String cityId, @Field("KeyWord") String keyword, @Field("NextString") String nextString);

    /**
     * Same request and return type as the three-argument getVillages.
     */
    @POST("/V2/Village/GetList")
    @FormUrlEncoded
    Observable<PagedList<RegionVillageBean>> searchVillages(@Field("CityId") String cityId, @Field("KeyWord") String keyword, @Field("NextString") String nextString);

    /**
     * Same request as getBuildingListById; the field name stays lower-case villageid.
     */
    @POST("/VillageInfo/FindBuildingListById")
    @FormUrlEncoded
    Observable<ArrayList<RegionVillageBean>> getBuildings(@Field("villageid") String villageId);

    /**
     * Same request as getHouseListByBuilding, with the building id sent as BuildingId.
     */
    @POST("/VillageInfo/FindHouseListByBuilding")
    @FormUrlEncoded
    Observable<ArrayList<RegionVillageBean>> getRooms(@Field("BuildingId") String buildingId);

    /**
     * Despite its name, this posts to GetInfoForApply and returns village info, exactly as
     * getInfoForApply does. It submits nothing.
     */
    @POST("/V2/Village/GetInfoForApply")
    @FormUrlEncoded
    Observable<ApiResponse<RegionVillageBean>> applyForKey(@Field("VillageId") String villageId, @Field("BuildingId") String buildingId,
                                                           @Field("FloorId") String floorId, @Field("HouseId") String houseId);

    /**
     * Same six-field request as applyVillage, answering with IntegralBean.
     */
    @POST("/V2/Village/Apply")
    @FormUrlEncoded
    Observable<ApiResponse<IntegralBean>> applyKey(@Field("villageid") String villageId, @Field("buildingid") String buildingId,
                                                   @Field("floorid") String floorId, @Field("houseid") String houseId,
                                                   @Field("houseremark") String houseRemark, @Field("name") String name);

    /**
     * Same request as applyVillageWithPhone, sending PhonePart rather than a remark.
     */
    @POST("/V2/Village/ApplyWithHouseholderPhone")
    @FormUrlEncoded
    Observable<ApiResponse<IntegralBean>> applyKeyWithPhone(@Field("VillageId") String villageId, @Field("BuildingId") String buildingId,
                                                            @Field("FloorId") String floorId, @Field("HouseId") String houseId,
                                                            @Field("PhonePart") String phonePart, @Field("Name") String name);

    /**
     * Same request as getApplyList, but the parameters run page index first while getApplyList
     * takes page size first. A call moved between the two must swap its arguments: for example,
     * page 1 of size 20 is getApplyRecords(1, 20) but getApplyList(20, 1).
     */
    @POST("V2/Village/ApplyList")
    @FormUrlEncoded
    Observable<ApiResponse<KeyShareBean<ApplyBean>>> getApplyRecords(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize);

    //开门：校验钥匙、远程开门、信号表
    @POST("/V2/Auth/Open")
    @FormUrlEncoded
    Observable<ApiResponse<String>> verifyKey(@Field("id") String id, @Field("userfrom") String userFrom);

    /**
     * Same request as openRemoteDoor: MAC address plus OpenWord.
     */
    @POST("V3/RemoteOpenDoor/Open")
    @FormUrlEncoded
    Observable<ApiResponse<String>> remoteOpen(@Field("MacAddress") String mac, @Field("OpenWord") String openWord);

    /**
     * Same request as getBluetooth. The Data comes back as an unparsed JsonElement for the caller
     * to interpret.
     */
    @POST("V3/User/GetBluetooth")
    @FormUrlEncoded
    Observable<ApiResponse<com.google.gson.JsonElement>> fetchRssiTable(@Field("Macs") String macs);

    //钥匙备份：上传、下载
    @POST("/V3/User/UploadLocalKeys")
    @FormUrlEncoded
    Observable<Object> syncKeys(@Field("Keys") String keys);

    /**
     * Same request as downloadLocalKeys, the counterpart of the upload that syncKeys sends, with
     * the String declared bare.
     */
    @POST("/V3/User/DownloadLocalKeys")
    @FormUrlEncoded
    Observable<String> fetchKeys(@Field("empty_post_void_filed") String emptyField);

    //家人分享
    @POST("/V3/User/PersonKeyFamily")
    @FormUrlEncoded
    Observable<List<KeyFamilyBean>> getKeyFamilyMembers(@Field("LockCode") String lockCode);

    /**
     * Same request as getKeyFamily, keyed by HouseId. getKeyFamilyMembers instead sends a LockCode
     * to PersonKeyFamily.
     */
    @POST("/V3/User/KeyFamily")
    @FormUrlEncoded
    Observable<List<KeyFamilyBean>> getHouseFamilyMembers(@Field("HouseId") String houseId);

    /**
     * Same seven-field Lock/Copy request as copyLock, with locktype last.
     */
    @POST("/V2/Lock/Copy")
    @FormUrlEncoded
    Observable<String> shareKeyToFamily(@Field("userfrom") String from, @Field("usertos") String to,
                                        @Field("countrycode") String code, @Field("lockcode") String lockCode,
                                        @Field("cipher") String cipher, @Field("alias") String alias,
                                        @Field("locktype") String lockType);

    /**
     * Same request and return type as shareKeyToFamily; both match copyLock.
     */
    @POST("/V2/Lock/Copy")
    @FormUrlEncoded
    Observable<String> sharePermanentKey(@Field("userfrom") String from, @Field("usertos") String to,
                                         @Field("countrycode") String code, @Field("lockcode") String lockCode,
                                         @Field("cipher") String cipher, @Field("alias") String alias,
                                         @Field("locktype") String lockType);

    /**
     * Same twelve-field Family/Create request as createFamily, parameters in the same order.
     */
    @POST("/V2/Family/Create")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> shareHouseToFamily(@Field("usermobileno") String mobile, @Field("username") String username,
                                                       @Field("userid") String userId, @Field("usertos") String usertos,
                                                       @Field("countrycode") String countryCode, @Field("villageid") String villageId,
                                                       @Field("villagename") String villageName, @Field("buildingid") String buildingId,
                                                       @Field("buildingname") String buildingName, @Field("houseid") String houseId,
                                                       @Field("housename") String houseName, @Field("remark") String remark);

    /**
     * Twelve-argument overload matching createFamily. The eight-argument shareHouseKey below posts
     * to Visitor/Inviting instead, so the argument list alone decides which endpoint a
     * shareHouseKey call reaches.
     */
    @POST("/V2/Family/Create")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> shareHouseKey(@Field("usermobileno") String mobile, @Field("username") String username,
                                                  @Field("userid") String userId, @Field("usertos") String usertos,
                                                  @Field("countrycode") String countryCode, @Field("villageid") String villageId,
                                                  @Field("villagename") String villageName, @Field("buildingid") String buildingId,
                                                  @Field("buildingname") String buildingName, @Field("houseid") String houseId,
                                                  @Field("housename") String houseName, @Field("remark") String remark);

    //访客分享（房屋）、限时分享（单把锁）
    @POST("/Migrate/Visitor/Inviting")
    @FormUrlEncoded
    Observable<ApiResponse<String>> shareHouseKey(@Field("userfrom") String userFrom, @Field("userfrommobile") String phoneNumber,
                                                  @Field("usertos") String phoneNumbers, @Field("countrycode") String countryCode,
                                                  @Field("starttime") long startTime, @Field("endtime") long endTime,
                                                  @Field("id") String id, @Field("alias") String alias);

    /**
     * Same Visitor/Inviting request as inviteVisitor and the eight-argument shareHouseKey.
     */
    @POST("/Migrate/Visitor/Inviting")
    @FormUrlEncoded
    Observable<ApiResponse<String>> shareTemporaryKey(@Field("userfrom") String userFrom, @Field("userfrommobile") String phoneNumber,
                                                      @Field("usertos") String phoneNumbers, @Field("countrycode") String countryCode,
                                                      @Field("starttime") long startTime, @Field("endtime") long endTime,
                                                      @Field("id") String id, @Field("alias") String alias);

    /**
     * Same ten-field Auth/Do request as doAuth, declared to emit a bare String.
     */
    @POST("/V2/Auth/Do")
    @FormUrlEncoded
    Observable<String> shareKey(@Field("lockcode") String lockCode, @Field("userfrom") String from,
                                @Field("userfrommobile") String fromMobile, @Field("usertos") String to,
                                @Field("alias") String alias, @Field("countrycode") String code,
                                @Field("starttime") long startTime, @Field("endtime") long endTime,
                                @Field("cipher") String cipher, @Field("type") String type);

    /**
     * Same request and return type as shareKey.
     */
    @POST("/V2/Auth/Do")
    @FormUrlEncoded
    Observable<String> shareTimeLimitedKey(@Field("lockcode") String lockCode, @Field("userfrom") String from,
                                           @Field("userfrommobile") String fromMobile, @Field("usertos") String to,
                                           @Field("alias") String alias, @Field("countrycode") String code,
                                           @Field("starttime") long startTime, @Field("endtime") long endTime,
                                           @Field("cipher") String cipher, @Field("type") String type);

    //面对面分享：获取token、领取钥匙
    @POST("/V3/User/PersonCode")
    @FormUrlEncoded
    Observable<String> getKeyShareToken(@Field("LockType") String lockType, @Field("Alias") String alias, @Field("Mac") String mac,
                                        @Field("keySecret") String keySecret, @Field("LockCode") String lockCode);

    /**
     * Same request as getFaceShareToken; Target and Type are passed through as given.
     */
    @POST("/V3/User/FaceShareToken")
    @FormUrlEncoded
    Observable<String> getHouseShareToken(@Field("Target") String target, @Field("VillageId") String villageId,
                                          @Field("BuildingId") String buildingId, @Field("FloorId") String floorId,
                                          @Field("HouseId") String houseId, @Field("UserMobileNo") String userMobileNo,
                                          @Field("Type") String type);

    /**
     * Same request as getPersonKey, sending the token and reading FFSharePersonalKeyBean.
     */
    @POST("/V3/User/PersonGet")
    @FormUrlEncoded
    Observable<ApiResponse<FFSharePersonalKeyBean>> retrievePersonalKey(@Field("Token") String token);

    /**
     * Posts the token to CheckFaceShareToken, the same request as checkFaceShareToken.
     */
    @POST("/V3/User/CheckFaceShareToken")
    @FormUrlEncoded
    Observable<ApiResponse<String>> retrieveBuildingKey(@Field("Token") String token);

    //分享记录
    @POST("/V3/User/ProjectHistory")
    Observable<ApiResponse<ArrayList<ShareRecordPublicBean>>> getPublicShareRecords(@Query("empty_post_void_filed") String emptyField);

    /**
     * Like getPublicShareRecords, this method is not form-encoded, so the placeholder goes into
     * the URL query. getPrivateLog instead sends it as a form field to the same path.
     */
    @POST("/V3/User/PrivateLog")
    Observable<ApiResponse<ArrayList<LockAuth>>> getPersonalShareRecords(@Query("empty_post_void_filed") String emptyField);

    /**
     * Same request as getInviteHistory, keyed by VillageId.
     */
    @POST("/V3/User/InviteHistory")
    @FormUrlEncoded
    Observable<ApiResponse<List<ShareRecordPublicAsFamilyBean>>> getPublicFamilyShareRecords(@Field("VillageId") String villageId);

    /**
     * Same request as getPasswordHistory, keyed by VillageId.
     */
    @POST("/V3/User/PasswordHistory")
    @FormUrlEncoded
    Observable<ApiResponse<List<ShareRecordPublicAsVisitorBean>>> getPublicVisitorShareRecords(@Field("VillageId") String villageId);

    /**
     * Uses the same path as WeatherVisitorService.cancelInvite, which sends only ShareId; this
     * method adds UserFrom.
     */
    @POST("/VisitorInvite/CancelInvite")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> revokePublicVisitorShare(@Field("ShareId") String shareId, @Field("UserFrom") String userFrom);

    /**
     * Same path as getFamilyPage, but sends LockCode where getFamilyPage sends HouseId.
     */
    @POST("/V2/Family/FindPageList")
    @FormUrlEncoded
    Observable<KeyShareBean<KeyInvitedEmployFamilyBean>> getFamilyShareRecords(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,
                                                                              @Field("LockCode") String lockCode);

    /** The same records as the LockAuth rows KeyPersonalFamilyShareFragment shows. */
    @POST("/V2/Family/FindPageList")
    @FormUrlEncoded
    Observable<KeyShareBean<LockAuth>> getPersonalFamilyShareRecords(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,
                                                                     @Field("LockCode") String lockCode);

    /**
     * Same request as getLockList: page index, page size, then LockCode.
     */
    @POST("/V2/Lock/List")
    @FormUrlEncoded
    Observable<KeyShareBean<LockAuth>> getForeverShareRecords(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,
                                                             @Field("LockCode") String lockCode);

    /**
     * Same request as getAuthList.
     */
    @POST("/V2/Auth/FindList")
    @FormUrlEncoded
    Observable<KeyShareBean<LockAuth>> getTimeShareRecords(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,
                                                          @Field("LockCode") String lockCode);

    /**
     * Same path as getVisitorInvitedList, but sends LockCode where that method sends HouseId.
     */
    @POST("/Migrate/Visitor/InvitedList")
    @FormUrlEncoded
    Observable<KeyShareBean<KeyInvitedVisitorBean>> queryVisitors(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,
                                                                 @Field("UserFrom") String userFrom, @Field("LockCode") String lockCode);

    /**
     * Unlike queryVisitors, this sends no UserFrom and reads the rows as LockAuth inside the
     * envelope.
     */
    @POST("/Migrate/Visitor/InvitedList")
    @FormUrlEncoded
    Observable<ApiResponse<KeyShareBean<LockAuth>>> getVisitorShareRecords(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,
                                                                                       @Field("LockCode") String lockCode);

    /**
     * Same request as getReceivingLockList; IsAccepted is written into the form as the text true
     * or false.
     */
    @POST("/V2/Lock/ReceiveLockList")
    @FormUrlEncoded
    Observable<ApiResponse<KeyShareBean<KeyReceivingLogBean>>> getReceivingLogs(@Field("PageIndex") int pageIndex, @Field("PageSize") int pageSize,
                                                                               @Field("UserToMobile") String phoneNumber, @Field("IsAccepted") boolean isAccepted);

    //撤销、删除分享
    @POST("/V2/Auth/Undo")
    @FormUrlEncoded
    Observable<String> recoverShareKey(@Field("Id") String id, @Field("UserFrom") String userFrom);

    /**
     * Same request as deleteSourceAuth.
     */
    @POST("/V2/Auth/SourceDelete")
    @FormUrlEncoded
    Observable<String> deleteShareKey(@Field("Id") String id, @Field("UserFrom") String userFrom);

    /**
     * Same request as recoverShareKey and undoAuth.
     */
    @POST("/V2/Auth/Undo")
    @FormUrlEncoded
    Observable<String> revokeTempAuth(@Field("Id") String id, @Field("UserFrom") String userFrom);

    /**
     * Same request as deleteLock; the sender comes first and the id second.
     */
    @POST("/V2/Lock/Delete")
    @FormUrlEncoded
    Observable<Object> revokeForeverAuth(@Field("userfrom") String from, @Field("id") String id);

    /**
     * Same request as undoVisitor.
     */
    @POST("/Migrate/Visitor/Undo")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> recoverVisitor(@Field("Id") String id, @Field("UserFrom") String userFrom);

    /**
     * Same request as deleteSourceVisitor.
     */
    @POST("/Migrate/Visitor/SourceDelete")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> deleteVisitor(@Field("Id") String id, @Field("UserFrom") String userFrom);

    /**
     * Same request as undoVisitor and recoverVisitor.
     */
    @POST("/Migrate/Visitor/Undo")
    @FormUrlEncoded
    Observable<ApiResponse<Object>> revokeVisitorShare(@Field("Id") String id, @Field("UserFrom") String userFrom);

    /**
     * Same request as cancelFamily and WeatherVisitorService.revokePublicFamilyShare, declared to
     * emit a bare String.
     */
    @POST("/V2/Family/Cancel")
    @FormUrlEncoded
    Observable<String> revokeFamilyShare(@Field("Id") String id);

    /**
     * Same request as deleteFamily.
     */
    @POST("/V2/Family/Delete")
    @FormUrlEncoded
    Observable<String> deleteFamilyShare(@Field("Id") String id);
    //endregion

}
