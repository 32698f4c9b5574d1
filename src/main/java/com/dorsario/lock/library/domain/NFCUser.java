/*
 * Carries one NFC card entry between Android components as a Parcelable. The Parcel constructor
 * reads index, type, number, enbale and name in the same order writeToParcel writes them. Both
 * methods must change together, or strings land in the wrong fields. Any of the five strings may
 * be null.
 */
package com.dorsario.lock.library.domain;

import android.os.Parcel;
import android.os.Parcelable;

/** An NFC card paired with a lock ("67"). */
public class NFCUser implements Parcelable {
    /** Slot of the card in the lock (two digits). */
    public String index;
    /** Card type. */
    public String type;
    /** Card number (16 hex). */
    public String number;
    /** "1" enabled, "0" disabled. */
    public String enbale;
    public String name;

    public NFCUser() {
    }

    protected NFCUser(Parcel in) {
        index = in.readString();
        type = in.readString();
        number = in.readString();
        enbale = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(index);
        dest.writeString(type);
        dest.writeString(number);
        dest.writeString(enbale);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are carried.
        return 0;
    }

    public static final Creator<NFCUser> CREATOR = new Creator<NFCUser>() {
        @Override
        public NFCUser createFromParcel(Parcel in) {
            return new NFCUser(in);
        }

        @Override
        public NFCUser[] newArray(int size) {
            return new NFCUser[size];
        }
    };
}
