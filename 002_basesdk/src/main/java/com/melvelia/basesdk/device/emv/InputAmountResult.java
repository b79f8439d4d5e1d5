/*
 * Holds an entered amount and passes it through a Parcel, with CREATOR rebuilding it from the long
 * that writeToParcel writes.
 */
package com.melvelia.basesdk.device.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The amount entered, in minor units.
 */
public class InputAmountResult implements Parcelable {
    private final long amount;

    public InputAmountResult() {
        // An object made without an argument holds 0, the same as InputAmountResult(0).
        this(0);
    }

    public InputAmountResult(long amount) {
        this.amount = amount;
    }

    protected InputAmountResult(Parcel in) {
        // Reads the single long written by writeToParcel.
        amount = in.readLong();
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InputAmountResult> CREATOR = new Creator<InputAmountResult>() {
        @Override
        public InputAmountResult createFromParcel(Parcel in) {
            return new InputAmountResult(in);
        }

        @Override
        public InputAmountResult[] newArray(int size) {
            return new InputAmountResult[size];
        }
    };
}
