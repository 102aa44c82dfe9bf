/*
 * Carries a named chunk of bytes across a binder. The producer sets a buffer and how many of its
 * bytes are valid, writeToParcel sends only those, and CREATOR rebuilds them in the order name,
 * count, bytes.
 */
package com.lge.bnr.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One chunk of a backup stream: the file it belongs to and the first readByte bytes of a buffer. */
public class BNRZipByteData implements Parcelable {
    private String mName;
    private byte[] mByte;
    private int mReadByte;

    public BNRZipByteData(String name) {
        mName = name;
    }

    public byte[] get_byte() {
        return mByte;
    }

    public void set_byte(byte[] bytes) {
        mByte = bytes;
    }

    public int get_ReadByte() {
        return mReadByte;
    }

    public void set_ReadByte(int readByte) {
        mReadByte = readByte;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mReadByte);
        // Only the first mReadByte bytes go out, so mReadByte must not exceed the buffer length.
        // With an 8192-byte buffer and mReadByte 100, the receiver's get_byte() has length 100.
        dest.writeByteArray(mByte, 0, mReadByte);
    }

    public static final Parcelable.Creator<BNRZipByteData> CREATOR = new Parcelable.Creator<BNRZipByteData>() {
        public BNRZipByteData createFromParcel(Parcel in) {
            BNRZipByteData data = new BNRZipByteData(in.readString());
            data.mReadByte = in.readInt();
            data.mByte = in.createByteArray();
            return data;
        }

        public BNRZipByteData[] newArray(int size) {
            return new BNRZipByteData[size];
        }
    };
}
