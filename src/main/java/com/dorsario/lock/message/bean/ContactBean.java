/*
 * A name and phone pair that can travel between screens in a Bundle or Intent through Parcelable.
 */
package com.dorsario.lock.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact picked from the phone book: display name and phone number.
 */
public class ContactBean implements Parcelable {
    public String name;
    public String phone;

    public ContactBean(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    /**
     * Fields are read in the same order writeToParcel writes them, name then phone. Changing one
     * order without the other swaps the two values.
     */
    protected ContactBean(Parcel in) {
        name = in.readString();
        phone = in.readString();
    }

    /**
     * Parcelable needs this to rebuild single instances and arrays.
     */
    public static final Creator<ContactBean> CREATOR = new Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel in) {
            return new ContactBean(in);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
    }
}
