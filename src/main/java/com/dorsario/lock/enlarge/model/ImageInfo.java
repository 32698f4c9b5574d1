/*
 * A Parcelable holder for an image's full url and thumbnail url, so that lists of images can
 * travel in Intent extras.
 */
package com.dorsario.lock.enlarge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable {
    public String url;
    public String thumburl;

    @Override
    public String toString() {
        // Only url is printed; thumburl is left out.
        return "ImageInfo{" +
                "url='" + url + '\'' +
                '}';
    }

    public ImageInfo() {

    }

    protected ImageInfo(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them, url first and then
        // thumburl, or the two values swap.
        this.url = in.readString();
        this.thumburl=in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.thumburl);
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable
            .Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
