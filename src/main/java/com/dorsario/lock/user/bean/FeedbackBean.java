/*
 * Carries a feedback message and the sender's contact details, mapped to the JSON keys ContactInfo
 * and Content. It is flattened into a Parcel as two strings and rebuilt through the static
 * creator.
 */
package com.dorsario.lock.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedbackBean implements Parcelable {
    @SerializedName("ContactInfo")
    public String contactInfo;
    @SerializedName("Content")
    public String content;

    /**
     * Reads contact info first and content second, matching the write order in writeToParcel;
     * reordering either side would swap the two values.
     */
    protected FeedbackBean(Parcel in) {
        contactInfo= in.readString();
        content= in.readString();
    }

    public FeedbackBean() {
    }

    public static final Parcelable.Creator<FeedbackBean> CREATOR = new Parcelable.Creator<FeedbackBean>() {
        @Override
        public FeedbackBean createFromParcel(Parcel in) {
            return new FeedbackBean(in);
        }

        @Override
        public FeedbackBean[] newArray(int size) {
            return new FeedbackBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactInfo);
        dest.writeString(content);
    }
}
