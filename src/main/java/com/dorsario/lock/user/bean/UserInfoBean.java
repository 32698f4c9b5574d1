/*
 * Models a user profile: a nested block of basic personal details, labels, a score, a signature
 * and a photo URL. It can be filled by Gson from JSON, from a Parcel, or from a stored DBUser
 * record. Getters return empty strings or lists in place of null. Parceling writes and reads the
 * fields in one fixed order, with the nested BaseInfoBean written first as its own Parcelable.
 * Helper methods derive a comma-joined label string and small and large forms of the photo URL.
 */
package com.dorsario.lock.user.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.utils.GsonHolder;

import java.util.ArrayList;
import java.util.List;

public class UserInfoBean implements Parcelable {

    @SerializedName("BaseInfo")
    public BaseInfoBean BaseInfo;

    /**
     * Starts as an empty list because the parcel constructor fills it in place with
     * readStringList, which needs an existing list; setLabels may later replace it, even with
     * null.
     */
    @SerializedName("Labels")
    private List<String>   Labels     = new ArrayList<>();
    @SerializedName("Score")
    public int     Score;
    @SerializedName("Signature")
    private String Signature;
    @SerializedName("PhotoUrl")
    private String PhotoUrl;

    public UserInfoBean() {
    }

    /**
     * The order must mirror writeToParcel exactly: BaseInfo, Signature, PhotoUrl, Labels, Score.
     */
    protected UserInfoBean(Parcel in) {
        // Passes BaseInfoBean's class loader so the nested Parcelable's creator can be found while
        // unparceling.
        BaseInfo = in.readParcelable(BaseInfoBean.class.getClassLoader());
        Signature = in.readString();
        PhotoUrl = in.readString();
        in.readStringList(Labels);
        Score = in.readInt();
    }

    /**
     * Builds a profile from a stored user record. Score is never set here and stays zero, and the
     * record's gender value goes into the Sex field.
     */
    public UserInfoBean(DBUser user) {
        setPhotoUrl(user.getAvatar());
        // The record holds labels as a JSON array string that is parsed back into a list; if
        // parsing yields null, getLabels still returns an empty list.
        setLabels(GsonHolder.getGson().fromJson(user.getLabels(), new TypeToken<List<String>>() {}.getType()));
        setSignature(user.getSignature());
        BaseInfo = new BaseInfoBean();
        BaseInfo.setConstellation(user.getConstellation());
        BaseInfo.setJob(user.getJob());
        BaseInfo.setBirthDate(user.getBirthDate());
        BaseInfo.setAge(user.getAge());
        BaseInfo.setBlood(user.getBlood());
        BaseInfo.setName(user.getName());
        BaseInfo.setNickName(user.getNickName());
        BaseInfo.setSex(user.getGender());
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        this.Score = score;
    }

    public BaseInfoBean getBaseInfo() {
        return BaseInfo;
    }

    public void setBaseInfo(BaseInfoBean baseInfo) {
        BaseInfo = baseInfo;
    }

    public String getPhotoUrl() {
        if (PhotoUrl == null) {
            return "";
        }
        return PhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }


    /**
     * When Labels is null this returns a new empty list each time, so items added to that result
     * are not kept.
     */
    public List<String> getLabels() {
        if (Labels == null) {
            return new ArrayList<>();
        }
        return Labels;
    }

    public void setLabels(List<String> Labels) {
        this.Labels = Labels;
    }

