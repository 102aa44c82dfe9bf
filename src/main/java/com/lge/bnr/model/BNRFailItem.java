package com.lge.bnr.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The items that a backup or restore could not take, handed to the backup service. */
public class BNRFailItem implements Parcelable {

    public BNRFailItem() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<BNRFailItem> CREATOR = new Parcelable.Creator<BNRFailItem>() {
        public BNRFailItem createFromParcel(Parcel in) {
            return new BNRFailItem();
        }

        public BNRFailItem[] newArray(int size) {
            return new BNRFailItem[size];
        }
    };
}
