/*
 * Holds AudioMetaData, a small value type for an audio message's length. Gson maps it from a
 * "duration" key, and it can also be sent through Parcels.
 */
package com.dorsario.lock.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageBuilder {

    public static final class AudioMetaData implements Parcelable {
        @SerializedName("duration")
        public long second;

        /** 毫秒 */
        public transient long secondMills;

        public AudioMetaData() {
        }

        public AudioMetaData(long second) {
            this.second = second;
        }

        public AudioMetaData(long second, long secondMills) {
            this.second = second;
            this.secondMills = secondMills;
        }

        /**
         * The read order, second then secondMills, must stay the same as in writeToParcel.
         */
        protected AudioMetaData(Parcel in) {
            second = in.readLong();
            secondMills = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(second);
            dest.writeLong(secondMills);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AudioMetaData> CREATOR = new Creator<AudioMetaData>() {
            @Override
            public AudioMetaData createFromParcel(Parcel in) {
                return new AudioMetaData(in);
            }

            @Override
            public AudioMetaData[] newArray(int size) {
                return new AudioMetaData[size];
            }
        };
    }

}
