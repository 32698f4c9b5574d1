/*
 * Maps a third-party login reply: error code and message, tokens with their lifetime, user
 * identifiers and profile fields, parsed by Gson from snake_case keys, plus a countryCode that the
 * client sets itself. Instances can be passed in Parcels, where the Parcel constructor reads
 * values in the same order writeToParcel writes them.
 */
package com.dorsario.lock.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WXUserinfoBean implements Parcelable{
    //返回码
    @SerializedName("errcode")
    public int errcode = 0;
    //错误描述，具体错误信息描述
    @SerializedName("errmsg")
    public String errmsg;
    //普通用户的标识
    @SerializedName("openid")
    public String openid;
    //性别
    @SerializedName("sex")
    public Integer sex;
    //账户密钥
    @SerializedName("access_token")
    public String accessToken;
    //有效时长
    @SerializedName("expires_in")
    public int  expiresIn;
    //刷新凭证
    @SerializedName("refresh_token")
    public String refreshToken;
    //用户权限
    @SerializedName("scope")
    public String scope;
    //微信用户统一标识
    @SerializedName("unionid")
    public String unionid;
    //用户昵称
    @SerializedName("nickname")
    public String nickname;
    //用户语言
    @SerializedName("language")
    public String language;
    //用户城市
    @SerializedName("city")
    public String city;
    //用户省份
    @SerializedName("province")
    public String province;
    //用户国家
    @SerializedName("country")
    public String country;
    //用户头像地址
    @SerializedName("headimgurl")
    public String headimgurl;

    //这里是客户端使用的参数
    public String countryCode;

    public WXUserinfoBean(){

    }

    /**
     * Parcel order here (errcode, errmsg, accessToken, expiresIn, refreshToken, openid and so on)
     * differs from declaration order. writeToParcel follows the same sequence, so any change must
     * be made on both sides at once.
     */
    protected WXUserinfoBean(Parcel in) {
        errcode = in.readInt();
        errmsg = in.readString();
        accessToken = in.readString();
        expiresIn = in.readInt();
        refreshToken = in.readString();
        openid = in.readString();
        scope = in.readString();
        unionid = in.readString();
        nickname = in.readString();
        language = in.readString();
        city = in.readString();
        province = in.readString();
        country = in.readString();
        headimgurl = in.readString();
        countryCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errcode);
        dest.writeString(errmsg);
        dest.writeString(accessToken);
        dest.writeInt(expiresIn);
        dest.writeString(refreshToken);
        dest.writeString(openid);
        dest.writeString(scope);
        dest.writeString(unionid);
        dest.writeString(nickname);
        dest.writeString(language);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(headimgurl);
        dest.writeString(countryCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WXUserinfoBean> CREATOR = new Creator<WXUserinfoBean>() {
        @Override
        public WXUserinfoBean createFromParcel(Parcel in) {
            return new WXUserinfoBean(in);
        }

        @Override
        public WXUserinfoBean[] newArray(int size) {
            return new WXUserinfoBean[size];
        }
    };
}
