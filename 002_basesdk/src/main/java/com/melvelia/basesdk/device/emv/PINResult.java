/*
 * Carries a card holder's PIN block across a Parcel as one byte array: writeToParcel writes it and
 * the Parcel constructor, which CREATOR calls, reads it back.
 */
package com.melvelia.basesdk.device.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The PIN block that the card holder's PIN entry gave.
 */
public class PINResult implements Parcelable {
    /**
     * The array is stored and returned by reference, not copied, so changing the array passed in
     * or the one from getPinBlock changes this result too.
     */
    private final byte[] pinBlock;

    public PINResult(byte[] pinBlock) {
        this.pinBlock = pinBlock;
    }

    protected PINResult(Parcel in) {
        pinBlock = in.createByteArray();
    }

    public byte[] getPinBlock() {
        return pinBlock;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(pinBlock);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PINResult> CREATOR = new Creator<PINResult>() {
        @Override
        public PINResult createFromParcel(Parcel in) {
            return new PINResult(in);
        }

        @Override
        public PINResult[] newArray(int size) {
            return new PINResult[size];
        }
    };
}
