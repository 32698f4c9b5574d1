/*
 * Holds the content a user shares and carries it between components as a Parcelable. Providers
 * read it through the getters, where a missing summary or link reads as an empty string. The
 * parcel constructor and writeToParcel must keep the same field order, with type first as its
 * ordinal.
 */
package com.dorsario.lock.share.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsario.lock.share.ShareManager;

/**
 * What the user shares: a title, a summary, an optional link (h5Link) and a thumbnail.
 */
public class OriginalShareModel implements Parcelable {
    private ShareManager.Type type;
    private String title;
    private String summary;
    private String h5Link;
    private Bitmap thumb;

    public OriginalShareModel(ShareManager.Type type, String title, String summary, String h5Link, Bitmap thumb) {
        this.type = type;
        this.title = title;
        this.summary = summary;
        this.h5Link = h5Link;
        this.thumb = thumb;
    }

    public ShareManager.Type getType() {
        return type;
    }

    public void setType(ShareManager.Type type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        // Null becomes "", so getText and the fields filled from it never receive null from here;
        // the title getter has no such guard and may return null.
        return summary == null ? "" : summary;
    }

    public String getH5Link() {
        return h5Link == null ? "" : h5Link;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    /** The summary followed by the link, as one text. */
    public String getText() {
        // No separator is added: summary "Hi" and link "x" give "Hix", and with both null the
        // result is empty.
        return getSummary() + getH5Link();
    }

    protected OriginalShareModel(Parcel in) {
        // Reads the ordinal that writeToParcel wrote; values() indexes by declaration order, so
        // both sides need the same Type constants in the same order.
        type = ShareManager.Type.values()[in.readInt()];
        title = in.readString();
        summary = in.readString();
        h5Link = in.readString();
        thumb = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(h5Link);
        dest.writeParcelable(thumb, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OriginalShareModel> CREATOR = new Creator<OriginalShareModel>() {
        @Override
        public OriginalShareModel createFromParcel(Parcel in) {
            return new OriginalShareModel(in);
        }

        @Override
        public OriginalShareModel[] newArray(int size) {
            return new OriginalShareModel[size];
        }
    };
}
