/*
 * Represents a selectable label with text, selection status, id and score filled by Gson, plus a
 * virtual flag that has no SerializedName annotation. Instances are parcelable and cloneable. They
 * compare equal on all five fields, and hashCode uses the same five fields, which keeps the
 * equals/hashCode contract.
 */
package com.dorsario.lock.user.integral.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserLabelBean implements Parcelable, Cloneable {
    public static final Creator<UserLabelBean> CREATOR = new Creator<UserLabelBean>() {
        @Override
        public UserLabelBean createFromParcel(Parcel source) {
            return new UserLabelBean(source);
        }

        @Override
        public UserLabelBean[] newArray(int size) {
            return new UserLabelBean[size];
        }
    };
    //	具体内容
    @SerializedName(value = "Text")
    public String labelName;
    //	是否选中
    @SerializedName(value = "Status")
    public boolean status;
    //  标签ID
    @SerializedName(value = "LabelId")
    public String labelId;
    //	积分
    @SerializedName(value = "Score")
    public String score;
    //  是否是虚拟标签
    public boolean virtual;

    /**
     * Leaves every string null and both flags false. The strings must be set before the bean is
     * hashed or used as the argument of another bean's equals.
     */
    public UserLabelBean() {
    }

    public UserLabelBean(boolean status, String labelId, String labelName, String score, boolean virtual) {
        this.status = status;
        this.labelId = labelId;
        this.labelName = labelName;
        this.score = score;
        this.virtual = virtual;
    }

    /**
     * Reads status, labelId, labelName, score and virtual in writeToParcel's order. Each flag
     * travels as one byte, and any nonzero byte reads as true.
     */
    protected UserLabelBean(Parcel in) {
        this.status = in.readByte() != 0;
        this.labelId = in.readString();
        this.labelName = in.readString();
        this.score = in.readString();
        this.virtual = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.labelId);
        dest.writeString(this.labelName);
        dest.writeString(this.score);
        dest.writeByte(this.virtual ? (byte) 1 : (byte) 0);
    }

    @Override
    public boolean equals(Object obj) {
        // A call with the same reference returns true before any field is read.
        if (obj == this) {
            return true;
        } else if (obj instanceof UserLabelBean) {
            final UserLabelBean bean = (UserLabelBean) obj;

            // All five fields must match. The string comparisons call equals on the other bean's
            // fields, so a null there throws NullPointerException.
            return bean.status == status && bean.labelId.equals(labelId) && bean.labelName.equals(labelName) && bean.score.equals(score)
                    && !(bean.virtual != virtual);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Each field's value times 31 is added to a base of 17, so field order does not change the
        // result. For example, status true and virtual false add 31 and 0. Any null string field
        // throws NullPointerException.
        int hash = 17;
        hash = hash + (status ? 1 : 0) * 31;
        hash = hash + labelId.hashCode() * 31;
        hash = hash + labelName.hashCode() * 31;
        hash = hash + score.hashCode() * 31;
        hash = hash + (virtual ? 1 : 0) * 31;

        return hash;
    }

    @Override
    public UserLabelBean clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the copy shares the same String references.
        return (UserLabelBean) super.clone();
    }

    @Override
    public String toString() {
        return "Status = " + this.status + " LabelId = " + this.labelId + " Text = " + this.labelName;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setVirtual(boolean value) {
        virtual = value;
    }
}
