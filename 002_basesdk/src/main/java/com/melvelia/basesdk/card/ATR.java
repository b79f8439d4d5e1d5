/*
 * Holds a card's answer-to-reset bytes and passes them through a Parcel. writeToParcel writes the
 * array, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.melvelia.basesdk.card;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to reset of a card that a reader connected to.
 */
public class ATR implements Parcelable {
    private final byte[] bytes;

    public ATR(byte[] bytes) {
        // The array is kept as passed, so later changes by the caller show through getBytes.
        this.bytes = bytes;
    }

    protected ATR(Parcel in) {
        bytes = in.createByteArray();
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(bytes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ATR> CREATOR = new Creator<ATR>() {
        @Override
        public ATR createFromParcel(Parcel in) {
            return new ATR(in);
        }

        @Override
        public ATR[] newArray(int size) {
            return new ATR[size];
        }
    };
}