    public String getSignature() {
        if (Signature == null) {
            return "";
        }
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout the parcel constructor reads back, so any change must be
        // made on both sides.
        dest.writeParcelable(BaseInfo, flags);
        dest.writeString(Signature);
        dest.writeString(PhotoUrl);
        dest.writeStringList(Labels);
        dest.writeInt(Score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel in) {
            return new UserInfoBean(in);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };

    /**
     * Joins the labels with commas and then drops the trailing comma; for example, ["a", "b"]
     * builds "a,b," and returns "a,b".
     */
    public String formatLabels(){
        StringBuilder builder = new StringBuilder();
        for (String label : getLabels()) {
            builder.append(label).append(",");
        }
        // A blank builder, as with no labels, returns an empty string; the check comes first
        // because cutting one character off an empty builder would call substring(0, -1).
        return (TextUtils.isEmpty(builder.toString().trim())
                ? "" : builder.toString().substring(0, builder.length() - 1));
    }

    /**
     * Returns the stored URL unchanged, or an empty string when it is null.
     */
    public String getSmallPhotoUrl(){
        return "" + (PhotoUrl == null ? "" : PhotoUrl);
    }

    /**
     * Derives the large form by removing the two characters just before the last dot. For
     * "a/p_s.jpg" the dot is at index 5, so substring(0, 3) plus ".jpg" gives "a/p.jpg".
     */
    public String getLargePhotoUrl(){
        String url;
        try {
            int i = PhotoUrl.lastIndexOf(".");
            url = PhotoUrl.substring(0, i - 2) + PhotoUrl.substring(i, PhotoUrl.length());
        } catch (Exception e) {
            url = "" + (PhotoUrl == null ? "" : PhotoUrl);
        }
        return url;
    }

    /**
     * Basic personal details nested inside the profile. Getters return an empty string for any
     * null text field, and the class parcels itself in its own fixed field order.
     */
    public static class BaseInfoBean implements Parcelable {
        @SerializedName("Name")
        private String name;
        @SerializedName("Age")
        private int    Age;
        /**
         * This Score is separate from the outer bean's Score; each is parceled on its own.
         */
        @SerializedName("Score")
        public int     Score;
        @SerializedName("Sex")
        private int    Sex;
        @SerializedName("BirthDate")
        private String BirthDate;
        @SerializedName("Blood")
        private String Blood;
        @SerializedName("Job")
        private String Job;
        @SerializedName("NickName")
        private String NickName;
        @SerializedName("Constellation")
        private String Constellation;

        public BaseInfoBean() {
        }

        /**
         * Reads name, BirthDate, Blood, Job, NickName, Age, Constellation, Sex and Score in that
         * mixed string and int order, the same as writeToParcel; any mismatch would shift every
         * later value.
         */
        protected BaseInfoBean(Parcel in) {
            name = in.readString();
            BirthDate = in.readString();
            Blood = in.readString();
            Job = in.readString();
            NickName = in.readString();
            Age = in.readInt();
            Constellation = in.readString();
            Sex = in.readInt();
            Score = in.readInt();
        }

        /**
         * A static accessor that returns the same CREATOR instance declared below.
         */
        public static Creator<BaseInfoBean> getCREATOR() {
            return CREATOR;
        }

        public static final Creator<BaseInfoBean> CREATOR = new Creator<BaseInfoBean>() {
            @Override
            public BaseInfoBean createFromParcel(Parcel in) {
                return new BaseInfoBean(in);
            }

            @Override
            public BaseInfoBean[] newArray(int size) {
                return new BaseInfoBean[size];
            }
        };

        public String getName() {
            if (name == null) {
                return "";
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAge() {
            return Age;
        }

        public void setAge(int age) {
            Age = age;
        }

        public int getScore() {
            return Score;
        }

        public void setScore(int score) {
            Score = score;
        }

        public int getSex() {
            return Sex;
        }

        public void setSex(int sex) {
            Sex = sex;
        }

        public String getBirthDate() {
            if (BirthDate == null) {
                return "";
            }
            return BirthDate;
        }

        public void setBirthDate(String birthDate) {
            BirthDate = birthDate;
        }

        public String getBlood() {
            if (Blood == null) {
                return "";
            }
            return Blood;
        }

        public void setBlood(String blood) {
            Blood = blood;
        }

        public String getJob() {
            if (Job == null) {
                return "";
            }
            return Job;
        }

        public void setJob(String job) {
            Job = job;
        }

        public String getNickName() {
            if (NickName == null) {
                return "";
            }
            return NickName;
        }

        public void setNickName(String nickName) {
            NickName = nickName;
        }

        public String getConstellation() {
            if (Constellation == null) {
                return "";
            }
            return Constellation;
        }

        public void setConstellation(String constellation) {
            Constellation = constellation;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here sets the parcel layout that the parcel constructor reads back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(BirthDate);
            dest.writeString(Blood);
            dest.writeString(Job);
            dest.writeString(NickName);
            dest.writeInt(Age);
            dest.writeString(Constellation);
            dest.writeInt(Sex);
            dest.writeInt(Score);
        }
    }
}
